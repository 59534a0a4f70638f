/*
 * Derives a key for an ActivationManager and returns it as a FutureSupport; it may throw
 * GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeyDeriver {
    FutureSupport deriveKey(ActivationManager activationManager) throws GeneralSecurityException;
}
