/*
 * List view over a backing list that converts each item on every access and caches nothing. Kind 0
 * holds an ArrayList of Element and returns each element's value field. Kind 1 holds any list and
 * applies Mapper.apply. Size, emptiness and range removal go straight to the backing list, so the
 * view follows its changes and removals write through. add and set are not overridden, so
 * AbstractList rejects them.
 */
package unnamed;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class MappedList extends AbstractList implements RandomAccess, Serializable {
    // 0: an ArrayList of Element values unwrapped through a Converter; 1: any list mapped through a Mapper
    public final byte kind;
    public final List sourceList;
    public final Object transformer;

    public MappedList(List sourceList, Mapper mapper) {
        this.kind = (byte) 1;
        // getClass serves as a null check, so a null list throws before anything is assigned.
        sourceList.getClass();
        this.sourceList = sourceList;
        this.transformer = mapper;
    }

    @Override
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return ((ArrayList) this.sourceList).isEmpty();
            default:
                return this.sourceList.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                // Both kinds call listIterator(), which AbstractList sends to listIterator(0), so
                // iteration uses the wrapping iterators below.
                return listIterator();
            default:
                return listIterator();
        }
    }

    @Override
    public final ListIterator listIterator(int index) {
        switch (this.kind) {
            case 0:
                return new WrappingListIterator(this, ((ArrayList) this.sourceList).listIterator(index));
            default:
                return new MappedListIterator(this, this.sourceList.listIterator(index), (byte) 0);
        }
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        switch (this.kind) {
            case 0:
                ((ArrayList) this.sourceList).subList(fromIndex, toIndex).clear();
                return;
            default:
                this.sourceList.subList(fromIndex, toIndex).clear();
                return;
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                return ((ArrayList) this.sourceList).size();
            default:
                return this.sourceList.size();
        }
    }

    @Override
    public final Object get(int index) {
        byte mode = this.kind;
        Object mapping = this.transformer;
        List list = this.sourceList;
        switch (mode) {
            case 0:
                Converter converter = (Converter) mapping;
                Object item = ((ArrayList) list).get(index);
                // Only null-checks the converter; it is not called, and the element's value field
                // is read directly.
                converter.getClass();
                return ((Element) item).value;
            default:
                return ((Mapper) mapping).apply(list.get(index));
        }
    }

    @Override
    public final Object remove(int index) {
        byte mode = this.kind;
        Object mapping = this.transformer;
        List list = this.sourceList;
        switch (mode) {
            case 0:
                Converter converter = (Converter) mapping;
                // The removed element is unwrapped before it is returned, so callers get the
                // converted value, not the Element.
                Object removed = ((ArrayList) list).remove(index);
                converter.getClass();
                return ((Element) removed).value;
            default:
                return ((Mapper) mapping).apply(list.remove(index));
        }
    }

    /**
     * Unlike the Mapper constructor, this one does not null-check the list.
     */
    public MappedList(ArrayList sourceList, Converter converter) {
        this.kind = (byte) 0;
        this.sourceList = sourceList;
        this.transformer = converter;
    }
}
