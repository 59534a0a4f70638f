/*
 * Builds the state for an RSA PKCS1.5 signer from a CRT private key. Construction is refused when
 * FipsMode.isAvailable(2) is false, and only three hash types are accepted. The key's modulus bit
 * length and public exponent pass through KeyChecks before any field is set, and the prefix and
 * suffix arrays are stored as the references given.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.interfaces.RSAPrivateCrtKey;

public final class RsaPkcs1Signer implements Signer {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] ZERO_BYTE = {0};
    public static final byte[] SAMPLE_BYTES = {1, 2, 3};
    public final RSAPrivateCrtKey privateKey;
    public final String hashName;
    public final byte[] prefix;
    public final byte[] suffix;
    public final SignatureParams algorithmParams;
    public final Provider provider;

    public RsaPkcs1Signer(RSAPrivateCrtKey privateKey, HashType hashType, byte[] prefix, byte[] suffix, SignatureParams algorithmParams, Provider provider) throws GeneralSecurityException {
        if (!FipsMode.isAvailable(2)) {
            Errors.fail("Can not use RSA PKCS1.5 in FIPS-mode, as BoringCrypto module is not available.");
            // This branch always ends in an exception, even if fail returns, because throwing null
            // raises a NullPointerException.
            throw null;
        } else if (hashType == HashType.HASH_B || hashType == HashType.HASH_C || hashType == HashType.HASH_D) {
            KeyChecks.checkModulusBits(privateKey.getModulus().bitLength());
            KeyChecks.checkPublicExponent(privateKey.getPublicExponent());
            this.privateKey = privateKey;
            this.hashName = HashNames.nameOf(hashType);
            this.prefix = prefix;
            this.suffix = suffix;
            this.algorithmParams = algorithmParams;
            this.provider = provider;
        } else {
            // Any other hash type, including null, is rejected with its value in the message.
            throw new GeneralSecurityException("Unsupported hash: " + hashType);
        }
    }
}
