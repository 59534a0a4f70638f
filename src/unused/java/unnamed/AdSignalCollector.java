/*
 * Collects and encodes request signals for a session that is held under a shared lock. initSession
 * must run first to install the SessionState. Until then, getSessionId returns a fixed
 * placeholder, touch events only record a metric, and encodeRequest returns an empty string. The
 * prepare methods submit tasks to an executor, and collectSignalsAsync fetches from the provider
 * and chains result functions over the result. collectSignals fills a map from two timed futures,
 * and encodeRequest passes such a map through the session handler and encodes the bytes it returns
 * as unpadded text.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class AdSignalCollector implements SignalCollector {
    public final SignalConfig config;
    public final SignalGatherer collector;
    public final SignalProvider provider;
    public final ExecutorService executor;
    public final EventLogger logger;
    public final MetricsRecorder metricsRecorder;
    /**
     * Guards sessionState; every read or write of it in this class happens inside
     * synchronized(lock).
     */
    public final Object lock = new Object();
    public final String version;
    /**
     * Upper bounds, in milliseconds, on the waits for the ai and gs futures in collectSignals.
     */
    public final long aiTimeoutMillis;
    public final long gsTimeoutMillis;
    public final boolean enabled;
    public final boolean manualMode;
    /**
     * When set, callbackExecutor wraps the main executor and touch events are copied and queued to
     * it. Otherwise callbackExecutor is the executor itself and events are sent on the calling
     * thread.
     */
    public final boolean usesWrappedExecutor;
    public final Executor callbackExecutor;
    /**
     * Null until initSession succeeds; read and written only under lock.
     */
    public SessionState sessionState;

    public AdSignalCollector(SignalConfig config, SignalGatherer collector, SignalProvider provider, EventLogger logger, MetricsRecorder metricsRecorder, CollectorSettings settings, ExecutorService executorService) {
        this.config = config;
        this.collector = collector;
        this.provider = provider;
        this.executor = executorService;
        this.logger = logger;
        this.metricsRecorder = metricsRecorder;
        this.version = settings.getVersion();
        this.aiTimeoutMillis = settings.getAiTimeoutMillis();
        this.gsTimeoutMillis = settings.getGsTimeoutMillis();
        this.enabled = settings.isEnabled();
        this.manualMode = settings.isManualMode();
        this.usesWrappedExecutor = settings.usesWrappedExecutor();
        if (this.usesWrappedExecutor) {
            this.callbackExecutor = new WrappedExecutor(executorService);
        } else {
            this.callbackExecutor = executorService;
        }
    }

    @Override
    public final String getSessionId() {
        synchronized (this.lock) {
            if (this.sessionState == null) {
                // Placeholder id returned before any session exists.
                return "3.960507516.-1";
            }
            return (String) this.sessionState.id;
        }
    }

    @Override
    public final PendingResult prepareContextAsync(Context context) {
        return PermissionUtils.submit(new ContextCallable(this, context, (byte) 16), this.executor);
    }

    @Override
    public final PendingResult prepareViewAsync(Context context, View view, Activity activity) {
        return PermissionUtils.submit(new ContextTask(this, context, view, activity, (byte) 5), this.executor);
    }

    @Override
    public final PendingResult prepareClickAsync(Context context, String str, View view) {
        // Unlike context and view preparation, click preparation runs on callbackExecutor.
        return PermissionUtils.submit(new ContextTask(this, context, str, view, (byte) 6), this.callbackExecutor);
    }

    @Override
    public final void onTouchEvent(MotionEvent motionEvent) {
        if (this.usesWrappedExecutor) {
            if (motionEvent != null) {
                // The event is copied with MotionEvent.obtain because the framework may recycle
                // the original before the queued task runs. A null event stays null and is still
                // queued.
                motionEvent = MotionEvent.obtain(motionEvent);
            }
            this.callbackExecutor.execute(new EventRunnable(this, motionEvent, (byte) 8));
            return;
        }
        sendEvent(motionEvent);
    }

    /**
     * Passes the event to the session handler as an optional map under "evt". Without a session,
     * it records event 20105 instead. Both session exception types are recorded under 20104 and
     * not rethrown.
     */
    public final void sendEvent(MotionEvent motionEvent) {
        try {
            synchronized (this.lock) {
                if (this.sessionState != null) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("evt", motionEvent);
                    SessionState sessionState = this.sessionState;
                    ((SessionHandler) sessionState.handler).invoke(sessionState.eventArgument, Optional.of(hashMap));
                } else {
                    this.metricsRecorder.recordEvent(20105);
                }
            }
        } catch (SessionCallException e) {
            this.metricsRecorder.recordError(20104, e);
        } catch (SessionStateException e) {
            this.metricsRecorder.recordError(20104, e);
        }
    }

    @Override
    public final ChainedResult collectSignalsAsync() {
        // In manual mode, the provider's async fetch is only transformed on the direct executor.
        // Otherwise, the sync fetch result is wrapped and any failure is replaced through the
        // EMPTY_RESULT fallback. ResultFunction 0 then runs asynchronously on executor, and any
        // failure of that chain is handled by ResultFunction 1 on the direct executor.
        if (this.manualMode) {
            return PermissionUtils.transform(this.provider.fetchAsync(), new ResultTransform(this, (byte) 1), DirectExecutor.INSTANCE);
        }
        return PermissionUtils.catching(PermissionUtils.transformAsync(PermissionUtils.catchingAsync(ChainedResult.from(this.provider.fetch()), Throwable.class, FallbackFunctions.EMPTY_RESULT, this.executor), new ResultFunction(this, (byte) 0), this.executor), Throwable.class, new ResultFunction(this, (byte) 1), DirectExecutor.INSTANCE);
    }

    @Override
    public final int getSignalType() {
        return 4;
    }

    /**
     * Creates the session under lock and times it under 20102. Either session exception is
     * reported to the timer and rethrown wrapped in a SignalException; other throwables are
     * rethrown as they are. The timer is stopped in every case.
     */
    public final void initSession(SessionHandler handler, byte[] data, boolean flag) {
        MetricTimer timer = this.metricsRecorder.startTimer(20102);
        try {
            timer.start();
            synchronized (this.lock) {
                this.sessionState = SessionState.create(handler, data, flag);
            }
        } catch (SessionCallException e) {
            timer.fail(e);
            throw new SignalException("r: 2", e, (byte) 14);
        } catch (SessionStateException e) {
            timer.fail(e);
            throw new SignalException("r: 2", e, (byte) 14);
        } catch (Throwable th) {
            timer.fail(th);
            throw th;
        } finally {
            timer.stop();
        }
    }

    /**
     * Always writes "v", "int" and "gv", and writes "att", "attts" and "attkid" only when found.
     * Integrity defaults to "E" and the version code to -1. The values under "gs" and "ai" must be
     * TimedFuture or null, because these casts sit outside any catch.
     */
    public final void collectSignals(HashMap hashMap) {
        hashMap.put("v", this.version);
        Future gsFuture = (TimedFuture) hashMap.get("gs");
        Future aiFuture = (TimedFuture) hashMap.get("ai");
        Long attestationTimestamp = null;
        String integrityToken = "E";
        long versionCode = -1;
        String attestationToken = null;
        String keyId = null;
        if (gsFuture != null) {
            MetricTimer timer = this.metricsRecorder.startTimer(20107);
            try {
                timer.start();
                // Waits at most gsTimeoutMillis. A timeout records 20111 and leaves the defaults
                // in place.
                SignalResult result = (SignalResult) gsFuture.get(this.gsTimeoutMillis, TimeUnit.MILLISECONDS);
                if (result != null) {
                    if (result.hasAttestation()) {
                        Attestation attestation = result.getAttestation();
                        if (attestation.hasToken()) {
                            ByteBlock token = attestation.getToken();
                            if (token.size() == 0) {
                                attestationToken = "";
                            } else {
                                attestationToken = token.asString();
                            }
                        }
                        if (attestation.hasTimestamp()) {
                            attestationTimestamp = attestation.getTimestamp();
                        }
                        if (attestation.hasKeyId()) {
                            keyId = attestation.getKeyId();
                        }
                    }
                    // Only integrity tokens longer than one character replace the "E" default, so
                    // a one-character value keeps "E".
                    if (result.getIntegrityToken().length() > 1) {
                        integrityToken = result.getIntegrityToken();
                    }
                    if (result.hasVersionCode()) {
                        versionCode = result.getVersionCode();
                    }
                }
            } catch (InterruptedException unused) {
                // The interrupt flag is restored so callers can still see it, and collection
                // continues with the defaults.
                Thread.currentThread().interrupt();
            } catch (TimeoutException unused2) {
                this.metricsRecorder.recordEvent(20111);
            } catch (ClassCastException e) {
                timer.fail(e);
            } catch (ExecutionException e2) {
                Throwable cause = e2.getCause();
                timer.fail(cause != null ? cause : e2);
            } catch (Throwable th) {
                // Unexpected throwables stop the timer and propagate; the handled cases fall
                // through to the stop below.
                timer.stop();
                throw th;
            }
            timer.stop();
        }
        // The ai future is consulted only when gs gave no integrity token, so a gs token always
        // takes precedence.
        if (integrityToken.equals("E") && aiFuture != null) {
            MetricTimer timer = this.metricsRecorder.startTimer(20108);
            try {
                timer.start();
                String aiToken = (String) aiFuture.get(this.aiTimeoutMillis, TimeUnit.MILLISECONDS);
                // A null or empty ai token keeps "E".
                if (!TextUtil.isNullOrEmpty(aiToken)) {
                    integrityToken = aiToken;
                }
            } catch (InterruptedException unused3) {
                Thread.currentThread().interrupt();
            } catch (TimeoutException unused4) {
                this.metricsRecorder.recordEvent(20112);
            } catch (ClassCastException e3) {
                timer.fail(e3);
            } catch (ExecutionException e4) {
                Throwable cause2 = e4.getCause();
                if (cause2 == null) {
                    cause2 = e4;
                }
                timer.fail(cause2);
            } catch (Throwable th2) {
                timer.stop();
                throw th2;
            }
            timer.stop();
        }
        hashMap.put("int", integrityToken);
        if (attestationToken != null) {
            hashMap.put("att", attestationToken);
        }
        if (attestationTimestamp != null) {
            hashMap.put("attts", attestationTimestamp);
        }
        if (keyId != null) {
            hashMap.put("attkid", keyId);
        }
        hashMap.put("gv", Long.valueOf(versionCode));
    }

    public final String encodeRequest(HashMap hashMap) throws SessionStateException, SessionCallException {
        MetricTimer timer = this.metricsRecorder.startTimer(20110);
        try {
            timer.start();
            synchronized (this.lock) {
                // Without a session, 20109 is recorded and an empty string is returned instead of
                // throwing.
                if (this.sessionState == null) {
                    this.metricsRecorder.recordEvent(20109);
                    return "";
                }
                SessionState sessionState2 = this.sessionState;
                // The handler turns the map into bytes using the session's encode argument.
                byte[] payload = (byte[]) ((SessionHandler) sessionState2.handler).invoke(sessionState2.encodeArgument, Optional.of(hashMap));
                ByteEncoding encoding = ByteEncoding.DEFAULT;
                // Encode without padding characters
                if (encoding.paddingChar != null) {
                    EncodingAlphabet alphabet = encoding.alphabet;
                    encoding = new AlphabetEncoding(alphabet, null);
                }
                return encoding.encode(payload.length, payload);
            }
        } catch (Throwable th) {
            timer.fail(th);
            throw th;
        } finally {
            timer.stop();
        }
    }
}
