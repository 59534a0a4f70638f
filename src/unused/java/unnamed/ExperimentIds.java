/*
 * Value type pairing a clear byte blob with an encrypted list. Equality and hashing are by
 * content, so two instances built from equal data compare equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class ExperimentIds extends ExperimentIdsBase {
    public final byte[] clearBlob;
    public final ArrayList encryptedBlob;

    public ExperimentIds(byte[] clearBlob, ArrayList encryptedBlob) {
        this.clearBlob = clearBlob;
        this.encryptedBlob = encryptedBlob;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof ExperimentIdsBase) {
            ExperimentIdsBase experimentIdsBase = (ExperimentIdsBase) obj;
            ExperimentIds other = (ExperimentIds) experimentIdsBase;
            // The arrays are compared element by element rather than by reference. The lists are
            // compared null-safely, so two null lists count as equal.
            if (Arrays.equals(this.clearBlob, other.clearBlob) && (this.encryptedBlob == null ? other.encryptedBlob == null : this.encryptedBlob.equals(other.encryptedBlob))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The array's content hash is XORed with 1000003 and multiplied by 1000003, then XORed
        // with the list hash (0 for null). Equal objects therefore hash alike. Int overflow simply
        // wraps.
        int hashCode = (Arrays.hashCode(this.clearBlob) ^ 1000003) * 1000003;
        ArrayList arrayList = this.encryptedBlob;
        return hashCode ^ (arrayList == null ? 0 : arrayList.hashCode());
    }

    @Override
    public final String toString() {
        return "ExperimentIds{clearBlob=" + Arrays.toString(this.clearBlob) + ", encryptedBlob=" + this.encryptedBlob + "}";
    }
}
