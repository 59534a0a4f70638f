/*
 * Runnable base that records wall-clock and elapsed-realtime stamps at construction, not when it
 * runs. It runs execute unless its host is disabled, and reports any exception through the host.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Objects;

public abstract class ReportingTask implements Runnable {
    public final TaskHost host;
    public final boolean reportErrors;
    public final long wallTimeMs;
    public final long elapsedRealtimeMs;

    public ReportingTask(TaskHost host, boolean reportErrors) {
        Objects.requireNonNull(host);
        this.host = host;
        this.wallTimeMs = System.currentTimeMillis();
        this.elapsedRealtimeMs = SystemClock.elapsedRealtime();
        this.reportErrors = reportErrors;
    }

    public abstract void execute();

    public void onFinish() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        // onFinish runs when the host is disabled or when execute throws, but not after a normal
        // return.
        TaskHost host = this.host;
        if (host.disabled) {
            onFinish();
            return;
        }
        try {
            execute();
        } catch (Exception e) {
            host.reportError(e, false, this.reportErrors);
            onFinish();
        }
    }
}
