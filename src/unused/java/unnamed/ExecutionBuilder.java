/*
 * Mutable builder for ExecutionValue. build succeeds only when execution is set and flags is
 * exactly 1. Otherwise it lists the missing property names, reports them through
 * AcknowledgeParamsAction.fail and returns null.
 */
package unnamed;

import java.util.List;

public final class ExecutionBuilder {
    public Execution execution;
    public List paths;
    public List headers;
    public Boolean enabled;
    public Position position;
    public List extras;
    public int uiOrientation;
    // bit 0 is set once uiOrientation has been assigned
    public byte flags;

    public final ExecutionValue build() {
        // The test is flags == 1, so any extra bit set in flags also takes the failure path.
        if (this.flags == 1 && this.execution != null) {
            return new ExecutionValue(this.execution, this.paths, this.headers, this.enabled, this.position, this.extras, this.uiOrientation);
        }
        StringBuilder sb = new StringBuilder();
        if (this.execution == null) {
            sb.append(" execution");
        }
        // With both missing, the list is " execution uiOrientation".
        if ((this.flags & 1) == 0) {
            sb.append(" uiOrientation");
        }
        AcknowledgeParamsAction.fail(ProtoFieldType.formatMissing("Missing required properties:", sb));
        return null;
    }
}
