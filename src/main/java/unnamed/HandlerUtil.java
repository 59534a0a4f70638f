package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * Runs work on a handler's thread and waits for it (like WebRTC's
 * ThreadUtils.invokeAtFrontUninterruptibly).
 */
public final class HandlerUtil {
    private HandlerUtil() {
    }

    /**
     * Runs the callable at the front of the handler's queue and returns its result. On the
     * handler's own thread it runs at once. An interrupt does not end the wait; it is restored
     * afterwards. An exception thrown by the callable is thrown again here, wrapped.
     */
    public static Object runSync(Handler handler, final Callable<?> callable) {
        Looper looper = handler.getLooper();
        // On the handler's own thread, the callable runs directly; posting and waiting there would
        // block on a latch that thread never counts down.
        if (looper.getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The task goes at the front so that work already queued on that thread does not delay the
        // caller.
        handler.postAtFrontOfQueue(() -> {
            try {
                result[0] = callable.call();
            } catch (Exception e) {
                failure[0] = e;
            }
            // The latch is counted down after the result or failure is stored, so the waiting
            // thread sees either one.
            done.countDown();
        });
        boolean interrupted = false;
        while (true) {
            try {
                done.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            RuntimeException wrapped = new RuntimeException(failure[0]);
            // The stack is replaced with the caller's, so the trace shows where runSync was
            // called; the cause keeps the trace from the handler thread.
            wrapped.setStackTrace(new Throwable().getStackTrace());
            throw wrapped;
        }
        return result[0];
    }
}
