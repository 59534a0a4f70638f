package unnamed;

import java.security.SecureRandom;

/**
 * Makes the id the phone puts in its discovery beacon, so desktops can tell phones apart.
 */
public final class IdGenerator {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private IdGenerator() {
    }

    /** 16 random hex digits. */
    public static String create() {
        byte[] bytes = new byte[8];
        new SecureRandom().nextBytes(bytes);
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first. The & 0xf drops the sign bits of a negative byte, so
            // byte 0xa5 gives "a5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
