/*
 * Executor with two modes, chosen by which constructor is used. Mode 0 borrows an executor from a
 * ConfigListener pool on first use and reuses it until releaseExecutor returns it; the next
 * execute then borrows again. Mode 1 runs on a fixed delegate and reports a rejected command to a
 * TransformFuture.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class PooledExecutor implements Executor {
    public final byte mode;
    public final Object pool;
    public Executor delegate;

    public PooledExecutor(ConfigListener executorPool) {
        this.mode = (byte) 0;
        PreconditionUtils.checkNotNull(executorPool, "executorPool");
        this.pool = executorPool;
    }

    public PooledExecutor(Executor delegate, TransformFuture future) {
        this.mode = (byte) 1;
        this.delegate = delegate;
        this.pool = future;
    }

    /**
     * Synchronized with the borrow in execute, so a release cannot interleave with a borrow. A
     * repeated call does nothing, because delegate is then null.
     */
    public final synchronized void releaseExecutor() {
        Executor executor = this.delegate;
        if (executor != null) {
            ((ConfigListener) this.pool).returnObject(executor);
            this.delegate = null;
        }
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable command) {
        Executor executor;
        switch (this.mode) {
            case 0:
                // Borrowing happens under the lock, so concurrent first calls share one borrowed
                // executor; the command itself runs outside the lock.
                synchronized (this) {
                    executor = this.delegate;
                    if (executor == null) {
                        executor = (Executor) ((ConfigListener) this.pool).getObject();
                        PreconditionUtils.checkNotNullFormatted(executor, this.delegate, "%s.getObject()");
                        this.delegate = executor;
                    }
                }
                executor.execute(command);
                return;
            default:
                executor = this.delegate;
                TransformFuture future = (TransformFuture) this.pool;
                try {
                    executor.execute(command);
                    return;
                } catch (RejectedExecutionException e) {
                    future.setException(e);
                    return;
                }
        }
    }
}
