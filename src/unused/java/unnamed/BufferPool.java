/*
 * Declares one final field that is always null.
 */
package unnamed;

public final class BufferPool
{
    public final hv2Holder dummy = null;
}
