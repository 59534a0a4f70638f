/*
 * Converts between the CMAC key variants and the serialized output prefix types. Also holds the
 * four serializer and parser objects for AES-CMAC parameters and keys, which are created once when
 * the class loads. Writers are keyed by the Java class they handle, and readers by the key type
 * URL string.
 */
package unnamed;

import java.security.GeneralSecurityException;

public abstract class AesCmacSupport {
    public static final ParamsWriter parametersSerializer;
    public static final ParamsReader parametersParser;
    public static final KeyWriter keySerializer;
    public static final KeyReader keyParser;

    /**
     * The mapping is one-to-one: NO_PREFIX becomes RAW and the other three keep their names; any
     * other value, including null, throws.
     */
    public static PrefixType toProtoOutputPrefix(CmacVariant variant) throws GeneralSecurityException {
        if (variant == CmacVariant.TINK) {
            return PrefixType.TINK;
        } else if (variant == CmacVariant.CRUNCHY) {
            return PrefixType.CRUNCHY;
        } else if (variant == CmacVariant.NO_PREFIX) {
            return PrefixType.RAW;
        } else if (variant == CmacVariant.LEGACY) {
            return PrefixType.LEGACY;
        } else {
            throw new GeneralSecurityException("Unable to serialize variant: " + variant);
        }
    }

    /**
     * Inverse of toProtoOutputPrefix, so a round trip returns the starting variant; an unknown
     * type throws, and a null type fails with NullPointerException while the message is built.
     */
    public static CmacVariant fromProtoOutputPrefix(PrefixType type) throws GeneralSecurityException {
        if (type == PrefixType.TINK) {
            return CmacVariant.TINK;
        } else if (type == PrefixType.CRUNCHY) {
            return CmacVariant.CRUNCHY;
        } else if (type == PrefixType.LEGACY) {
            return CmacVariant.LEGACY;
        } else if (type == PrefixType.RAW) {
            return CmacVariant.NO_PREFIX;
        } else {
            throw new GeneralSecurityException("Unable to parse OutputPrefixType: ".concat(type.typeName));
        }
    }

    static {
        parametersSerializer = new ParamsWriter(CmacParams.class, ParamsWriteFn.AES_CMAC);
        parametersParser = new ParamsReader("type.googleapis.com/google.crypto.tink.AesCmacKey", ParamsReadFn.AES_CMAC);
        keySerializer = new KeyWriter(CmacKey.class, KeyWriteFn.AES_CMAC);
        keyParser = new KeyReader("type.googleapis.com/google.crypto.tink.AesCmacKey", KeyReadFn.AES_CMAC);
    }
}
