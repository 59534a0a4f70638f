package unnamed;

import java.util.Objects;

public final class ProtoMessage2 extends GeneratedMessage {
    public static final int DEFAULT_TAG;
    private static final ProtoMessage2 DEFAULT_INSTANCE;
    private int bitField;
    private ByteString2 value = ByteString2.EMPTY;

    static {
        DEFAULT_TAG = 0;
        ProtoMessage2 protoMessage2 = new ProtoMessage2();
        DEFAULT_INSTANCE = protoMessage2;
        GeneratedMessage.register(ProtoMessage2.class, protoMessage2);
    }

    public static ProtoMessage2 parseFrom(ByteString2 byteString, ExtensionRegistry extensionRegistry) {
        ProtoMessage2 message2 = DEFAULT_INSTANCE;
        return (ProtoMessage2) GeneratedMessage.parsePartialFrom(message2, byteString, extensionRegistry);
    }

    public static ProtoBuilder newBuilder() {
        return (ProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public final ByteString2 getValue() {
        return this.value;
    }

    public final void setValue(ByteString2 byteString2) {
        Objects.requireNonNull(byteString2);
        this.value = byteString2;
    }

    @Override
    public final Object dynamicMethod(int i, GeneratedMessage generatedMessage) {
        int b = ProtoFieldType.getMethodCode(i);
        if (b == 2) {
            Object[] objectInfo = {"", ""};
            ProtoMessage2 message2 = DEFAULT_INSTANCE;
            RawMessageInfo rawMessageInfo = new RawMessageInfo(message2, "", objectInfo);
            return rawMessageInfo;
        } else if (b == 3) {
            return new ProtoMessage2();
        } else {
            if (b == 4) {
                return new ProtoBuilder(DEFAULT_INSTANCE);
            }
            return null;
        }
    }

    public final int getBitField() {
        return this.bitField;
    }
}
