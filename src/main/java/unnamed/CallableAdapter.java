package unnamed;

import java.util.concurrent.Callable;

/**
 * Lets a Runnable be given where a Callable is taken; the call returns no value.
 */
public final class CallableAdapter implements Callable<Object> {
    public final Runnable task;
    public final byte kind;

    public CallableAdapter(Runnable task, byte kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        // Anything run throws reaches the caller of call unchanged.
        task.run();
        return null;
    }
}
