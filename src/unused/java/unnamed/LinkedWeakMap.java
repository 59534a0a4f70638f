/*
 * Keeps entries in a doubly linked list in insertion order, with a size counter and a weak
 * registry of the iterators it hands out. putIfAbsent scans the list and appends at the tail,
 * while equals, hashCode and toString walk the list through iterator.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class LinkedWeakMap implements Iterable {
    public LinkedEntry head;
    public LinkedEntry tail;
    /**
     * Iterators are weak keys, so one that is no longer referenced can be collected without being
     * removed by hand.
     */
    public final WeakHashMap iterators = new WeakHashMap();
    public int size = 0;

    /**
     * Lookup is a linear scan using equals: an existing key returns its current value and leaves
     * list and size untouched, while a new key is linked at the tail and null is returned.
     */
    public final Object putIfAbsent(EntryKey key, EntryValue value) {
        LinkedEntry entry;
        for (entry = this.head; entry != null; entry = entry.next) {
            if (entry.key.equals(key)) {
                return entry.value;
            }
        }

        entry = new LinkedEntry(key, value);
        ++this.size;
        LinkedEntry last = this.tail;
        // An empty list has no tail, so the new entry becomes both head and tail.
        if (last == null) {
            this.head = entry;
            this.tail = entry;
        } else {
            last.next = entry;
            entry.previous = last;
            this.tail = entry;
        }

        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof LinkedWeakMap)) {
            return false;
        } else {
            LinkedWeakMap map = (LinkedWeakMap) other;
            // Equal maps need the same size and pairwise equal entries in the same order, so the
            // same entries inserted in another order compare unequal.
            if (this.size != map.size) {
                return false;
            } else {
                Iterator iterator = this.iterator();
                Iterator otherIterator = map.iterator();

                while (iterator.hasNext() && otherIterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    Object otherEntry = otherIterator.next();
                    if (entry == null ? otherEntry != null : !entry.equals(otherEntry)) {
                        return false;
                    }
                }

                return !iterator.hasNext() && !otherIterator.hasNext();
            }
        }
    }

    @Override
    public final int hashCode() {
        // The hash is the sum of the entry hashes, so it does not depend on order and stays
        // consistent with equals.
        Iterator iterator = this.iterator();
        int hash = 0;

        while (iterator.hasNext()) {
            hash += ((Map.Entry) iterator.next()).hashCode();
        }

        return hash;
    }

    @Override
    public final Iterator iterator() {
        WeakHashMap iterators = this.iterators;
        LinkedEntry last = this.tail;
        LinkedEntry first = this.head;
        EntryIterator iterator = new EntryIterator();
        iterator.lastEntry = last;
        iterator.nextEntry = first;
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        // Two entries print as "[a, b]", using each entry's toString.
        StringBuilder builder = new StringBuilder("[");
        Iterator iterator = this.iterator();

        while (iterator.hasNext()) {
            builder.append(((Map.Entry) iterator.next()).toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }
}
