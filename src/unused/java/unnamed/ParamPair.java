/*
 * Immutable pair of two ParamValue references, stored as passed, with no null check.
 */
package unnamed;

public final class ParamPair {
    public final ParamValue first;
    public final ParamValue second;

    public ParamPair(ParamValue first, ParamValue second) {
        this.first = first;
        this.second = second;
    }
}
