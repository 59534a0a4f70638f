/*
 * Runs a Runnable as a Callable and tracks, in its own atomic reference, a Future supplied through
 * setFuture, so the work can be cancelled from another thread. The reference holds null, that
 * Future, or one of two shared sentinel tasks marking finished or cancelled. call stores the
 * finished marker whether the Runnable returns or throws.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

public final class CancellableFutureTask extends AtomicReference implements Callable, CrashEvent {
    public Thread runner;
    public final Runnable runnable;
    public static final FutureTask cancelledTask;
    public static final FutureTask finishedTask;

    public CancellableFutureTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void dispose() {
        Future current = (Future) this.get();
        // The compare-and-set lets only one dispose win; if setFuture has not run yet, the current
        // value is null, so only the marker is set and setFuture later cancels the Future it is
        // given.
        if (current != finishedTask && current != cancelledTask && this.compareAndSet(current, cancelledTask) && current != null) {
            Thread runner = this.runner;
            boolean interrupt;
            // A task disposed from inside its own run does not interrupt its own thread.
            if (runner != Thread.currentThread()) {
                interrupt = true;
            } else {
                interrupt = false;
            }

            current.cancel(interrupt);
        }

    }

    public final void setFuture(Future future) {
        Future current;
        boolean interrupt;
        Thread runner;
        do {
            current = (Future) this.get();
            if (current == finishedTask) {
                return;
            }

            if (current == cancelledTask) {
                runner = this.runner;
                if (runner != Thread.currentThread()) {
                    interrupt = true;
                } else {
                    interrupt = false;
                }

                future.cancel(interrupt);
                return;
            }
        } while (!this.compareAndSet(current, future));

    }

    @Override
    public final Object call() {
        this.runner = Thread.currentThread();

        try {
            this.runnable.run();
        } finally {
            this.lazySet(finishedTask);
            this.runner = null;
        }

        return null;
    }

    static {
        NoOpRunnable task = Actions.EMPTY;
        finishedTask = new FutureTask(task, (Object) null);
        cancelledTask = new FutureTask(task, (Object) null);
    }
}
