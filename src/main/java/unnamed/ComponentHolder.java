/*
 * Connects camera session events and capture-setting changes to a shared status buffer and the UI.
 * Most setting methods reach the streamer through the controller's hanger and write one value into
 * its status buffer at a fixed offset while holding the buffer's lock. They then hand a small task
 * to the attached listener's activity. The session methods check the thread, then compare the
 * reporting session with the controller's current one under the controller lock, so stale sessions
 * are ignored. onDisconnected and onConnectFailed instead treat the target as the streamer: they
 * wake a waiter on its session lock and schedule follow-up work.
 */
package unnamed;

import android.animation.Animator;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.MediaService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ComponentHolder implements SessionCallbacks {
    /**
     * Untyped so one holder can serve either role. Each method casts it on every call, so the
     * object must be a CameraController for the setting and session methods and a CameraStreamer
     * for onDisconnected and onConnectFailed, or the cast throws ClassCastException.
     */
    public Object target;


    /**
     * Acts only when the closed session is the one the controller currently holds; a close from an
     * earlier session falls through without any effect.
     */
    public final void onSessionClosed(Session session, String reason) {
        ((CameraController) this.target).checkThread();
        // checkThread runs before the lock is taken, so it is not covered by lock.
        synchronized (((CameraController) this.target).lock) {
            CameraController controller = (CameraController) this.target;
            // Identity comparison, not equals: only the exact session object stored in parameters
            // counts as current.
            if (session == controller.parameters) {
                // The controller's callbacks are told of the disconnect before restart runs, and
                // both happen while the controller lock is held.
                controller.callbacks.onDisconnected();
                ((CameraController) this.target).restart();
                return;
            }
        }
    }

    /**
     * Each slot update writes the archive under its lock, then notifies the UI.
     * The UI task runs only for listener mode 0 and only while the activity is resumed.
     */
    public final void setExposureCompensation(int value, int extra) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        synchronized (archive.lock) {
            // Offset 44 holds the compensation value. Taking archive.lock keeps this write from
            // interleaving with any other code that reads or writes the buffer under the same
            // lock.
            archive.putValue(44, value);
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    // The owner is cast to MainActivity for kind 0; a listener of any other kind
                    // gets no UI task from this method.
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new ValueTask(listener, extra, value, (byte) 0));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores a scaled exposure time in the buffer, but tells the UI the unscaled value together
     * with the sensitivity.
     */
    public final void setExposureTime(long exposureNs, int sensitivity) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        // The exposure time is divided by 100000 before storing, so 250000000 ns becomes 2500; very
        // long exposures can overflow the int cast.
        int scaled = (int) (exposureNs / 100000L);
        synchronized (archive.lock) {
            archive.putValue(16, scaled);
        }
        // TimedValueTask receives exposureNs itself, not the scaled int written to offset 16.
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new TimedValueTask(listener, sensitivity, exposureNs));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flash is kept as a single bit in the buffer rather than as a full value slot.
     */
    public final void setFlash(int flag) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        // Any nonzero flag counts as on, so 3 and -1 both give 1.
        int enabled = flag != 0 ? 1 : 0;
        synchronized (archive.lock) {
            // The byte array is changed directly here instead of through putValue, so the lock is
            // held around the read-modify-write of byte 13.
            byte[] bytes = archive.data;
            if (enabled != 0) {
                // Only bit 0 of byte 13 changes; the other seven bits of that byte keep their
                // values in both branches.
                bytes[13] |= 1;
            } else {
                bytes[13] &= ~1;
            }
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new MainActivityAction(listener, (byte) 5));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same flow as the other value setters, with the focus position stored at offset 32.
     */
    public final void setFocusPosition(int value, int extra) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        synchronized (archive.lock) {
            archive.putValue(32, value);
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new ValueTask(listener, extra, value, (byte) 3));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes nothing to the status buffer; it only forwards the boolean to the UI as a FlagTask.
     */
    public final void notifyState(boolean state) {
        MessageHandlerTask listener = ((CameraController) target).hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new FlagTask(listener, state, (byte) 1));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sensitivity goes to offset 40 before the UI is told.
     */
    public final void setSensitivity(int value, int extra) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        synchronized (archive.lock) {
            archive.putValue(40, value);
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new ValueTask(listener, extra, value, (byte) 1));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets exposure, focus and white balance modes together. Mode 2 gives code 2, mode 0 gives
     * code 1, and any other mode gives code 0.
     */
    public final void setAllModes(int mode) {
        Hanger hanger = ((CameraController) this.target).hanger;
        CameraStreamer streamer = hanger.streamer;
        int code = 0;
        boolean auto;
        if (2 == mode) {
            auto = true;
        } else {
            auto = false;
        }
        // The three lock flags always match: all true for mode 2, all false otherwise.
        streamer.isWhiteBalanceLocked = auto;
        streamer.isFocusLocked = auto;
        streamer.isExposureLocked = auto;
        StatusBuffer archive = streamer.streamHeader;
        if (mode == 2) {
            code = 2;
        } else if (mode == 0) {
            code = 1;
        }
        byte codeByte = (byte) code;
        // Only the exposure slot gets bit 4 added when the code is nonzero. Mode 2 stores 2|4 = 6
        // at offset 20, mode 0 stores 1|4 = 5, and mode 1 stores 0.
        int flagged = codeByte != 0 ? codeByte | 4 : (int) codeByte;
        // Each of the four writes takes the lock on its own, so together they are not a single
        // atomic update of the buffer.
        synchronized (archive.lock) {
            archive.putValue(20, flagged);
        }
        synchronized (archive.lock) {
            archive.putValue(36, codeByte);
        }
        synchronized (archive.lock) {
            archive.putValue(28, codeByte);
        }
        synchronized (archive.lock) {
            // Byte 15 is set straight in the array to the same code, next to the three int slots.
            archive.data[15] = codeByte;
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new MainUiUpdater(listener, mode, (byte) 4));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void checkSession() {
        ((CameraController) this.target).checkThread();
        synchronized (((CameraController) this.target).lock) {
            CameraController controller = (CameraController) this.target;
            if (controller.parameters == null) {
                return;
            }
        }
    }

    /**
     * Temperature is stored at offset 24, and the UI then gets a ValueTask with type 4.
     */
    public final void setTemperature(int value, int extra) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        synchronized (archive.lock) {
            archive.putValue(24, value);
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new ValueTask(listener, value, extra, (byte) 4));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Zoom is stored at offset 48, and the UI then gets a ValueTask with type 2.
     */
    public final void setZoom(int value, int extra) {
        Hanger hanger = ((CameraController) target).hanger;
        StatusBuffer archive = hanger.streamer.streamHeader;
        synchronized (archive.lock) {
            archive.putValue(48, value);
        }
        MessageHandlerTask listener = hanger.streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new ValueTask(listener, value, extra, (byte) 2));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public final void onDisconnected() {
        // isWaiting is cleared before notify so that the woken thread sees false when it checks
        // the flag. notify wakes only one thread waiting on sessionLock.
        synchronized (((CameraStreamer) this.target).sessionLock) {
            CameraStreamer streamer = (CameraStreamer) this.target;
            streamer.isWaiting = false;
            streamer.sessionLock.notify();
        }
        MessageHandlerTask listener = ((CameraStreamer) this.target).listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    {
                        // For kind 0 the action is posted to the main looper after 1500 ms whether
                        // or not the activity is resumed, unlike the setting notifications.
                        new Handler(Looper.getMainLooper()).postDelayed(new MainActivityAction(listener, (byte) 4), 1500L);
                        break;
                    }
                default:
                    {
                        // For any other kind the listener's owner is taken to be the MediaService.
                        // The app is marked inactive at once, and a ServiceTask runs on the
                        // service's main looper after 1000 ms.
                        AppController.instance.setActive(false);
                        MediaService service = (MediaService) listener.owner;
                        new Handler(service.getMainLooper()).postDelayed(new ServiceTask(service, (byte) 1), 1000L);
                        break;
                    }
            }
        }
    }


    /**
     * Wakes the waiter the same way as onDisconnected, then reports failure to the capture thread
     * instead of the listener.
     */
    @Override
    public final void onConnectFailed() {
        synchronized (((CameraStreamer) this.target).sessionLock) {
            CameraStreamer streamer = (CameraStreamer) this.target;
            streamer.isWaiting = false;
            streamer.sessionLock.notify();
        }
        AppController.instance.setActive(false);
        Handler handler = ((CameraStreamer) this.target).captureHandler;
        // Sent at the front of the queue, so message 48 with FALSE is handled before any messages
        // already waiting on captureHandler.
        handler.sendMessageAtFrontOfQueue(handler.obtainMessage(48, Boolean.FALSE));
    }


    /**
     * Mode 1 stores 0, mode 2 stores 2|4 = 6, and any other mode, for example 0 or 3, stores 1|4 =
     * 5 at offset 20. Only mode 2 sets isExposureLocked.
     */
    public final void setAeMode(int mode) {
        CameraStreamer streamer = ((CameraController) this.target).hanger.streamer;
        int code = 0;
        boolean auto;
        if (2 == mode) {
            auto = true;
        } else {
            auto = false;
        }
        streamer.isExposureLocked = auto;
        StatusBuffer archive = streamer.streamHeader;
        if (mode != 1) {
            if (auto) {
                code = 2;
            } else {
                code = 1;
            }
        }
        if (code != 0) {
            code |= 4;
        }
        synchronized (archive.lock) {
            archive.putValue(20, code);
        }
        // commit is called after the synchronized block has ended, not while archive.lock is held.
        archive.commit();
        MessageHandlerTask listener = streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new MainUiUpdater(listener, mode, (byte) 1));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Same mode mapping as exposure, but without bit 4: mode 1 stores 0, mode 2 stores 2 and any
     * other mode stores 1 at offset 36, followed by a commit.
     */
    public final void setAfMode(int mode) {
        CameraStreamer streamer = ((CameraController) this.target).hanger.streamer;
        int code = 0;
        boolean auto;
        if (mode == 2) {
            auto = true;
        } else {
            auto = false;
        }
        streamer.isFocusLocked = auto;
        StatusBuffer archive = streamer.streamHeader;
        if (mode != 1) {
            code = auto ? 2 : 1;
        }
        synchronized (archive.lock) {
            archive.putValue(36, code);
        }
        archive.commit();
        MessageHandlerTask listener = streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new MainUiUpdater(listener, mode, (byte) 2));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * White balance follows the focus mapping (mode 1 gives 0, mode 2 gives 2, others give 1) and
     * writes to offset 28.
     */
    public final void setAwbMode(int mode) {
        CameraStreamer streamer = ((CameraController) this.target).hanger.streamer;
        int code = 0;
        boolean auto;
        if (mode == 2) {
            auto = true;
        } else {
            auto = false;
        }
        streamer.isWhiteBalanceLocked = auto;
        StatusBuffer archive = streamer.streamHeader;
        if (mode != 1) {
            code = auto ? 2 : 1;
        }
        synchronized (archive.lock) {
            archive.putValue(28, code);
        }
        MessageHandlerTask listener = streamer.listener;
        if (listener != null) {
            switch (listener.kind) {
                case 0:
                    if (((MainActivity) listener.owner).isResumed) {
                        ((MainActivity) listener.owner).runOnUiThread(new MainUiUpdater(listener, mode, (byte) 3));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void onSessionReady(Session session) {
        ((CameraController) this.target).checkThread();
        synchronized (((CameraController) this.target).lock) {
            CameraController controller = (CameraController) this.target;
            Session active = controller.parameters;
            if (session == active || active == null) {
                return;
            }
        }
    }

    /**
     * Packs the four values into one FrameSizeMessage so they arrive together as message 7. The
     * message is then handled on captureHandler's thread rather than on the caller's thread.
     */
    public final void sendFrameSize(int width, int height, int fps, int sensorOrientation) {
        Hanger hanger = ((CameraController) target).hanger;
        try {
            FrameSizeMessage values = new FrameSizeMessage();
            values.width = width;
            values.height = height;
            values.fps = fps;
            values.sensorOrientation = sensorOrientation;
            // obtainMessage ties the message to captureHandler, so sendToTarget puts it on that
            // handler's queue.
            hanger.streamer.captureHandler.obtainMessage(7, values).sendToTarget();
        } catch (Exception e) {
            // A failed hand-off to the streamer is ignored.
        }
    }

    /**
     * Mirrors onSessionClosed but reports onConnectFailed; errors from a session that is no longer
     * current are ignored.
     */
    public final void onSessionError(Session session) {
        ((CameraController) this.target).checkThread();
        synchronized (((CameraController) this.target).lock) {
            CameraController controller = (CameraController) this.target;
            if (session == controller.parameters) {
                controller.callbacks.onConnectFailed();
                ((CameraController) this.target).restart();
                return;
            }
        }
    }

    /**
     * No type check is done here; a mismatched target only fails when a method casts it.
     */
    public ComponentHolder(Object target) {
        this.target = target;
    }

}
