package unnamed;

/**
 * A MessageBuilder subclass that only hands its ProtoMessage to the parent constructor.
 */
public final class LiteSettingsWrapper extends MessageBuilder {

    public LiteSettingsWrapper(ProtoMessage message) {
        super(message);
    }
}
