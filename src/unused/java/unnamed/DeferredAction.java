/*
 * A delayed task that resumes its callable on the stored event loop when run, and whose toString
 * appends the callable to the parent's text.
 */
package unnamed;

public final class DeferredAction extends DelayedTask {
    public final EventLoop eventLoop;
    public final ResumableTask callable;

    public DeferredAction(EventLoop eventLoop, long delay, ResumableTask callable) {
        super();
        this.eventLoop = eventLoop;
        // The delay is stored unchanged in the inherited time field.
        this.time = delay;
        this.index = -1;
        this.callable = callable;
    }

    @Override
    public final void run() {
        this.callable.resumeOn(eventLoop);
    }

    @Override
    public final String toString() {
        return super.toString() + this.callable;
    }
}
