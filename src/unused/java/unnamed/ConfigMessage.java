/*
 * Message type with a single int version field and a static default instance registered with
 * LiteMessageBase; builders are created from that default.
 */
package unnamed;

public final class ConfigMessage extends LiteMessageBase {
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int version_;

    public final int getVersion() {
        return this.version_;
    }

    public final void setVersion(int value) {
        this.version_ = value;
    }

    @Override
    public final Object dynamicMethod(int type, LiteMessageBase message) {
        // The type code is mapped through EnumHelpers.toOrdinal. Ordinal 2 returns message info
        // built on the default instance, 3 returns a new empty message, 4 returns a builder seeded
        // with the default, and any other ordinal returns null.
        switch (EnumHelpers.toOrdinal(type)) {
            case 2:
                Object[] objects = {""};
                return new MessageInfoData(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ConfigMessage();
            case 4:
                return new ConfigMessageBuilder(DEFAULT_INSTANCE);
            default:
                return null;
        }
    }

    static {
        // Registration runs at class load, so getDefaultInstance and newBuilder always see the
        // registered default.
        ConfigMessage defaultInstance = new ConfigMessage();
        DEFAULT_INSTANCE = defaultInstance;
        LiteMessageBase.registerDefaultInstance(ConfigMessage.class, defaultInstance);
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }
}
