/*
 * Value key made of a MediaGroup plus one index and one flag per group entry; equals and hashCode
 * cover the group, the multiple flag and the contents of both arrays, so equal contents give equal
 * keys.
 */
package unnamed;

import java.util.Arrays;

public final class IndexedFlagsKey {
    public final int[] indices;
    public final boolean[] flags;
    public final MediaGroup descriptor;
    public final int size;
    public final boolean isMultiple;

    static {
        String unused = Strings.DEFAULT;
    }

    public IndexedFlagsKey(MediaGroup group, boolean multiple, int[] indices, boolean[] flags) {
        this.size = group.length;
        boolean multipleAllowed = true;
        boolean sizesMatch;
        // Both arrays must have exactly group.length entries, or checkArgument rejects the call.
        if (this.size == indices.length && this.size == flags.length) {
            sizesMatch = true;
        } else {
            sizesMatch = false;
        }

        Checks.checkArgument(sizesMatch);
        this.descriptor = group;
        // isMultiple is true only when requested and the group has more than one entry; a
        // single-entry group with multiple=true stores false.
        if (!multiple || this.size <= 1) {
            multipleAllowed = false;
        }

        this.isMultiple = multipleAllowed;
        // The arrays are cloned, so later changes by the caller do not alter an existing key or
        // its hash.
        this.indices = (int[]) indices.clone();
        this.flags = (boolean[]) flags.clone();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && IndexedFlagsKey.class == other.getClass()) {
            IndexedFlagsKey key = (IndexedFlagsKey) other;
            if (this.isMultiple == key.isMultiple && this.descriptor.equals(key.descriptor) && Arrays.equals(this.indices, key.indices) && Arrays.equals(this.flags, key.flags)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return ((this.descriptor.hashCode() * 31 + (this.isMultiple ? 1 : 0)) * 31 + Arrays.hashCode(this.indices)) * 31 + Arrays.hashCode(this.flags);
    }
}
