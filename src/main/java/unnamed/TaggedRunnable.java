package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TaggedRunnable implements Runnable {
    public final byte kind;
    public final TcpClient client;
    public InputStream input;


    // Reads framed commands from the stream until the session stops or the stream ends.
    private void readCommands() {
        InputStream input = this.input;
        TcpClient session = this.client;
        try {
            byte[] header = new byte[8];
            byte[] payload = new byte[32];
            boolean finished = false;
            while (session.running.get()) {
                Arrays.fill(header, (byte) 0);
                // A header split over several reads is read whole, so the framing stays in step.
                boolean headerRead = TcpClient.readFully(input, header, 8);
                if (headerRead && ByteReader.readInt(0, header) == TcpClient.MAGIC) {
                    int command = ByteReader.readInt(4, header);
                    Arrays.fill(payload, (byte) 0);
                    switch (command) {
                        case 18:
                            session.handleSetup(input, payload);
                            break;
                        case 21:
                            if (session.link != null && session.running.get()) {
                                CameraStreamer streamer = session.link.streamer;
                                if (streamer.isRunning.get()) {
                                    CameraController camera = streamer.cameraSession;
                                    if (camera != null) {
                                        int raised = camera.getZoom() + 2;
                                        PreviewTarget output = camera.parameters;
                                        if (output != null) {
                                            output.setZoom(raised, 2);
                                        }
                                    }
                                }
                            }
                            break;
                        case 22:
                            if (session.link != null && session.running.get()) {
                                CameraStreamer streamer = session.link.streamer;
                                if (streamer.isRunning.get()) {
                                    CameraController camera = streamer.cameraSession;
                                    if (camera != null) {
                                        int lowered = Math.max(camera.getZoom() - 2, 0);
                                        PreviewTarget output = camera.parameters;
                                        if (output != null) {
                                            output.setZoom(lowered, 2);
                                        }
                                    }
                                }
                            }
                            break;
                        case 23:
                            session.handleTransfer(input, payload);
                            break;
                        case 24:
                            session.stopHandled.set(true);
                            if (session.link != null && session.running.get()) {
                                try {
                                    AppController state = AppController.instance;
                                    state.setActive(false);
                                    state.suspended = true;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 25:
                            session.stopHandled.set(true);
                            if (session.link != null && session.running.get()) {
                                try {
                                    AppController.instance.setActive(false);
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 26:
                            AppController.instance.shutdown = true;
                            session.stopHandled.set(true);
                            finished = true;
                            break;
                        case 32:
                            if (TcpClient.readFully(input, payload, 4)) {
                                int trial = ByteReader.readInt(0, payload);
                                AppController state = AppController.instance;
                                AtomicInteger trialLevel = state.tel;
                                try {
                                    SharedPreferences preferences = state.prefs;
                                    if (preferences != null) {
                                        SharedPreferences.Editor editor = preferences.edit();
                                        if (trial > 0) {
                                            editor.putBoolean("pre_rate", true);
                                        }
                                        if (trial > trialLevel.get()) {
                                            trialLevel.set(trial);
                                            editor.putInt("pre_trial", trialLevel.get());
                                        }
                                        editor.apply();
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 33:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                session.link.streamer.frameCounter.set(value);
                            }
                            break;
                        case 34:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                session.link.streamer.captureHandler.obtainMessage(52, Byte.valueOf(value)).sendToTarget();
                            }
                            break;
                        case 35:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                CameraStreamer streamer = session.link.streamer;
                                streamer.captureHandler.obtainMessage(16, Boolean.valueOf(value == 1)).sendToTarget();
                            }
                            break;
                        case 36:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                CameraStreamer streamer = session.link.streamer;
                                streamer.captureHandler.obtainMessage(17, Boolean.valueOf(value == 1)).sendToTarget();
                            }
                            break;
                        case 37:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                CameraStreamer streamer = session.link.streamer;
                                if (streamer.isRunning.get()) {
                                    CameraController camera = streamer.cameraSession;
                                    if (camera != null) {
                                        PreviewTarget output = camera.parameters;
                                        // Toggle the torch.
                                        int toggled = (output != null ? output.flashState.get() : 0) != 0 ? 0 : 1;
                                        PreviewTarget current = streamer.cameraSession.parameters;
                                        if (current != null) {
                                            current.setTorch(toggled);
                                        }
                                    }
                                }
                            }
                            break;
                        case 38:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                session.link.streamer.captureHandler.obtainMessage(18, Integer.valueOf(value)).sendToTarget();
                            }
                            break;
                        case 39:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                session.link.streamer.captureHandler.obtainMessage(53, Byte.valueOf(value)).sendToTarget();
                            }
                            break;
                        case 40:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                CameraStreamer streamer = session.link.streamer;
                                streamer.desktopRecording = value == 1;
                                streamer.captureHandler.obtainMessage(54, Byte.valueOf(value)).sendToTarget();
                            }
                            break;
                        case 41:
                            if (TcpClient.readFully(input, payload, 4) && session.link != null && session.running.get()) {
                                byte value = payload[0];
                                session.link.streamer.captureHandler.obtainMessage(61, Byte.valueOf(value)).sendToTarget();
                            }
                            break;
                        default:
                            break;
                    }
                }
                if (!headerRead || finished) {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }


    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 23:
                    readCommands();
                    return;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }


    public TaggedRunnable(InputStream input, TcpClient client, byte kind) {
        this.kind = kind;
        this.input = input;
        this.client = client;
    }


    // Rethrows any throwable from run() unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
