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
                cameraController.apply(cameraController.requestedAeMode, cameraController.requestedAfMode, cameraController.requestedAwbMode, cameraController.requestedExposureTime, cameraController.requestedIso, cameraController.requestedEvComp, cameraController.requestedFocus, cameraController.requestedTemperature, cameraController.requestedZoom);
                break;
            }
            case 18: {
                SocketAcceptor socketAcceptor = (SocketAcceptor) this.target;
                while (socketAcceptor.running) {
                    try {
                        socketAcceptor.clientSocket = socketAcceptor.serverSocket.accept();
                        DiscoveryManager componentHolder = socketAcceptor.callbackHolder;
                        if (componentHolder != null) {
                            ConfigListener configListener = ((AppController) componentHolder.owner).listener;
                            if (configListener != null) {
                                ((CameraStreamer) configListener.streamer).captureHandler.obtainMessage(60).sendToTarget();
                            }
                        }
                    } catch (Exception unused) {
                    }
                }
                break;
            }
            case 19: {
                Activity activity2 = (PayActivity) this.target;
                int flags = PayActivity.NO_FLAGS;
                if (!activity2.isFinishing() && !activity2.isDestroyed()) {
                    AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(activity2);
                    materialAlertDialogBuilder.setMessage(R.string.google_play_bad);
                    materialAlertDialogBuilder.setPositiveButton(R.string.ok, new DialogClickListener(activity2, (byte) 1));
                    materialAlertDialogBuilder.setCancelable(false);
                    materialAlertDialogBuilder.create().show();
                }
                break;
            }
            case 28:
                pollLoop();
                break;
        }
    }


    private final void pollLoop() {
        try {
            DeviceList deviceList = (DeviceList) this.target;
            ((byte[]) deviceList.commandBuffer)[0] = -120;
            int foundMask;
            int index;
            boolean reported;
            int lastSize;
            boolean idleNotified;
            synchronized ((List) deviceList.devices) {
                synchronized ((List) deviceList.devices) {
                    foundMask = 0;
                    for (DeviceInfo deviceInfo : (List<DeviceInfo>) deviceList.devices) {
                        foundMask |= 1 << (deviceInfo.port - 6149) / 2;
                    }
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
                        if (deviceList.state == 4) {
                            deviceList.lock.wait(5000L);
                        }
                        state = deviceList.state;
                        if (state != 1 && state != 2) {
                            deviceList.state = 2;
                        }
                    }
                } catch (Exception e) {
                    state = 1;
                }
                if (state == 1) {
                    return;
                }
                try {
                    if (state == 3) {
                        if (((List) deviceList.devices).size() > 0) {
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
                    int port = (index << 1) + 6149;
                    if (deviceList.probe(port)) {
                        foundMask |= bit;
                    } else if ((foundMask & bit) != 0) {
                        foundMask &= ~bit;
                        synchronized ((List) deviceList.devices) {
                            int size = ((List) deviceList.devices).size();
                            for (int i = 0; i < size; i++) {
                                if (((DeviceInfo) ((List) deviceList.devices).get(i)).port == port) {
                                    ((List) deviceList.devices).remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    if (deviceList.shouldStop()) {
                        return;
                    }
                    if (++index < 8) {
                        if (reported) {
                            int size = ((List) deviceList.devices).size();
                            if (size != lastSize) {
                                ((ConfigListener) deviceList.listener).notifyChanged(true);
                            }
                            lastSize = size;
                        }
                        continue;
                    }
                    if (reported) {
                        int size = ((List) deviceList.devices).size();
                        if (size != lastSize) {
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        }
                        lastSize = size;
                    } else {
                        lastSize = ((List) deviceList.devices).size();
                        if (lastSize > 0) {
                            ((ConfigListener) deviceList.listener).notifyChanged(true);
                        } else if (!idleNotified) {
                            ConfigListener configListener = (ConfigListener) deviceList.listener;
                            try {
                                ((CameraStreamer) configListener.streamer).captureHandler.obtainMessage(58).sendToTarget();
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
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
