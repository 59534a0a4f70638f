/*
 * Receives the APK checksum list that PackageManager delivers and reports the whole-file SHA-256
 * as hex text. The byte type picks both the target's class and how the hex is produced: mode 0
 * sets a SettableResult through lowercase BASE16 TextEncoding, mode 1 sets a SettableResult from
 * hand-built hex, and any other mode completes an HttpResponse. In every mode the first SHA-256
 * entry ends the call. A null list, no match, or any Throwable while scanning leads to a fallback
 * value instead: an empty string in mode 0 and the default mode, null in mode 1.
 */
package unnamed;

import android.content.pm.ApkChecksum;
import android.content.pm.Checksum;
import android.content.pm.PackageManager;

import java.util.List;

public final class ChecksumReadyListener implements PackageManager.OnChecksumsReadyListener {

    /**
     * The target is cast on each callback to the class that type expects, and that cast sits
     * outside the try block, so a target of the wrong class throws ClassCastException out of
     * onChecksumsReady.
     */
    public final Object target;
    public final byte type;




    /**
     * Defaults to mode 0 with a fresh SettableResult, so the value later set on target is a
     * string, empty when no SHA-256 entry is found.
     */
    public ChecksumReadyListener() {
        this.type = 0;
        this.target = new SettableResult();
    }



    public final void onChecksumsReady(List list) {


        byte type = this.type;
        // In mode 0 and the default mode this is the list index. Mode 1 walks the list with its
        // own index and reuses i as the byte index, so i still starts at 0 there.
        int i = 0;


        switch (type) {
            case 0:
                SettableResult result = (SettableResult) this.target;
                if (list == null) {
                    result.set("");
                } else {
                    try {
                        int size = list.size();

                        while (i < size)  {
                            ApkChecksum checksum = (ApkChecksum) list.get(i);


                            if (checksum.getType() == Checksum.TYPE_WHOLE_SHA256) {
                                // The hex is written through the ResultSink type rather than
                                // SettableResult.set, and the return that follows skips the
                                // empty-string fallback below.
                                ResultSink sink = (ResultSink) result;

                                TextEncoding encoding = TextEncoding.BASE16;
                                encoding = encoding.lowerCase();
                                byte[] value = checksum.getValue();
                                sink.set(encoding.encode(value.length, value));

                                return;
                            }
                            i = i + 1;
                        }
                    } catch (Throwable ignored) {

                    }
                    result.set("");
                }
                break;
            case 1:
                SettableResult hexResult = (SettableResult) this.target;
                if (list == null) {
                    hexResult.set(null);
                } else {
                    try {
                        int size = list.size();

                        int index = 0;
                        while (index < size)  {
                            ApkChecksum checksum = (ApkChecksum) list.get(index);


                            if (checksum.getType() == Checksum.TYPE_WHOLE_SHA256) {

                                byte[] value = checksum.getValue();
                                // Each byte needs two chars: the high nibble goes to the even slot
                                // and the low nibble to the odd slot. Example: byte 0x0A at i = 0
                                // is unsigned 10, so slot 0 gets HexChars.DIGITS[0] and slot 1
                                // gets HexChars.DIGITS[10].
                                char[] hexChars = new char[value.length << 1];
                                while (i < value.length) {
                                    // Masking with 255 removes sign extension, so byte -1 becomes
                                    // 255 and indexes DIGITS[15] twice instead of using a negative
                                    // index.
                                    int unsignedByte = value[i] & 255;
                                    char[] hexDigits = HexChars.DIGITS;
                                    int offset = i << 1;
                                    hexChars[offset] = hexDigits[unsignedByte >>> 4];
                                    hexChars[offset + 1] = hexDigits[unsignedByte & 15];
                                    i = i + 1;
                                }
                                hexResult.set(new String(hexChars));

                                return;
                            }
                            index = index + 1;
                        }
                    } catch (Throwable ignored) {

                    }
                    hexResult.set(null);
                }
                break;
            default:
                HttpResponse response = (HttpResponse) this.target;
                if (list == null) {
                    response.complete("");
                } else {
                    try {
                        int size = list.size();

                        while (i < size) {
                            ApkChecksum checksum = (ApkChecksum) list.get(i);


                            if (checksum.getType() == Checksum.TYPE_WHOLE_SHA256) {

                                TextEncoding encoding = TextEncoding.BASE16;
                                encoding = encoding.lowerCase();
                                byte[] value = checksum.getValue();
                                response.complete(encoding.encode(value.length, value));

                                return;
                            }
                            i = i + 1;
                        }
                    } catch (Throwable ignored) {

                    }
                    response.complete("");
                }
                break;
        }

    }



    public ChecksumReadyListener(Object target, byte type) {
        this.type = type;
        this.target = target;
    }


}
