/*
 * Runtime exception whose message appends the parcel's current read position and total size, for
 * example "Bad data Parcel: pos=8 size=12".
 */
package unnamed;

import android.os.Parcel;

public final class ParcelException extends RuntimeException {
    public ParcelException(String message, Parcel parcel) {
        super(describe(message, parcel));
    }

    private static String describe(String message, Parcel parcel) {
        int dataPosition = parcel.dataPosition();
        int dataSize = parcel.dataSize();
        // The builder is sized up front: 13 is the length of " Parcel: pos=" and 6 the length of "
        // size=", plus the digit counts of both numbers.
        StringBuilder sb = new StringBuilder(message.length() + 13 + String.valueOf(dataPosition).length() + 6 + String.valueOf(dataSize).length());
        sb.append(message);
        sb.append(" Parcel: pos=");
        sb.append(dataPosition);
        sb.append(" size=");
        sb.append(dataSize);
        return sb.toString();
    }
}
