/*
 * Derives an object from a FutureSupport source, possibly throwing GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeyDerivation {
    Object derive(FutureSupport source) throws GeneralSecurityException;
}
