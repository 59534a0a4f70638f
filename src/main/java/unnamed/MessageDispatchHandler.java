/*
 * Runs on the looper passed in and, for kind 0, turns Message codes into actions on a
 * CameraStreamer target: opening and closing the camera, choosing a capture device, changing
 * encoder flip, rotation and overlay state, and passing remote-control events to the streamer's
 * listener. That listener, a MessageHandlerTask, is stored on the streamer by codes 128 or 4 and
 * read by most later codes, which do nothing while it is null. For listener kind 0 the work is
 * posted to the MainActivity UI thread; for other kinds it is applied to the
 * CameraStreamer.instance singleton or to the MediaService. Shared state lives in the streamer
 * (isRunning, listener, stateLock, handlerReady) and in AppController.instance. Every exception
 * raised while handling a kind 0 message is swallowed.
 */
package unnamed;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.preference.PreferenceGroup;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.MediaService;

import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One handler class for three targets, picked by the constructor byte kind: 0
 * drives a CameraStreamer, 1 a ViewHolderHost, any other value a CodecWorker. The target is cast
 * on every message, so it must match the byte.
 */
public final class MessageDispatchHandler extends Handler {

    /**
     * Object each message acts on; the kind 0 branch casts it to CameraStreamer for every code
     * except 133 and 134, so a target of another type makes that message end in a
     * ClassCastException that the final catch absorbs.
     */
    public final Object target;
    /**
     * Selects the branch of handleMessage; only 0 has one here, so with any other value
     * handleMessage returns without acting.
     */
    public final byte kind;

