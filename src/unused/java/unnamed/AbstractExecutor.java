/*
 * Executor base that runs a task by passing it to the abstract schedule method with
 * TimeUnit.NANOSECONDS.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public abstract class AbstractExecutor implements Scheduler {
    public void execute(ExecutableTask runnable) {
        schedule(runnable, TimeUnit.NANOSECONDS);
    }

    public abstract Scheduler schedule(Runnable runnable, TimeUnit timeUnit);
}
