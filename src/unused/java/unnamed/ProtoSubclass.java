/*
 * Builder that only passes its message to the MessageBuilder constructor.
 */
package unnamed;

public final class ProtoSubclass extends MessageBuilder {
    public ProtoSubclass(GeneratedMessage generatedMessage) {
        super(generatedMessage);
    }
}