    /**
     * super(looper) binds the handler to that looper, so every handleMessage call for this object
     * runs on the looper's thread, one message at a time.
     */
    public MessageDispatchHandler(Object target, Looper looper, byte kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    /**
     * The kind 0 branch checks codes in bands: 32 and 33, then 128 to 134, then 1 to 7, then 16 to
     * 22, then 48 to 61; each inner switch is reached only through the default of the one around
     * it, and a code matching none returns without effect.
     */
    @Override
    public final void handleMessage(Message message) {
        // Declared up front because code 129 assigns it inside its if condition.
        MessageHandlerTask messageHandlerTask;
        switch (this.kind) {
            case 0:
                try {
                    int i = message.what;
                    // Code 32: obj must be a Context; when openCamera reports failure, the
                    // listener, if set, is told the stream is not running, while success needs no
                    // call here.
                    if (i == 32) {
                        CameraStreamer cameraStreamer = (CameraStreamer) this.target;
                        if (!cameraStreamer.openCamera((Context) message.obj)) {
                            MessageHandlerTask messageHandlerTask2 = cameraStreamer.listener;
                            if (messageHandlerTask2 != null) {
                                messageHandlerTask2.onRunningChanged(false);
                            }
                            return;
                        }
                        return;
                    } else if (i == 33) {
                        // Code 33: errors from closeCamera are dropped so the ready flag is still
                        // set and any thread waiting on stateLock is still woken; without the
                        // notify such a waiter would keep blocking.
                        CameraStreamer cameraStreamer2 = (CameraStreamer) this.target;
                        try {
                            cameraStreamer2.closeCamera();
                        } catch (Exception ignored) {
                        }
                        // The flag is written and notify called while holding the same monitor a
                        // waiter must hold, so the waiter sees handlerReady as true when it
                        // resumes.
                        synchronized (cameraStreamer2.stateLock) {
                            cameraStreamer2.handlerReady = true;
                            cameraStreamer2.stateLock.notify();
                            return;
                        }
                    } else {
                        switch (i) {
                            case 128:
                                // Code 128: installs the listener from obj and reports state at
                                // once: true when the stream is already running, otherwise
                                // AppController.instance.resume() is called instead of reporting
                                // false.
                                CameraStreamer cameraStreamer3 = (CameraStreamer) this.target;
                                cameraStreamer3.listener = (MessageHandlerTask) message.obj;
                                if (cameraStreamer3.isRunning.get()) {
                                    cameraStreamer3.listener.onRunningChanged(true);
                                    return;
                                } else {
                                    AppController.instance.resume();
                                    return;
                                }
                            case 129:
                                // Code 129: ignored while already running. arg1 is the wanted
                                // device index, clamped to the last device: arg1 5 with 3 devices
                                // gives min(5, 2) = 2; with no devices the result is -1 and
                                // nothing opens.
                                CameraStreamer cameraStreamer4 = (CameraStreamer) this.target;
                                if (cameraStreamer4.isRunning.get()) {
                                    return;
                                }
                                Context context = (Context) message.obj;
                                int i2 = message.arg1;
                                AppController companion = AppController.instance;
                                int min = Math.min(i2, companion.getDeviceCount() - 1);
                                // The camera opens only after selectDevice accepts the clamped
                                // index; a rejected index ends the message quietly.
                                if (min < 0 || !companion.selectDevice(min)) {
                                    return;
                                }
                                // Only failure is reported; on success this code makes no listener
                                // call.
                                if (!cameraStreamer4.openCamera(context) && (messageHandlerTask = cameraStreamer4.listener) != null) {
                                    messageHandlerTask.onRunningChanged(false);
                                    return;
                                }
                                return;
                            case 130:
                                ((CameraStreamer) this.target).handleSelectDevice(message);
                                return;
                            case 131:
                                ((CameraStreamer) this.target).handleSelectFromList(message);
                                return;
                            case 132:
                                // Code 132: obj is a Boolean and false stops the stream:
                                // preferences are saved first with errors ignored so the camera
                                // still closes, then the listener, if set, gets onStopped. True
                                // leaves everything as it is. Code 48 repeats this stop path for
                                // false.
                                CameraStreamer cameraStreamer5 = (CameraStreamer) this.target;
                                if (!((Boolean) message.obj).booleanValue()) {
                                    try {
                                        cameraStreamer5.savePreferences();
                                    } catch (Exception ignored2) {
                                    }
                                    cameraStreamer5.closeCamera();
                                    MessageHandlerTask messageHandlerTask3 = cameraStreamer5.listener;
                                    if (messageHandlerTask3 != null) {
                                        messageHandlerTask3.onStopped();
                                        return;
                                    }
                                    return;
                                }
                                return;
                            case 133:
                                // Codes 133 and 134 go to static methods, so they work without
                                // casting target.
                                CameraStreamer.handleActivationResult(message);
                                return;
                            case 134:
                                CameraStreamer.handleSerialCheck(message);
                                return;
                            default:
                                switch (i) {
                                    // Codes 1 to 7 hand the message, or nothing, straight to
                                    // streamer methods.
                                    case 1:
                                        ((CameraStreamer) this.target).onFrameAvailable();
                                        return;
                                    case 2:
                                        ((CameraStreamer) this.target).initCameraManager(message);
                                        return;
                                    case 3:
                                        ((CameraStreamer) this.target).releaseResources();
                                        return;
                                    case 4:
                                        ((CameraStreamer) this.target).listener = (MessageHandlerTask) message.obj;
                                        return;
                                    case 5:
                                        ((CameraStreamer) this.target).handleSurfaceChanged(message);
                                        return;
                                    case 6:
                                        ((CameraStreamer) this.target).handleSurfaceSize(message);
                                        return;
                                    case 7:
                                        ((CameraStreamer) this.target).handleFrameSize(message);
                                        return;
                                    default:
                                        switch (i) {
                                            case 16:
                                                ((CameraStreamer) this.target).handleMirrorChanged(message);
                                                return;
                                            case 17:
                                                // Code 17: acts only when the requested horizontal
                                                // flip differs from the encoder's; it then updates
                                                // the encoder, the stream header and, if it differs
                                                // there too, AppController's shared settings, so all
                                                // three end up with the same value.
                                                CameraStreamer cameraStreamer6 = (CameraStreamer) this.target;
                                                boolean booleanValue = ((Boolean) message.obj).booleanValue();
                                                SurfaceVideoEncoder surfaceVideoEncoder = cameraStreamer6.encoder;
                                                if (surfaceVideoEncoder.flipHorizontal != booleanValue) {
                                                    surfaceVideoEncoder.flipHorizontal = booleanValue;
                                                    cameraStreamer6.streamHeader.setFlipHorizontal(booleanValue);
                                                    StreamSettings streamSettings = AppController.instance.settings;
                                                    if (streamSettings.flipHorizontal != booleanValue) {
                                                        streamSettings.flipHorizontal = booleanValue;
                                                        return;
                                                    }
                                                    return;
                                                }
                                                return;
                                            case 18:
                                                ((CameraStreamer) this.target).handleRotation(message);
                                                return;
                                            case 19:
                                                // Code 19: only when a text overlay exists. Index 3
                                                // of both color arrays is set to 1.0, the vertices
                                                // are rebuilt from overlayPositionA's x, y and size,
                                                // and the overlay restarts at mode 1, frame 0.
                                                CameraStreamer cameraStreamer7 = (CameraStreamer) this.target;
                                                OutlineRenderer outlineRenderer = cameraStreamer7.textOverlay;
                                                if (outlineRenderer != null) {
                                                    outlineRenderer.color[3] = 1.0f;
                                                    outlineRenderer.shadowColor[3] = 1.0f;
                                                    OverlayPosition overlayPosition = cameraStreamer7.overlayPositionA;
                                                    outlineRenderer.updateVertices(overlayPosition.x, overlayPosition.y, overlayPosition.size);
                                                    cameraStreamer7.overlayMode = 1;
                                                    cameraStreamer7.overlayFrame = 0;
                                                    return;
                                                }
                                                return;
                                            case 20:
                                                ((CameraStreamer) this.target).handleOverlayMode(message);
                                                return;
                                            case 21:
                                                // Code 21: stores the black-frame flag and resets
                                                // blankFrameCount to zero, so counting starts over
                                                // with the new setting.
                                                CameraStreamer cameraStreamer8 = (CameraStreamer) this.target;
                                                cameraStreamer8.isBlackFrame = ((Boolean) message.obj).booleanValue();
                                                cameraStreamer8.blankFrameCount = 0;
                                                return;
                                            case 22:
                                                // Code 22: the streamer and its encoder keep the
                                                // same flipMode; the writes are skipped when the
                                                // value is unchanged.
                                                CameraStreamer cameraStreamer9 = (CameraStreamer) this.target;
                                                int intValue = ((Integer) message.obj).intValue();
                                                if (cameraStreamer9.flipMode != intValue) {
                                                    cameraStreamer9.flipMode = intValue;
                                                    cameraStreamer9.encoder.flipMode = intValue;
                                                    return;
                                                }
                                                return;
                                            default:
                                                switch (i) {
                                                    case 48:
                                                        // Code 48: false runs the same stop path as 132.
                                                        // True starts a new ReaderThread on AppController's
                                                        // tcpClient and keeps the thread in
                                                        // tcpClient.readerThread.
                                                        CameraStreamer cameraStreamer10 = (CameraStreamer) this.target;
                                                        if (!((Boolean) message.obj).booleanValue()) {
                                                            try {
                                                                cameraStreamer10.savePreferences();
                                                            } catch (Exception ignored3) {
                                                            }
                                                            cameraStreamer10.closeCamera();
                                                            MessageHandlerTask messageHandlerTask4 = cameraStreamer10.listener;
                                                            if (messageHandlerTask4 != null) {
                                                                messageHandlerTask4.onStopped();
                                                                return;
                                                            }
                                                            return;
                                                        }
                                                        TcpClient tcpClient = AppController.instance.tcpClient;
                                                        // getClass() throws NullPointerException when
                                                        // tcpClient is null, and the outer catch then ends
                                                        // the message before any thread is created.
                                                        tcpClient.getClass();
                                                        Thread thread = new Thread(new ReaderThread(tcpClient, (byte) 0));
                                                        tcpClient.readerThread = thread;
                                                        thread.start();
                                                        return;
                                                    case 49:
                                                        // Code 49: obj is an Integer mapped to a mode: 2
                                                        // stays 2, 1 becomes 0, any other value becomes 1,
                                                        // so 0 gives 1. Listener kind 0 posts a
                                                        // ListenerIntTask tagged 4 to the MainActivity UI
                                                        // thread; any other kind calls setAutoModes.
                                                        CameraStreamer cameraStreamer11 = (CameraStreamer) this.target;
                                                        int intValue2 = ((Integer) message.obj).intValue();
                                                        MessageHandlerTask messageHandlerTask5 = cameraStreamer11.listener;
                                                        if (messageHandlerTask5 != null) {
                                                            int mode = intValue2 == 2 ? 2 : (intValue2 == 1 ? 0 : 1);
                                                            switch (messageHandlerTask5.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask5.owner).runOnUiThread(new ListenerIntTask(messageHandlerTask5, mode, (byte) 4));
                                                                    return;
                                                                default:
                                                                    // Uses the CameraStreamer.instance singleton, not
                                                                    // this handler's target, and changes it only while
                                                                    // it is running.
                                                                    CameraStreamer instance = CameraStreamer.instance;
                                                                    if (instance.isRunning.get()) {
                                                                        instance.setAutoModes(mode);
                                                                    }
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 50:
                                                        // Code 50: same mapping and dispatch as 49, with tag
                                                        // 2 for the UI task and setFocusMode otherwise.
                                                        CameraStreamer cameraStreamer12 = (CameraStreamer) this.target;
                                                        int intValue3 = ((Integer) message.obj).intValue();
                                                        MessageHandlerTask messageHandlerTask6 = cameraStreamer12.listener;
                                                        if (messageHandlerTask6 != null) {
                                                            int mode = intValue3 == 2 ? 2 : (intValue3 == 1 ? 0 : 1);
                                                            switch (messageHandlerTask6.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask6.owner).runOnUiThread(new ListenerIntTask(messageHandlerTask6, mode, (byte) 2));
                                                                    return;
                                                                default:
                                                                    CameraStreamer instance = CameraStreamer.instance;
                                                                    if (instance.isRunning.get()) {
                                                                        instance.setFocusMode(mode);
                                                                    }
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 51:
                                                        // Code 51: same mapping and dispatch again, with tag
                                                        // 0 for the UI task and setWhiteBalanceMode
                                                        // otherwise.
                                                        CameraStreamer cameraStreamer13 = (CameraStreamer) this.target;
                                                        int intValue4 = ((Integer) message.obj).intValue();
                                                        MessageHandlerTask messageHandlerTask7 = cameraStreamer13.listener;
                                                        if (messageHandlerTask7 != null) {
                                                            int mode = intValue4 == 2 ? 2 : (intValue4 == 1 ? 0 : 1);
                                                            switch (messageHandlerTask7.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask7.owner).runOnUiThread(new ListenerIntTask(messageHandlerTask7, mode, (byte) 0));
                                                                    return;
                                                                default:
                                                                    CameraStreamer instance = CameraStreamer.instance;
                                                                    if (instance.isRunning.get()) {
                                                                        instance.setWhiteBalanceMode(mode);
                                                                    }
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 52:
                                                        // Code 52: obj must be a non-null Byte; a null or
                                                        // another type ends the message through the outer
                                                        // catch before onRemoteEvent runs.
                                                        MessageHandlerTask messageHandlerTask8 = ((CameraStreamer) this.target).listener;
                                                        if (messageHandlerTask8 != null) {
                                                            ((Byte) message.obj).getClass();
                                                            messageHandlerTask8.onRemoteEvent();
                                                            return;
                                                        }
                                                        return;
                                                    case 53:
                                                        // Code 53: a byte of 1 becomes true and any other
                                                        // byte false; only listener kind 0 acts, posting a
                                                        // FlagTask tagged 0 to the UI thread.
                                                        MessageHandlerTask messageHandlerTask9 = ((CameraStreamer) this.target).listener;
                                                        if (messageHandlerTask9 != null) {
                                                            byte flag = ((Byte) message.obj).byteValue();
                                                            switch (messageHandlerTask9.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask9.owner).runOnUiThread(new FlagTask(messageHandlerTask9, flag == 1, (byte) 0));
                                                                    return;
                                                                default:
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 54:
                                                        // Code 54: obj must still be a non-null Byte; only
                                                        // listener kind 0 acts, posting a PreUpdateTask
                                                        // tagged 4 to its MainActivity.
                                                        MessageHandlerTask messageHandlerTask10 = ((CameraStreamer) this.target).listener;
                                                        if (messageHandlerTask10 != null) {
                                                            ((Byte) message.obj).getClass();
                                                            switch (messageHandlerTask10.kind) {
                                                                case 0:
                                                                    MainActivity mainActivity = (MainActivity) messageHandlerTask10.owner;
                                                                    mainActivity.runOnUiThread(new PreUpdateTask(mainActivity, (byte) 4));
                                                                    return;
                                                                default:
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 55:
                                                        // Code 55: forwards the point's x and y only when
                                                        // both the listener and the point are non-null.
                                                        CameraStreamer cameraStreamer14 = (CameraStreamer) this.target;
                                                        PointValue pointValue = (PointValue) message.obj;
                                                        MessageHandlerTask messageHandlerTask11 = cameraStreamer14.listener;
                                                        if (messageHandlerTask11 != null && pointValue != null) {
                                                            messageHandlerTask11.onPoint(pointValue.x, pointValue.y);
                                                            return;
                                                        }
                                                        return;
                                                    case 56:
                                                        // Code 56: the remote toggle reaches the listener
                                                        // only while the stream is stopped.
                                                        CameraStreamer cameraStreamer15 = (CameraStreamer) this.target;
                                                        boolean booleanValue2 = ((Boolean) message.obj).booleanValue();
                                                        if (cameraStreamer15.listener != null && !cameraStreamer15.isRunning.get()) {
                                                            cameraStreamer15.listener.onRemoteToggle(booleanValue2);
                                                            return;
                                                        }
                                                        return;
                                                    case 57:
                                                        // Code 57: kind 0 posts a MainActivityAction tagged
                                                        // 8; other kinds refresh the MediaService
                                                        // notification with null and false, but only while
                                                        // CameraStreamer.instance is not running.
                                                        MessageHandlerTask messageHandlerTask12 = ((CameraStreamer) this.target).listener;
                                                        if (messageHandlerTask12 != null) {
                                                            switch (messageHandlerTask12.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask12.owner).runOnUiThread(new MainActivityAction(messageHandlerTask12, (byte) 8));
                                                                    return;
                                                                default:
                                                                    if (!CameraStreamer.instance.isRunning.get()) {
                                                                        MediaService mediaService = (MediaService) messageHandlerTask12.owner;
                                                                        mediaService.updateNotification(null, false);
                                                                    }
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 58:
                                                        // Code 58: ignored while running. Kind 0 posts a
                                                        // MainActivityAction tagged 2 to the UI thread;
                                                        // other kinds make a Handler on the service's main
                                                        // looper and post a ServiceListenerTask tagged 2
                                                        // there.
                                                        CameraStreamer cameraStreamer16 = (CameraStreamer) this.target;
                                                        if (cameraStreamer16.isRunning.get()) {
                                                            return;
                                                        }
                                                        MessageHandlerTask messageHandlerTask13 = cameraStreamer16.listener;
                                                        if (messageHandlerTask13 != null) {
                                                            switch (messageHandlerTask13.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask13.owner).runOnUiThread(new MainActivityAction(messageHandlerTask13, (byte) 2));
                                                                    return;
                                                                default:
                                                                    new Handler(((MediaService) messageHandlerTask13.owner).getMainLooper()).post(new ServiceListenerTask(messageHandlerTask13, (byte) 2));
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    case 59:
                                                        // Code 59: a reconnect attempt, made only with a
                                                        // listener set, the stream stopped, a tcpClient
                                                        // present, reconnectEnabled true, a non-empty
                                                        // lastAddress and lastPort above 0.
                                                        CameraStreamer cameraStreamer17 = (CameraStreamer) this.target;
                                                        if (cameraStreamer17.listener == null || cameraStreamer17.isRunning.get()) {
                                                            return;
                                                        }
                                                        AppController companion2 = AppController.instance;
                                                        if (companion2.tcpClient == null || !companion2.reconnectEnabled.get() || TextUtils.isEmpty(companion2.lastAddress) || companion2.lastPort <= 0) {
                                                            return;
                                                        }
                                                        // The stored port and address are reused; the
                                                        // listener hears onConnected only when connectTo
                                                        // returns true.
                                                        if (companion2.connectTo(companion2.lastPort, null, companion2.lastAddress, true, true)) {
                                                            cameraStreamer17.listener.onConnected();
                                                        }
                                                        return;
                                                    case 60:
                                                        ((CameraStreamer) this.target).connectStream();
                                                        return;
                                                    case 61:
                                                        // Code 61: obj is a Byte here, not an Integer; the
                                                        // mapping is the same as 49 (2 to 2, 1 to 0, else
                                                        // 1), with tag 1 for the UI task and setExposureMode
                                                        // otherwise.
                                                        CameraStreamer cameraStreamer18 = (CameraStreamer) this.target;
                                                        byte byteValue = ((Byte) message.obj).byteValue();
                                                        MessageHandlerTask messageHandlerTask14 = cameraStreamer18.listener;
                                                        if (messageHandlerTask14 != null) {
                                                            int mode = byteValue == 2 ? 2 : (byteValue == 1 ? 0 : 1);
                                                            switch (messageHandlerTask14.kind) {
                                                                case 0:
                                                                    ((MainActivity) messageHandlerTask14.owner).runOnUiThread(new ListenerIntTask(messageHandlerTask14, mode, (byte) 1));
                                                                    return;
                                                                default:
                                                                    CameraStreamer instance = CameraStreamer.instance;
                                                                    if (instance.isRunning.get()) {
                                                                        instance.setExposureMode(mode);
                                                                    }
                                                                    return;
                                                            }
                                                        }
                                                        return;
                                                    default:
                                                        return;
                                                }
                                        }
                                }
                        }
                    }
                } catch (Exception ignored4) {
                    // Any exception in the kind 0 branch, such as a ClassCastException from a
                    // mismatched obj or target, is dropped and the message simply ends, so the
                    // looper keeps handling later messages.
                    return;
                }
        }
    }
}
