/*
 * Item that records whether the spec's bits are in the mask as flag 1 or 0, and that sorts by the
 * area of its size.
 */
package unnamed;

public final class SizedComparableItem extends ScalableItem implements Comparable {
    public final int area;
    public final int flag;

    public SizedComparableItem(int id, ItemSource source, int index, ItemSpec spec, int mask) {
        super(id, source, index);
        boolean hasFlag = Flags.contains(mask, spec.bits);
        this.flag = hasFlag ? 1 : 0;
        Dimensions size = this.size;
        int area = -1;
        // Area is -1 when width or height is -1, so unsized items sort before any sized one. For
        // example, a 4 by 3 item has area 12 and compares above a 5 by 2 item with area 10.
        if (size.width != -1 && size.height != -1) {
            area = size.width * size.height;
        }
        this.area = area;
    }

    @Override
    public final int getFlag() {
        return flag;
    }

    @Override
    public final int compareTo(Object o) {
        SizedComparableItem other = (SizedComparableItem) o;
        return Integer.compare(this.area, other.area);
    }
}
