/*
 * Wraps a LoadCallback so that the executor is shut down after either a result or an error has
 * been delivered to the delegate.
 */
package unnamed;

import java.util.concurrent.ThreadPoolExecutor;

public final class ShutdownOnDoneCallback extends LoadCallback {
    public final LoadCallback delegate;
    public final ThreadPoolExecutor executor;

    public ShutdownOnDoneCallback(LoadCallback loadCallback, ThreadPoolExecutor threadPoolExecutor) {
        this.delegate = loadCallback;
        this.executor = threadPoolExecutor;
    }

    @Override // unnamed.LoadCallback
    public final void onError(Throwable th) {
        ThreadPoolExecutor threadPoolExecutor = this.executor;
        try {
            // shutdown sits in finally, so the executor stops taking new tasks even if the
            // delegate throws. Tasks already queued still run, and the delegate's exception still
            // propagates.
            this.delegate.onError(th);
        } finally {
            threadPoolExecutor.shutdown();
        }
    }

    @Override // unnamed.LoadCallback
    public final void onResult(GlRenderState glRenderState) {
        ThreadPoolExecutor executor = this.executor;
        try {
            LoadCallback loadCallback = this.delegate;
            loadCallback.onResult(glRenderState);
        } finally {
            executor.shutdown();
        }
    }
}
