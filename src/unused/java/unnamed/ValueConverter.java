/*
 * Converts a SerializedKey into an object; it may throw GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface ValueConverter {
    Object convert(SerializedKey serializedKey) throws GeneralSecurityException;
}
