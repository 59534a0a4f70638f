/*
 * Holds four byte-string fields in a lite protocol-buffer message, with a bit field that records
 * which setters have been called. A single default instance, registered with GeneratedMessageLite
 * when the class loads, serves as the template for parsing and for new builders. parseFrom parses
 * the bytes against that default, runs the initialization check and casts the result. v answers
 * the factory requests by ordinal.
 */
package unnamed;

import java.util.Objects;

public final class ProtoConfig extends GeneratedMessageLite {
    /**
     * Created and registered in the static block, before any parse or builder call can use it.
     */
    private static final ProtoConfig DEFAULT_INSTANCE;
    /**
     * Bits 1, 2, 4 and 8 are set by setField1 to setField4 in turn; nothing here clears them.
     */
    private int bitField0;
    private ByteString field1;
    private ByteString field2;
    private ByteString field3;
    private ByteString field4;

    static {
        DEFAULT_INSTANCE = new ProtoConfig();
        GeneratedMessageLite.registerDefaultInstance(ProtoConfig.class, DEFAULT_INSTANCE);
    }

    /**
     * Every field starts as ByteString.EMPTY, and each setter rejects null, so the getters never
     * return null.
     */
    public ProtoConfig() {
        LiteralByteString defaultValue = ByteString.EMPTY;
        field1 = defaultValue;
        field2 = defaultValue;
        field3 = defaultValue;
        field4 = defaultValue;
    }

    /**
     * Throws InvalidProtocolBufferException on a bad parse; checkMessageInitialized runs before
     * the cast.
     */
    public static ProtoConfig parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        GeneratedMessageLite parsed = GeneratedMessageLite.x(DEFAULT_INSTANCE, data, data.length, extensionRegistry);
        GeneratedMessageLite.checkMessageInitialized(parsed);
        return (ProtoConfig) parsed;
    }

    /**
     * The builder comes from the default instance's createBuilder and is cast to
     * ProtoConfigBuilder.
     */
    public static ProtoConfigBuilder newBuilder() {
        return (ProtoConfigBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final ByteString getField2() {
        return field2;
    }

    public final ByteString getField3() {
        return field3;
    }

    public final ByteString getField4() {
        return field4;
    }

    public final void setField1(ByteString value) {
        Objects.requireNonNull(value);
        bitField0 |= 1;
        this.field1 = value;
    }

    public final void setField2(ByteString value) {
        Objects.requireNonNull(value);
        bitField0 |= 2;
        this.field2 = value;
    }

    /**
     * Fields 3 and 4 accept only LiteralByteString, unlike fields 1 and 2.
     */
    public final void setField3(LiteralByteString value) {
        Objects.requireNonNull(value);
        bitField0 |= 4;
        this.field3 = value;
    }

    public final void setField4(LiteralByteString value) {
        Objects.requireNonNull(value);
        bitField0 |= 8;
        this.field4 = value;
    }

    // 2 builds the message info, 3 a new message, 4 a new builder
    @Override
    public final Object v(int method, GeneratedMessageLite other) {
        // Any other ordinal returns null.
        int type = ProtoFieldType.toOrdinal(method);
        if (type != 2) {
            if (type != 3) {
                if (type != 4) {
                    return null;
                } else {
                    return new ProtoConfigBuilder(DEFAULT_INSTANCE);
                }
            } else {
                return new ProtoConfig();
            }
        } else {
            return new RawMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
        }
    }

    public final ByteString getField1() {
        return field1;
    }
}
