/*
 * Pooled cache key made of an array length and an array class; release hands the instance back to
 * its KeyPool for reuse.
 */
package unnamed;

public final class SizedArrayKey implements CacheKey {
    /**
     * size and arrayClass are mutable and feed equals and hashCode, so changing them while the key
     * sits in a hash map breaks lookups.
     */
    public int size;
    public Class arrayClass;
    public final KeyPool pool;

    public SizedArrayKey(KeyPool pool) {
        this.pool = pool;
    }

    @Override
    public final void release() {
        this.pool.offer(this);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof SizedArrayKey) {
            SizedArrayKey key = (SizedArrayKey) other;
            // Classes are compared by identity, so keys match only for the same length and the
            // exact same array class.
            return this.size == key.size && this.arrayClass == key.arrayClass;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // For size 4 and a class whose hash is h, the result is 124 + h; a null class contributes
        // 0.
        int result = this.size * 31;
        Class type = this.arrayClass;
        int typeHash;
        if (type != null) {
            typeHash = type.hashCode();
        } else {
            typeHash = 0;
        }

        return result + typeHash;
    }

    @Override
    public final String toString() {
        int size = this.size;
        String type = String.valueOf(this.arrayClass);
        StringBuilder builder = new StringBuilder("Key{size=");
        builder.append(size);
        builder.append("array=");
        builder.append(type);
        builder.append("}");
        return builder.toString();
    }
}
