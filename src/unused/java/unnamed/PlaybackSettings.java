/*
 * A protobuf-lite style message that holds a mode, a source, an optional nested config and a
 * level, with a shared default instance registered when the class loads. The enum fields are
 * stored two below their public numbers, and the getters map stored values back, returning 1 for
 * anything unknown.
 */
package unnamed;

public final class PlaybackSettings extends ProtoMessage {
    private static final PlaybackSettings DEFAULT_INSTANCE;
    /**
     * Bit 0 records that config was explicitly set; no other bit is used here.
     */
    private int bitField;
    private int mode;
    private int source;
    private PlaybackConfig config;
    private int level;

    static {
        PlaybackSettings instance = new PlaybackSettings();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefault(PlaybackSettings.class, instance);
    }

    public static PlaybackSettingsBuilder newBuilder() {
        return (PlaybackSettingsBuilder) DEFAULT_INSTANCE.createBuilderInstance();
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * Stored values 0..3 read back as 2..5; any other stored value, such as -2 after setMode(0),
     * reads as 1.
     */
    public final int getMode() {
        int value;
        switch (this.mode) {
            case 0:
                value = 2;
                break;
            case 1:
                value = 3;
                break;
            case 2:
                value = 4;
                break;
            case 3:
                value = 5;
                break;
            default:
                value = 0;
                break;
        }
        if (value == 0) {
            return 1;
        }
        return value;
    }

    public final int getSource() {
        int value = EnumMapping.fromNumber(this.source);
        if (value == 0) {
            return 1;
        }
        return value;
    }

    @Override
    public final Object newMessage(int i, ProtoMessage message) {
        // Kind 2 returns the schema info, 3 a fresh empty message, 4 a builder bound to the
        // default instance, and any other kind returns null.
        int kind = ProtoFieldType.toIndex(i);
        if (kind == 2) {
            return new MessageSchemaInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
        } else if (kind == 3) {
            return new PlaybackSettings();
        } else {
            if (kind != 4) {
                return null;
            }
            return new PlaybackSettingsBuilder(DEFAULT_INSTANCE);
        }
    }

    public final PlaybackConfig getConfig() {
        PlaybackConfig playbackConfig = this.config;
        // An unset config reads as the shared default instead of null.
        return playbackConfig == null ? PlaybackConfig.getDefault() : playbackConfig;
    }

    public final void setMode(int i) {
        // 1 is the unrecognized value and cannot be stored
        if (i == 1) {
            EnumErrors.unrecognized();
            throw null;
        }
        // Example: setMode(4) stores 2, which getMode maps back to 4.
        this.mode = i - 2;
    }

    public final void setSource(int i) {
        // Unlike setMode, this rejects no value; the stored number is read back through
        // EnumMapping.
        this.source = i - 2;
    }

    public final void setConfig(PlaybackConfig playbackConfig) {
        this.config = playbackConfig;
        this.bitField |= 1;
    }

    /**
     * Level is stored as given and sets no presence bit.
     */
    public final void setLevel(int i) {
        this.level = i;
    }
}
