/*
 * Holds a kind code always set to 0, and its handle method has an empty body.
 */
package unnamed;

public final class EventDispatcher {
    public final byte kind;

    public EventDispatcher() {
        this.kind = 0;
    }

    private final void handle(Event event, Object context, EventHandler handler) {
    }
}
