/*
 * Generated message type with a single ByteString2 value. A shared default instance is created and
 * registered with GeneratedMessage when the class initializes, and parseFrom, newBuilder and
 * dynamicMethod all start from that instance.
 */
package unnamed;

import java.util.Objects;

public final class ProtoMessage2 extends GeneratedMessage {
    public static final int DEFAULT_TAG;
    private static final ProtoMessage2 DEFAULT_INSTANCE;
    private int bitField;
    /**
     * Starts as ByteString2.EMPTY, so getValue on a fresh message returns that rather than null.
     */
    private ByteString2 value = ByteString2.EMPTY;

    static {
        DEFAULT_TAG = 0;
        ProtoMessage2 protoMessage2 = new ProtoMessage2();
        DEFAULT_INSTANCE = protoMessage2;
        GeneratedMessage.register(ProtoMessage2.class, protoMessage2);
    }

    public static ProtoMessage2 parseFrom(ByteString2 byteString, ExtensionRegistry extensionRegistry) {
        return (ProtoMessage2) GeneratedMessage.parsePartialFrom(DEFAULT_INSTANCE, byteString, extensionRegistry);
    }

    public static ProtoBuilder newBuilder() {
        return (ProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final ByteString2 getValue() {
        return this.value;
    }

    public final void setValue(ByteString2 byteString2) {
        // A null value is refused with a NullPointerException before the field changes.
        Objects.requireNonNull(byteString2);
        this.value = byteString2;
    }

    @Override
    public final Object dynamicMethod(int method, GeneratedMessage generatedMessage) {
        // Dispatches on the decoded method code: 2 gives message info for the default instance, 3
        // a fresh message, 4 a builder around the default instance, and any other code gives null.
        int methodCode = ProtoFieldType.getMethodCode(method);
        if (methodCode == 2) {
            Object[] objectInfo = {"", ""};
            return new RawMessageInfo(DEFAULT_INSTANCE, "", objectInfo);
        } else if (methodCode == 3) {
            return new ProtoMessage2();
        } else {
            if (methodCode == 4) {
                return new ProtoBuilder(DEFAULT_INSTANCE);
            }
            return null;
        }
    }

    public final int getBitField() {
        return this.bitField;
    }
}
