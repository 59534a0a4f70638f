/*
 * Runs one of several unrelated tasks on a target object, chosen by the kind byte fixed at
 * construction: re-applying a camera controller's requested settings, accepting socket connections
 * in a loop, showing a blocking dialog on a pay activity, or scanning a range of ports for
 * devices. The target is cast according to kind, so a mismatched pair throws ClassCastException
 * when run. The port scan works with other threads through the device list's lock and state field,
 * its synchronized devices list, and its probe and wait calls.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.mirino.ivcam.PayActivity;
import com.mirino.ivcam.R;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; only 3, 18, 19 and 28 do anything, and any other value returns
     * without effect.
     */
    public final byte kind;
    public final Object target;

    public DispatchRunnable(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3: {
                CameraController cameraController = (CameraController) this.target;
                // The requested fields are read when run executes, not when the runnable is built,
                // so apply gets the values stored last.
                cameraController.apply(cameraController.requestedAeMode, cameraController.requestedAfMode, cameraController.requestedAwbMode, cameraController.requestedExposureTime, cameraController.requestedIso, cameraController.requestedEvComp, cameraController.requestedFocus, cameraController.requestedTemperature, cameraController.requestedZoom);
                break;
            }
            case 18: {
                SocketAcceptor socketAcceptor = (SocketAcceptor) this.target;
                // Keeps accepting until running turns false. The flag is checked only between
                // accept calls, so a blocked accept must return or throw before the loop can end.
                // Accept failures are swallowed and the loop tries again.
                while (socketAcceptor.running) {
                    try {
                        // Each accepted socket overwrites clientSocket, so only the newest
                        // connection stays referenced here.
                        socketAcceptor.clientSocket = socketAcceptor.serverSocket.accept();
                        DiscoveryManager discovery = socketAcceptor.discovery;
                        if (discovery != null) {
                            ConfigListener configListener = discovery.owner.listener;
                            if (configListener != null) {
                                // Message 60 goes to the capture handler once per accepted
                                // connection, and is skipped when no discovery manager or listener
                                // is attached.
                                configListener.streamer.captureHandler.obtainMessage(60).sendToTarget();
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
                break;
            }
            case 19: {
                PayActivity activity = (PayActivity) this.target;
                // A dialog cannot be shown on a finishing or destroyed activity, so in that case
                // the dialog is skipped.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.google_play_bad);
                    builder.setPositiveButton(R.string.ok, new DialogClickListener(activity, (byte) 1));
                    // The user cannot dismiss the dialog except with OK, whose click goes to a
                    // DialogClickListener of kind 1.
                    builder.setCancelable(false);
                    builder.create().show();
                }
                break;
            }
            case 28:
                pollLoop();
                break;
        }
    }


    /**
     * Probes one port per loop iteration and keeps foundMask in step with the ports that answer.
     * Devices whose port stops answering are removed, and the listener is told when the device
     * count changes. It returns when state becomes 1, when shouldStop or waitForNextScan returns
     * true, or on any exception in the loop.
     */
    private final void pollLoop() {
        try {
            DeviceList deviceList = (DeviceList) this.target;
            deviceList.commandBuffer[0] = (byte) TcpClient.MAGIC;
            int foundMask;
            int index;
            boolean reported;
            int lastSize;
            boolean idleNotified;
            // foundMask is seeded from devices already known, one bit per port: a device on
            // FIRST_USB_PORT + 4 gives 4 / 2 = 2, so bit value 4 is set.
            synchronized (deviceList.devices) {
                foundMask = 0;
                for (DeviceInfo deviceInfo : deviceList.devices) {
                    foundMask |= 1 << (deviceInfo.port - DeviceList.FIRST_USB_PORT) / 2;
                }
                index = 0;
                reported = false;
                lastSize = 0;
                idleNotified = false;
            }
            while (true) {
                int state;
                try {
                    synchronized (deviceList.lock) {
                        // State 4 makes the scan wait up to five seconds on the lock; a notify on
                        // the lock wakes it early.
                        if (deviceList.state == 4) {
                            deviceList.lock.wait(5000L);
                        }
                        state = deviceList.state;
                        // Any state other than 1 and 2 is consumed by resetting it to 2, so the
                        // one-time action for 3 or 4 below runs once per request.
                        if (state != 1 && state != 2) {
                            deviceList.state = 2;
                        }
                    }
                } catch (Exception e) {
                    // An interrupt while waiting, or any other failure here, is treated like state
                    // 1 and ends the scan.
                    state = 1;
                }
                if (state == 1) {
                    return;
                }
                try {
                    // State 3 clears all devices and notifies the listener if there were any. It
                    // then restarts from the first port with an empty mask and nothing reported
                    // yet.
                    if (state == 3) {
                        if (deviceList.devices.size() > 0) {
                            deviceList.reset(0);
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        }
                        index = 0;
                        reported = false;
                        foundMask = 0;
                    } else if (state == 4) {
                        index = 0;
                    }
                    // Each pass probes one port: 6149, 6151, 6153, ...
                    int bit = 1 << index;
                    int port = (index << 1) + DeviceList.FIRST_USB_PORT;
                    if (deviceList.probe(port)) {
                        foundMask |= bit;
                    } else if ((foundMask & bit) != 0) {
                        foundMask &= ~bit;
                        synchronized (deviceList.devices) {
                            int size = deviceList.devices.size();
                            for (int i = 0; i < size; i++) {
                                if (deviceList.devices.get(i).port == port) {
                                    deviceList.devices.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (deviceList.shouldStop()) {
                        return;
                    }
                    // index returns to 0 only on state 3 or 4. Until it reaches 8, and once the
                    // first report is done, the listener is notified only when the device count
                    // differs from the last check.
                    if (++index < 8) {
                        if (reported) {
                            int size = deviceList.devices.size();
                            if (size != lastSize) {
                                ((ConfigListener) deviceList.listener).notifyChanged(true);
                            }
                            lastSize = size;
                        }
                        continue;
                    }
                    // After a full pass that has already been reported, the listener is notified
                    // only on a size change, for example lastSize 1 and now 2.
                    if (reported) {
                        int size = deviceList.devices.size();
                        if (size != lastSize) {
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        }
                        lastSize = size;
                    } else {
                        // On the first full pass, found devices are reported at once. If there are
                        // none, message 58 is posted instead, at most once per call of this
                        // method.
                        lastSize = deviceList.devices.size();
                        if (lastSize > 0) {
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        } else if (!idleNotified) {
                            ConfigListener configListener = (ConfigListener) deviceList.listener;
                            try {
                                configListener.streamer.captureHandler.obtainMessage(58).sendToTarget();
                            } catch (Exception unused) {
                            }
                            idleNotified = true;
                        }
                        reported = true;
                    }
                    if (deviceList.waitForNextScan()) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        } catch (Throwable th) {
            // Throwables from outside the inner try, such as a failed cast of target, propagate
            // unchanged through rethrowUnchecked.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // Because T is erased, the cast does nothing at run time and th itself is thrown, checked
        // or not. The RuntimeException return type only lets callers write throw.
        throw (T) th;
    }
}
