/*
 * Walks a flat list of address entries built from address groups, and separately decodes
 * variable-length integers whose length comes from the highest set bit of their first byte. The
 * two jobs share fields. groups is either the 8-byte scratch buffer or the entry list built by
 * updateGroups, and index is either the cursor or the varint length. hasPendingLength marks a
 * half-read varint; when it is set before updateGroups, it picks an interleaved IPv4/other
 * ordering.
 */
package unnamed;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public final class AddressIterator
{
    /**
     * Indexed by varint length minus one; readVarint scans it to find the length and decodeVarint
     * uses it to clear the marker.
     */
    public static final long[] VARINT_MASKS;
    // holds the address list, or the scratch buffer when used as a varint reader
    public Object groups;
    /**
     * Set between reading a varint's first byte and its body, so a repeated readVarint call reuses
     * the length held in index.
     */
    public boolean hasPendingLength;
    public int index;

    static {
        // The length marker is the first set bit of the first byte: 0x80 for one byte, 0x01 for
        // eight.
        VARINT_MASKS = new long[] {0x80L, 0x40L, 0x20L, 0x10L, 0x08L, 0x04L, 0x02L, 0x01L};
    }

    public AddressIterator() {
        this.groups = new byte[8];
    }

    /**
     * Leaves groups null, so updateGroups must run before any list method.
     */
    public AddressIterator(final int unused) {
    }

    public final SocketAddress getCurrentAddress() {
        if (this.hasCurrent()) {
            return ((AddressEntry) ((List) this.groups).get(this.index)).address;
        }
        AcknowledgeParamsAction.logError("Index is past the end of the address group list");
        return null;
    }

    /**
     * Alternates entries starting with first, then appends the rest of the longer list: [a1, a2,
     * a3] and [b1] give [a1, b1, a2, a3]. If one input is empty, the other list object itself is
     * returned.
     */
    public static List interleave(final ArrayList first, final ArrayList second) {
        if (first.isEmpty()) {
            return second;
        }
        if (second.isEmpty()) {
            return first;
        }
        final ArrayList<AddressEntry> merged = new ArrayList<AddressEntry>(first.size() + second.size());
        for (int i = 0; i < Math.max(first.size(), second.size()); ++i) {
            if (i < first.size()) {
                merged.add((AddressEntry)first.get(i));
            }
            if (i < second.size()) {
                merged.add((AddressEntry)second.get(i));
            }
        }
        return merged;
    }

    /**
     * Builds the value big-endian from the first length bytes. For bytes 0x41 0x02 with length 2
     * and the mask removed, 0x41 & ~0x40 gives 0x01, and 0x01 << 8 | 0x02 gives 258.
     */
    public static long decodeVarint(final int length, final boolean removeLengthMask, final byte[] bytes) {
        long firstByte = bytes[0] & 0xFFL;
        long value = firstByte;
        if (removeLengthMask) {
            value = (firstByte & ~AddressIterator.VARINT_MASKS[length - 1]);
        }
        for (int i = 1; i < length; ++i) {
            value = (value << 8 | (bytes[i] & 0xFFL));
        }
        return value;
    }

    /**
     * Moves only while an entry is current, so index stops at most one past the end, and it
     * returns false on reaching it.
     */
    public final boolean advance() {
        return this.hasCurrent() && ++this.index < ((List) this.groups).size();
    }

    public final boolean hasCurrent() {
        return this.index < ((List) this.groups).size();
    }

    /**
     * Returns -1 when readBytes yields no first byte and -2 when the length exceeds
     * maximumAllowedLength. It logs and returns 0 when a zero first byte carries no marker, and
     * otherwise returns the decoded value.
     */
    public final long readVarint(final DataInputSource input, final boolean allowEndOfInput, final boolean removeLengthMask, final int maximumAllowedLength) throws IOException {
        final byte[] array = (byte[]) this.groups;
        if (!this.hasPendingLength) {
            if (!input.readBytes(array, 0, 1, allowEndOfInput)) {
                return -1L;
            }
            final int firstByte = array[0] & 0xFF;
            // the first mask that matches the leading byte gives the varint length
            int maskLength = -1;
            for (int j = 0; j < 8; ++j) {
                if ((AddressIterator.VARINT_MASKS[j] & firstByte) != 0L) {
                    maskLength = j + 1;
                    break;
                }
            }
            this.index = maskLength;
            if (maskLength == -1) {
                AcknowledgeParamsAction.logError("No valid varint length mask found");
                return 0L;
            }
            this.hasPendingLength = true;
        }
        final int length = this.index;
        if (length > maximumAllowedLength) {
            // Cleared so the next call starts from a fresh first byte; the oversized value's
            // remaining bytes stay unread.
            this.hasPendingLength = false;
            return -2L;
        }
        if (length != 1) {
            input.readBytes(array, 1, length - 1, false);
        }
        // Cleared only after the body read, so if that read throws, a retry resumes with the
        // stored length rather than taking a body byte as a new first byte.
        this.hasPendingLength = false;
        return decodeVarint(this.index, removeLengthMask, array);
    }

    /**
     * Points the cursor at the first entry whose address equals the needle; without a match the
     * cursor stays where it was.
     */
    public final boolean seekTo(final SocketAddress socketAddress) {
        StringHelper.checkNotNull(socketAddress, "needle");
        for (int i = 0; i < ((List) this.groups).size(); ++i) {
            if (((AddressEntry) ((List) this.groups).get(i)).address.equals(socketAddress)) {
                this.index = i;
                return true;
            }
        }
        return false;
    }

    public final void updateGroups(final ItemList newGroups) {
        StringHelper.checkNotNull(newGroups, "newGroups");
        // Splits IPv4 from other addresses and interleaves them, leading with whichever kind
        // appeared first: v4a, v4b, v6a becomes v4a, v6a, v4b.
        if (this.hasPendingLength) {
            final ArrayList ipv4Entries = new ArrayList<AddressEntry>();
            final ArrayList otherEntries = new ArrayList<AddressEntry>();
            // remembers whether the first address seen was not IPv4
            Boolean otherFirst = null;
            for (int i = 0; i < newGroups.size(); ++i) {
                final AddressGroup group = (AddressGroup) newGroups.get(i);
                final AddressAttributes attributes = group.attributes;
                int j = 0;
                while (j < group.addresses.size()) {
                    final SocketAddress socketAddress = (SocketAddress) group.addresses.get(j);
                    if (socketAddress instanceof InetSocketAddress && ((InetSocketAddress)socketAddress).getAddress() instanceof Inet4Address) {
                        if (otherFirst == null) {
                            otherFirst = false;
                        }
                        ipv4Entries.add(new AddressEntry(attributes, socketAddress));
                    }
                    else {
                        if (otherFirst == null) {
                            otherFirst = true;
                        }
                        otherEntries.add(new AddressEntry(attributes, socketAddress));
                    }
                    ++j;
                }
            }
            List merged;
            if (otherFirst != null && (boolean)otherFirst) {
                merged = interleave(otherEntries, ipv4Entries);
            }
            else {
                merged = interleave(ipv4Entries, otherEntries);
            }
            this.groups = merged;
        }
        else {
            final ArrayList<AddressEntry> entries = new ArrayList<AddressEntry>();
            for (int k = 0; k < newGroups.size(); ++k) {
                final AddressGroup group = (AddressGroup) newGroups.get(k);
                for (int l = 0; l < group.addresses.size(); ++l) {
                    final SocketAddress socketAddress = (SocketAddress) group.addresses.get(l);
                    entries.add(new AddressEntry(group.attributes, socketAddress));
                }
            }
            this.groups = entries;
        }
        this.index = 0;
    }
}
