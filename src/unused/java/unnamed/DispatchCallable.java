/*
 * Runs one of several unrelated tasks on a target object, chosen by kind when call() is invoked,
 * and returns that task's result. The tasks include reading a stored JSON configuration, checking
 * for a previous crash, running an operation and reporting its outcome to a callback or listener,
 * handing out the next job scheduler id from a work database, and fetching crash-reporting
 * settings over HTTP. The target is cast to the type the chosen task expects, so a mismatched kind
 * and target fails with a ClassCastException. The object keeps no state beyond its two final
 * fields.
 */
package unnamed;

import android.util.Log;

import androidx.work.impl.WorkDatabase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.NavigableSet;
import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchCallable implements Callable {
    // Selects which task this callable runs on its target.
    public final byte kind;
    public final Object target;

    public DispatchCallable(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() throws IOException {
        switch (kind) {
            case 0:
                return ((ResultHolder) target).result;
            case 1:
                {
                    ConfigFileStorage storage = (ConfigFileStorage) target;
                    // Reading under the storage object's monitor keeps this read from overlapping
                    // other code synchronized on the same object.
                    synchronized (storage) {
                        FileInputStream stream = null;
                        try {
                            stream = storage.context.openFileInput(storage.fileName);
                            int available = stream.available();
                            byte[] bytes = new byte[available];
                            // available() sizes the buffer and a single read fills it before the
                            // bytes are decoded as UTF-8.
                            stream.read(bytes, 0, available);
                            String json = new String(bytes, "UTF-8");
                            return ConfigSnapshot.fromJson(new JSONObject(json));
                        } catch (JSONException | FileNotFoundException e) {
                            return null;
                        } finally {
                            if (stream != null) {
                                stream.close();
                            }
                        }
                    }
                }
            case 2:
                {
                    CrashReportController controller = ((CrashReportingCore) target).controller;
                    ThreadChecks.checkBackgroundThread();
                    FileMarker crashMarker = controller.crashMarker;
                    CrashFileStore fileStore = (CrashFileStore) crashMarker.fileStore;
                    String markerName = (String) crashMarker.markerName;
                    boolean crashed = true;
                    // Returns true when the crash marker file exists, deleting it so the next
                    // check does not report the same marker; without the marker, true only if an
                    // open session exists and the native component has crash data.
                    if (!fileStore.getCommonFile(markerName).exists()) {
                        NavigableSet sessionIds = ((ReportPersistence) controller.sessionRepository.persistence).getOpenSessionIds();
                        // The session id serves only as a presence test: an empty set gives null
                        // and so false.
                        String sessionId = !sessionIds.isEmpty() ? (String) sessionIds.first() : null;
                        if (sessionId == null || !controller.nativeComponent.hasNativeCrashData()) {
                            crashed = false;
                        }
                    } else {
                        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                            Log.v("FirebaseCrashlytics", "Found previous crash marker.", null);
                        }
                        ((CrashFileStore) crashMarker.fileStore).getCommonFile(markerName).delete();
                    }
                    return crashed;
                }
            case 3:
                ((CompletionTarget) target).complete(null);
                return null;
            case 4:
                {
                    SyncOperation operation = (SyncOperation) target;
                    OperationOutcome outcome;
                    try {
                        OperationResult result = operation.execute();
                        // The callback is read and invoked under the operation's monitor, so code
                        // synchronized on the same object cannot swap it between the null check
                        // and the call.
                        synchronized (operation) {
                            OperationCallback callback = operation.callback;
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                        outcome = new OperationOutcome(result);
                    } catch (OperationException e) {
                        synchronized (operation) {
                            OperationCallback callback = operation.callback;
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                        }
                        outcome = new OperationOutcome(e);
                    }
                    return outcome;
                }
            case 5:
                {
                    WorkDatabase workDatabase = (WorkDatabase) ((ConfigListener) target).database;
                    // The stored id is returned and the next one written back: stored 5 returns 5
                    // and stores 6, a missing value returns 0 and stores 1, and Integer.MAX_VALUE
                    // returns itself and stores 0.
                    Long storedId = workDatabase.preferenceDao().getLong("next_job_scheduler_id");
                    int currentId = storedId != null ? (int) storedId.longValue() : 0;
                    int nextId = currentId == Integer.MAX_VALUE ? 0 : currentId + 1;
                    PreferenceStore store = workDatabase.preferenceDao();
                    PreferenceEntry entry = new PreferenceEntry("next_job_scheduler_id", (long) nextId);
                    DatabaseCalls.performBlocking(store.database, false, true, new DatabaseTask(store, entry, (byte) 3));
                    int id = 0;
                    // The long is cut to int, so a stored value can read as negative; then 0 is
                    // returned and the value just written is overwritten with 1, as with -3, which
                    // first writes -2 and then 1.
                    if (currentId >= 0 && currentId <= Integer.MAX_VALUE) {
                        id = currentId;
                    } else {
                        PreferenceStore resetStore = workDatabase.preferenceDao();
                        PreferenceEntry resetEntry = new PreferenceEntry("next_job_scheduler_id", 1L);
                        DatabaseCalls.performBlocking(resetStore.database, false, true, new DatabaseTask(resetStore, resetEntry, (byte) 3));
                    }
                    return id;
                }
            case 6:
                // A new ReplyProxyWrapper is made on every call.
                return new ReplyProxyWrapper((JsReplyProxyBoundaryInterface) target);
            case 7:
                {
                    TrackedOperation operation = (TrackedOperation) target;
                    OperationOutcome outcome;
                    try {
                        OperationResult result = operation.execute();
                        outcome = new OperationOutcome(result);
                    } catch (OperationException e) {
                        outcome = new OperationOutcome(e);
                    } catch (Throwable e) {
                        // Unlike kind 4, any other throwable is also captured, wrapped in an
                        // OperationException with code 6, so a non-null listener is told of every
                        // outcome.
                        outcome = new OperationOutcome(new OperationException(6, null, e));
                    }
                    synchronized (operation) {
                        OutcomeListener listener = operation.listener;
                        // A non-null outcome value means success; otherwise the outcome's error
                        // goes to onFailure.
                        if (listener != null) {
                            OperationResult value = outcome.value;
                            if (value != null) {
                                listener.onSuccess(value);
                            } else {
                                listener.onFailure(outcome.error);
                            }
                        }
                    }
                    return outcome;
                }
            case 8:
                return ((ConfigProvider) target).get();
            case 9:
                {
                    ResumableOperation operation = (ResumableOperation) target;
                    OperationOutcome outcome;
                    try {
                        // Starts afresh when no resumeToken is held and resumes otherwise;
                        // failures are captured and reported as in kind 7.
                        OperationResult result = operation.resumeToken == null ? operation.start(false) : operation.resume(true);
                        outcome = new OperationOutcome(result);
                    } catch (OperationException e) {
                        outcome = new OperationOutcome(e);
                    } catch (Throwable e) {
                        outcome = new OperationOutcome(new OperationException(6, null, e));
                    }
                    synchronized (operation) {
                        OutcomeListener listener = operation.listener;
                        if (listener != null) {
                            OperationResult value = outcome.value;
                            if (value != null) {
                                listener.onSuccess(value);
                            } else {
                                listener.onFailure(outcome.error);
                            }
                        }
                    }
                    return outcome;
                }
            default:
                {
                    // The default kind fetches settings: the request carries query params built
                    // from the settings request plus fixed and request-derived headers, and the
                    // parsed response is returned.
                    SettingsFetchParams fetchParams = (SettingsFetchParams) ((SettingsTask) target).fetchParams;
                    AcknowledgeParams acknowledgeParams = (AcknowledgeParams) fetchParams.spiCall;
                    SettingsRequest settingsRequest = (SettingsRequest) fetchParams.request;
                    String url = acknowledgeParams.url;
                    ThreadChecks.checkBlockingThread();
                    Object settings = null;
                    try {
                        HashMap queryParams = AcknowledgeParams.buildQueryParams(settingsRequest);
                        ProductDetailsParamsBuilder httpRequest = new ProductDetailsParamsBuilder(url, queryParams);
                        httpRequest.header("User-Agent", "Crashlytics Android SDK/21.1.0");
                        httpRequest.header("X-CRASHLYTICS-DEVELOPER-TOKEN", "YOUR_CRASHLYTICS_DEVELOPER_TOKEN");
                        AcknowledgeParams.applyHeaders(httpRequest, settingsRequest);
                        String requestMessage = "Requesting settings from ".concat(url);
                        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                            Log.d("FirebaseCrashlytics", requestMessage, null);
                        }
                        String paramsMessage = "Settings query params were: " + queryParams;
                        if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                            Log.v("FirebaseCrashlytics", paramsMessage, null);
                        }
                        settings = acknowledgeParams.parseResponse(httpRequest.execute());
                    } catch (IOException e) {
                        Log.e("FirebaseCrashlytics", "Settings request failed.", e);
                    }
                    return settings;
                }
        }
    }
}
