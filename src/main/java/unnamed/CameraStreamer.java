/*
 * Runs a phone camera as a network video source: it opens a camera, configures a hardware H.264 or
 * HEVC encoder fed through an EGL input surface, optionally records microphone audio, sends stream
 * parameters and a camera capability packet through the app's TCP client, and draws a preview with
 * overlays on a window surface. Other threads post numbered messages to captureHandler, which runs
 * on a dedicated HandlerThread; methods taking a Message read their request from it.
 * startCaptureThread must run first and blocks until initCameraManager sets handlerReady;
 * stopPipeline waits on the same flag, which releaseResources sets. Two static methods apply
 * license check results to shared preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.RggbChannelVector;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AndroidException;
import android.util.Log;
import android.util.Range;
import android.view.Surface;
import android.widget.Toast;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.MediaService;
import com.mirino.ivcam.R;

import java.lang.ref.WeakReference;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * State is kept in public fields rather than behind accessors, so one method often reads what
 * another left behind, such as the crop values handleFrameSize computes and drawFrame and
 * onTapFocus use.
 */
public final class CameraStreamer {
    public static final CameraStreamer instance = new CameraStreamer();
    public final CameraTask sessionState = new CameraTask((byte) 0);
    public final PeerLink peerLink = new PeerLink(this);
    /**
     * When non-empty, replaces app.cameraName as the preferred id in openCamera, and is opened
     * directly even if the camera source does not list it.
     */
    public String cameraIdOverride = null;
    public final CameraAvailabilityCallback cameraAvailabilityCallback = new CameraAvailabilityCallback(this);
    /**
     * Becomes true only at the end of a successful openCamera and false as closeCamera's first
     * step; device selection, connectStream, refreshScanning and stopPipeline all check it.
     */
    public final AtomicBoolean isRunning = new AtomicBoolean(false);
    public final AtomicBoolean isPaused = new AtomicBoolean(false);
    /**
     * stateLock guards handlerReady, the handshake flag that startCaptureThread and stopPipeline
     * wait on; sessionLock guards isWaiting, which waitForStop waits on.
     */
    public final Object stateLock = new Object();
    public final Object sessionLock = new Object();
    public MessageDispatchHandler captureHandler = null;
    /**
     * Set true and notified by initCameraManager and releaseResources; cleared before each wait so
     * a true left from an earlier handshake does not end the wait at once.
     */
    public boolean handlerReady = false;
    public final PowerReceiver powerReceiver = new PowerReceiver(this);
    public final AppContextHelper appContextHelper = new AppContextHelper(this, (byte) 12);
    public MessageHandlerTask listener = null;
    public AudioCapture audioCapture = null;
    public CameraManager cameraManager = null;
    public CameraController cameraSession = null;
    public final ComponentHolder cameraEvents = new ComponentHolder(this);
    public final SurfaceVideoEncoder encoder = new SurfaceVideoEncoder(new FrameListener(this, (byte) 16));
    /**
     * While true, waitForStop keeps waiting on sessionLock; openCamera clears it, and stopPipeline
     * still proceeds when it is set even if isRunning is false.
     */
    public boolean isWaiting = false;
    public final AtomicInteger frameCounter = new AtomicInteger(0);
    public final StatusBuffer streamHeader = new StatusBuffer();
    public final InfoPacket infoPacket;
    public TcpClient tcpClient = null;
    /**
     * Both take encoder.bitrate when openCamera succeeds, at the same moment goodStreak and
     * dropStreak are reset to zero.
     */
    public int currentBitrate = 0, startBitrate = 0;
    public int goodStreak = 0;
    public int dropStreak = 0;
    public byte qualityLevel = 2;
    /**
     * flipMode plus sensorRotation is the preview rotation in drawFrame, and both are copied into
     * the encoder; displayRotation goes to requestFocusPoint. handleFrameSize derives the two
     * rotations from the sensor orientation.
     */
    public int flipMode = 0, displayRotation = 0, sensorRotation = 0;
    /**
     * Camera frame size reported to handleFrameSize; onTapFocus refuses taps while either value is
     * zero.
     */
    public int previewWidth = 0, previewHeight = 0;
    /**
     * Pixels trimmed from one side of the camera frame so it matches the stream's aspect ratio;
     * zero means no crop on that axis.
     */
    public int cropOffsetX = 0, cropOffsetY = 0;
    /**
     * Crop offsets as fractions of the frame size, handed to both renderers; -1 on both axes
     * stands for no crop and is restored by every handleFrameSize.
     */
    public float cropX = -1.0f, cropY = -1.0f;
    public boolean isCharging = true, isNetworkReady = true, isStopRequested = false, isStreaming = false;
    /**
     * volatile so a write made on one thread is seen by reads on another without taking a lock.
     */
    public volatile boolean isSending = false;
    public final ConfigListener syncHandler = new ConfigListener(this, (byte) 14);
    public final CaptureParamsHolder captureParams = new CaptureParamsHolder();
    public EglDisplayHolder eglCore = null;
    public CameraCapture cameraThread = null;
    public SurfaceTexture cameraTexture = null;
    public final FrameAvailableListener frameAvailableListener = new FrameAvailableListener(this);
    /**
     * Filled by SurfaceTexture.getTransformMatrix for every frame and passed to both the encoder
     * draw and the preview draw.
     */
    public final float[] texMatrix = new float[16];
    public EglCore windowSurface = null;
    public Surface outputSurface = null;
    public SurfaceRenderer renderer = null;
    /**
     * mvpMatrix is projectionMatrix times viewMatrix, rebuilt by handleSurfaceSize and used for
     * the text and grid overlays.
     */
    public final float[] mvpMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public final float[] viewMatrix = new float[16];
    /**
     * Size of the preview window surface; onFrameAvailable draws the preview only while both are
     * positive.
     */
    public int surfaceWidth = 0, surfaceHeight = 0;
    /**
     * overlayMode 0 draws no overlay, 1 blinks it, 2 draws it at half alpha and 3 draws a
     * shrinking overlay; overlayFrame counts frames within a blink, overlayThreshold is the size
     * at which mode 3 stops, and overlayStep is how much that size drops per frame.
     */
    public int overlayMode = 0;
    public int overlayFrame = 0;
    public int overlayThreshold = 0;
    public int overlayStep = 1;
    /**
     * isBlackFrame makes drawFrame clear the preview to black; each such clear increments
     * blankFrameCount, and onFrameAvailable stops drawing the preview once it reaches two.
     */
    public boolean isBlackFrame = false;
    public int blankFrameCount = 0;
    public OutlineRenderer textOverlay = null;
    public GridOverlay gridOverlay = null;
    public final OverlayPosition overlayPositionA = new OverlayPosition(0);
    public final OverlayPosition overlayPosition = new OverlayPosition(0);
    /**
     * fpsLimit and frameIntervalMs come from handleFrameSize; a positive frameIntervalMs makes
     * onFrameAvailable drop frames, with startTime and nextFrameTime tracking the schedule in
     * milliseconds from the first kept frame.
     */
    public int fpsLimit = 0;
    public int frameIntervalMs = 0;
    public long nextFrameTime = 0;
    public long startTime = 0;
    /**
     * True when the matching mode was last set to 2; the toggles use them to pick the next mode,
     * and savePreferences stores a locked mode as 2.
     */
    public boolean isExposureLocked = false, isFocusLocked = false, isWhiteBalanceLocked = false;
    public InetAddress localAddress = null;
    public Inet6Address localAddressV6 = null;
    // Set by the desktop (command 40) while it records the stream; the main screen shows a mark.
    public volatile boolean desktopRecording = false;

    /**
     * Builds the camera info packet once: an 88-byte buffer whose leading header is written here,
     * while initCameraManager and handleFrameSize later fill value slots at fixed offsets before
     * the packet is queued to the client.
     */
    public CameraStreamer() {
        // Camera info packet with its fixed header already written
        InfoPacket packet = new InfoPacket();
        packet.capacity = 24 + 64;
        packet.buffer = new byte[packet.capacity];
        packet.position = 0;
        Arrays.fill(packet.buffer, (byte) 0);
        packet.writeInt(0x10);
        packet.writeByte(1);
        packet.writeByte(1);
        packet.writeInt(24 + 52);
        packet.writeInt(2);
        infoPacket = packet;
    }

    /**
     * Applies the result of an activation request carried as an ActivationResult in msg.obj. On
     * SUCCESS the serial under the JSON key "value" is stored with its check counter reset to 0
     * and the run time in seconds, and if verifyLicense accepts it the busy flag is cleared,
     * feature state becomes 1 and the activity held by a weak reference is relaunched. Any other
     * result sets feature state 0 and clears the stored preferences. Every exception, such as a
     * missing "value" key, is swallowed.
     */
    public static void handleActivationResult(Message message) {
        AppController app = AppController.instance;
        ActivationResult result = (ActivationResult) message.obj;
        ActivationManager activation = app.activation;
        SharedPreferences prefs = app.prefs;
        try {
            if (result == ActivationResult.SUCCESS) {
                String risker = ((JSONObject) activation.extra).getString("value");
                if (!TextUtils.isEmpty(risker)) {
                    long now = System.currentTimeMillis();
                    // Milliseconds become whole seconds, so 12,345 ms gives 12.
                    long secs = now / 1000;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pre_sn_val", risker);
                    editor.putInt("pre_sn_check", 0);
                    editor.putLong("pre_run", secs);
                    editor.remove("pre_sn_feature");
                    editor.apply();
                    if (activation.verifyLicense(risker)) {
                        app.setBusy(false);
                        app.setFeatureState(1);
                        Activity activity = (Activity) ((WeakReference<?>) activation.holder).get();
                        if (activity != null) {
                            // The intent is pinned to the app's own package; finishing the
                            // activity and starting the same intent rebuilds the screen after the
                            // feature state changed. Nothing is relaunched if the weak reference
                            // was cleared.
                            Intent intent = activity.getIntent();
                            intent.setPackage(activity.getPackageName());
                            activity.finish();
                            activity.startActivity(intent);
                            Toast.makeText((Context) ((WeakReference<?>) activation.store).get(), activity.getString(R.string.pay_ok), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                app.setFeatureState(0);
                ActivationManager.clearPreferences(prefs);
                // INVALID shows a fixed message; other failures show activation.extras only when
                // it is a non-empty string.
                if (ActivationResult.INVALID == result) {
                    Toast.makeText((Context) ((WeakReference<?>) activation.store).get(), "Invalid E-mail Address!", Toast.LENGTH_LONG).show();
                } else if (!TextUtils.isEmpty((String) activation.extras)) {
                    Toast.makeText((Context) ((WeakReference<?>) activation.store).get(), (String) activation.extras, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception exc) {
        }
    }

    /**
     * Applies a periodic serial check result from msg.obj. CONNECT_FAILED only bumps the stored
     * "pre_sn_check" counter until the count reaches 7, when the result is treated as EXPIRED. Any
     * result other than SUCCESS or SUCCESS_LIMIT that is not a counted failure erases every serial
     * key and sets feature state 0. SUCCESS_LIMIT moves a positive feature state to 4 and stores
     * it; SUCCESS returns state 4 to 1 and removes the stored feature key.
     */
    public static void handleSerialCheck(Message msg) {
        AppController app = AppController.instance;
        ActivationResult result = (ActivationResult) msg.obj;
        AtomicInteger state = app.featureState;
        SharedPreferences prefs = app.prefs;
        try {
            ActivationResult res = ActivationResult.CONNECT_FAILED;
            int count = 0;
            if (result == res) {
                count = prefs.getInt("pre_sn_check", 0);
                // Example: a stored count of 6 gives count2 = 7, so the result becomes EXPIRED and
                // falls into the erase branch below; a stored 2 becomes 3 and is written back.
                int count2 = count + 1;
                // Too many failed checks in a row expire the serial
                if (count2 >= 7) {
                    result = ActivationResult.EXPIRED;
                }
                count = count2;
            }
            ActivationResult res1 = ActivationResult.SUCCESS;
            ActivationResult res2 = ActivationResult.SUCCESS_LIMIT;
            // Reached either by a counted connect failure, which only stores the new count, or by
            // any other failure result, which removes all serial keys.
            if (result != res1 && result != res2) {
                SharedPreferences.Editor m = prefs.edit();
                if (result == res) {
                    m.putInt("pre_sn_check", count);
                } else {
                    app.setFeatureState(0);
                    m.remove("pre_sn_val");
                    m.remove("pre_sn_check");
                    m.remove("pre_sn_feature");
                    m.remove("pre_run");
                    m.remove("pre_sn");
                }
                m.apply();
                return;
            }
            // Feature state 4 is the value openCamera checks to drop the licensed flag for a
            // session; a state of 0 or below is not raised to 4, and a state already at 4 writes
            // nothing.
            if (result == res2) {
                int value = state.get();
                if (value > 0 && value != 4) {
                    state.set(4);
                    SharedPreferences.Editor m = prefs.edit();
                    m.putInt("pre_sn_feature", 4);
                    m.apply();
                    return;
                }
            } else {
                if (state.get() == 4) {
                    state.set(1);
                }
                SharedPreferences.Editor m = prefs.edit();
                m.remove("pre_sn_feature");
                m.apply();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * A mode of 0 or more is applied as given; a negative mode toggles from the session's current
     * mode: 1 goes to 0, otherwise 2 when unlocked and 1 when locked. Starting from 0 unlocked,
     * repeated toggles give 2, then 1, then 0. The lock flag follows whether the chosen mode is 2,
     * and the target is only called when the mode differs from the current one.
     */
    public final void setWhiteBalanceMode(int mode) {
        if (cameraSession != null) {
            int rawWb = mode;
            if (rawWb < 0) {
                if (cameraSession.getWhiteBalanceMode() == 1) {
                    rawWb = 0;
                } else if (!isWhiteBalanceLocked) {
                    rawWb = 2;
                } else {
                    rawWb = 1;
                }
            }
            isWhiteBalanceLocked = (rawWb == 2);
            if (rawWb != cameraSession.getWhiteBalanceMode()) {
                PreviewTarget target = cameraSession.parameters;
                if (target != null) {
                    target.setWhiteBalance(rawWb);
                }
            }
        }
    }

    /**
     * Maps a tap given as fractions of the preview into camera frame pixels and asks the preview
     * target to focus there. Example with previewWidth 1920 and cropOffsetX 240: xPct 0.5 gives
     * 960 + 240 = 1200, and with mirroring on it becomes 1920 - 1200 = 720. Returns false when the
     * frame size is unknown, there is no session, or the zoom ratio is zero or below; with no
     * preview target the zoom counts as 1.0, so it returns true while skipping the focus request.
     */
    public final boolean onTapFocus(float xPct, float yPct, int phase) {
        if (previewWidth > 0 && previewHeight > 0) {
            CameraController session = cameraSession;
            if (session != null) {
                PreviewTarget target = session.parameters;
                if (!((target != null ? target.zoomRatio : 1.0f) <= 0.0f)) {
                    // Offsets are added before any mirroring, so mirroring reflects the offset
                    // point across the full frame width or height.
                    int x = Math.round(xPct * previewWidth) + cropOffsetX;
                    int y = Math.round(yPct * previewHeight) + cropOffsetY;
                    StreamSettings settings = AppController.instance.settings;
                    if (settings.mirrorHorizontal) x = previewWidth - x;
                    if (settings.flipHorizontal) y = previewHeight - y;
                    // A nonzero flipMode reflects both axes, on top of any mirroring applied just
                    // above.
                    if (flipMode != 0) {
                        y = previewHeight - y;
                        x = previewWidth - x;
                    }
                    PreviewTarget focusTarget = cameraSession.parameters;
                    if (focusTarget != null) {
                        focusTarget.requestFocusPoint(x, y, previewWidth, previewHeight, displayRotation, phase);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A non-null surface is queued behind waiting messages; a null one is put at the front so its
     * teardown runs before anything already queued.
     */
    public final void sendSurface(Surface s) {
        if (s != null) {
            captureHandler.sendMessage(captureHandler.obtainMessage(5, s));
        } else {
            captureHandler.sendMessageAtFrontOfQueue(captureHandler.obtainMessage(5, null));
        }
    }

    public final void requestBlackPreview(boolean black) {
        // The boolean is boxed into the message's obj for the capture thread to read.
        captureHandler.obtainMessage(21, black).sendToTarget();
    }

    /**
     * Creates the preview's EGL window surface on outputSurface sharing eglCore, makes it current,
     * and builds the renderer and overlays inside that context with the encoder's size and
     * rotation. Does nothing without an output surface. Any exception releases what was made
     * through releaseGl, leaving windowSurface null, which handleSurfaceChanged takes as the sign
     * to retry on a new display.
     */
    public final void setupRenderer() {
        try {
            if (outputSurface != null) {
                windowSurface = new EglCore(eglCore, outputSurface, false);
                windowSurface.makeCurrent();
                // A nonzero encoder rotation needs the rotated external-texture program; zero uses
                // the plain one.
                int programType = encoder.rotation != 0 ? ShaderProgram.TYPE_TEXTURE_EXT_ROTATED : ShaderProgram.TYPE_TEXTURE_EXT;
                renderer = new SurfaceRenderer(new ShaderProgram(programType));
                textOverlay = new OutlineRenderer();
                // The rule-of-thirds grid is made only when thirdsRule is set at this moment,
                // since only this method creates it.
                if (AppController.instance.thirdsRule) {
                    gridOverlay = new GridOverlay();
                }
                if (renderer != null) {
                    renderer.reset();
                    // The crop computed by handleFrameSize is reapplied because the renderer was
                    // just created without it.
                    renderer.setCropOffset(cropX, cropY);
                    ShaderProgram program = renderer.program;
                    if (program != null) {
                        program.setSize(encoder.width, encoder.height);
                        program.setRotation(encoder.rotation);
                    }
                }
            }
        } catch (Exception ex) {
            releaseGl();
        }
    }

    /**
     * Asks the capture thread to stop and waits for it, but only when a session is running or a
     * wait was requested through isWaiting. handlerReady is cleared, pending message 1 removed and
     * message 33 posted, then the caller waits up to ten 200 ms slices, about two seconds, for
     * handlerReady, which releaseResources sets; waitForStop then waits up to about one more
     * second for isWaiting to clear.
     */
    public final void stopPipeline() {
        if (captureHandler != null) {
            if (!isRunning.get()) {
                boolean waitRequested;
                synchronized (sessionLock) {
                    waitRequested = isWaiting;
                }
                if (!waitRequested) return;
            }
            int attempts;
            synchronized (stateLock) {
                attempts = 0;
                handlerReady = false;
            }
            captureHandler.removeMessages(1);
            captureHandler.obtainMessage(33).sendToTarget();
            synchronized (stateLock) {
                while (!handlerReady && attempts < 10) {
                    try {
                        // Each wake, timed out or notified, counts as an attempt, so the loop ends
                        // after ten wakes even if handlerReady is still false.
                        stateLock.wait(200);
                        attempts++;
                    } catch (Exception ignored) {
                    }
                }
            }
            waitForStop();
        }
    }

    /**
     * Waits on sessionLock in 200 ms slices while isWaiting is true, giving up after five wakes,
     * about one second; an earlier return needs whoever clears isWaiting to notify sessionLock.
     */
    public final void waitForStop() {
        synchronized (sessionLock) {
            int attempts = 0;
            while (isWaiting && attempts < 5) {
                try {
                    sessionLock.wait(200);
                    attempts++;
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Earlier selection requests are discarded so only the latest index is applied.
     */
    public final void requestSelectDevice(int index) {
        // Only the index is set; handleSelectDevice treats a request without a host as an index
        // into the USB or stored device entries. Any exception, such as captureHandler not
        // existing yet, is ignored.
        try {
            captureHandler.removeMessages(0x83);
            captureHandler.removeMessages(0x82);
            QualityMessage request = new QualityMessage();
            request.index = index;
            captureHandler.obtainMessage(0x82, request).sendToTarget();
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the capture HandlerThread once; later calls return while captureHandler exists. It
     * posts message 2 with the context and then blocks with no timeout until handlerReady is set,
     * which initCameraManager does after registering its receivers and callbacks.
     */
    public final void startCaptureThread(Context context) {
        if (captureHandler != null) {
            return;
        }
        synchronized (stateLock) {
            handlerReady = false;
        }
        HandlerThread thread = new HandlerThread("iVCamMediaCapture", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        captureHandler = new MessageDispatchHandler(this, thread.getLooper(), (byte) 0);
        captureHandler.obtainMessage(2, context).sendToTarget();
        synchronized (stateLock) {
            while (!handlerReady) {
                try {
                    stateLock.wait();
                } catch (Exception ignored) {
                }
            }
        }
        // Cleared again so the next stopPipeline handshake starts from false.
        handlerReady = false;
    }

    /**
     * Makes the shared EGL display and context with no parent context to share; on failure eglCore
     * simply stays null.
     */
    public final void createEglCore() {
        try {
            eglCore = new EglDisplayHolder(EGL14.EGL_NO_CONTEXT, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a streaming session: resets per-session state, prepares audio, picks a camera and
     * creates its controller, selects and configures a video encoder, sets up EGL and the camera's
     * SurfaceTexture, sends the stream header when connected, and opens the camera session.
     * Returns true only when all of that succeeds while the TCP client is connected and the app is
     * still active.
     */
    public final boolean openCamera(Context context) {
        // Per-session counters are reset first so frame pacing, blank-frame counting and the frame
        // counter start fresh.
        synchronized (sessionLock) {
            isWaiting = false;
        }
        isBlackFrame = false;
        isSending = false;
        isStreaming = false;
        isStopRequested = false;
        frameCounter.set(0);
        blankFrameCount = 0;
        startTime = 0;
        frameIntervalMs = 0;
        fpsLimit = 0;
        AppController app = AppController.instance;
        StreamSettings settings = app.settings;
        // An inactive app stops here, before any audio or camera work.
        if (!app.isActive()) {
            return false;
        }
        tcpClient = app.tcpClient;
        // The audio buffer size follows the quality setting: 0 gives 64 KiB, 2 gives 256 KiB, and
        // anything else gives 128 KiB.
        if (settings.audioEnabled) {
            int quality = settings.quality;
            int bufferSize;
            if (quality == 0) {
                bufferSize = 65536;
            } else if (quality == 2) {
                bufferSize = 262144;
            } else {
                bufferSize = 131072;
            }
            try {
                // A failure zeroes the buffer size, which below marks audio inactive even if a
                // recorder was found.
                startAudioRecord(bufferSize);
            } catch (Exception ex) {
                bufferSize = 0;
            }
            AudioCapture capture = audioCapture;
            int sampleRate;
            byte numChannels;
            if (capture.ready) {
                sampleRate = capture.sampleRate;
                numChannels = capture.channels;
            } else {
                numChannels = 0;
                sampleRate = 0;
            }
            StreamSettings audioSettings = AppController.instance.settings;
            // Audio counts as active only with both a sample rate and a buffer size; these three
            // values are later written into the stream header at offsets 28, 32 and 36.
            if (sampleRate > 0 && bufferSize > 0) {
                audioSettings.audioSampleRate = sampleRate;
                audioSettings.audioChannels = numChannels;
                audioSettings.audioBufferSize = bufferSize;
                audioSettings.audioActive = true;
            } else {
                audioSettings.audioBufferSize = 0;
                audioSettings.audioSampleRate = 0;
                audioSettings.audioChannels = 0;
                audioSettings.audioActive = false;
            }
        } else {
            StreamSettings audioSettings = app.settings;
            audioSettings.audioBufferSize = 0;
            audioSettings.audioSampleRate = 0;
            audioSettings.audioChannels = 0;
            audioSettings.audioActive = false;
        }
        // Preferred camera id stored by the app; cameraIdOverride may replace it below.
        String cameraId = app.cameraName;
        ComponentHolder camera = cameraEvents;
        try {
            CameraSource cameraSrc;
            // A camera on the LEGACY hardware level selects the fallback camera source
            boolean legacyCamera = false;
            CameraManager systemService = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            try {
                // A single LEGACY camera anywhere in the list switches the whole session to the
                // fallback source, and a camera access error counts the same.
                for (String id : systemService.getCameraIdList()) {
                    if (systemService.getCameraCharacteristics(id)
                            .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        legacyCamera = true;
                        break;
                    }
                }
            } catch (AndroidException ex) {
                legacyCamera = true;
            }
            // Camera2Source reuses the cached CameraManager, fetching it from the application
            // context only when it is missing.
            if (legacyCamera) {
                cameraSrc = new CameraUtil((byte) 13);
            } else {
                CameraManager manager = cameraManager;
                if (manager == null) {
                    manager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
                    cameraManager = manager;
                }
                cameraSrc = new Camera2Source(manager);
            }
            if (!TextUtils.isEmpty(cameraIdOverride)) {
                cameraId = cameraIdOverride;
            }
            // Selection order: with no preferred id, the first front-facing camera; otherwise the
            // camera whose id matches. If neither is found, the override id is opened directly,
            // then the first listed camera; an empty list leaves no session and returns false.
            boolean noPreferred = TextUtils.isEmpty(cameraId);
            String[] list = cameraSrc.listCameras();
            for (String cts : list) {
                if (noPreferred) {
                    if (cameraSrc.isFrontFacing(cts)) {
                        cameraSession = cameraSrc.createHandler(cts, camera);
                        break;
                    }
                } else if (cts.equals(cameraId)) {
                    cameraSession = cameraSrc.createHandler(cts, camera);
                    break;
                }
            }
            if (cameraSession == null) {
                if (!TextUtils.isEmpty(cameraIdOverride)) {
                    cameraSession = cameraSrc.createHandler(cameraIdOverride, camera);
                } else if (list.length != 0) {
                    cameraSession = cameraSrc.createHandler(list[0], camera);
                }
            }
            if (cameraSession == null) {
                return false;
            }
        } catch (Throwable exc) {
            // Any error or throwable while picking the camera ends the attempt with false.
            return false;
        }
        CaptureParamsHolder camParams = captureParams;
        int orientation = settings.orientation;
        // Orientation 0 keeps the configured size; any other value swaps it, so 1280 x 720 becomes
        // 720 x 1280.
        camParams.width = orientation == 0 ? settings.width : settings.height;
        camParams.height = orientation == 0 ? settings.height : settings.width;
        camParams.frameRate = settings.frameRate;
        camParams.quality = settings.quality;
        camParams.skipAdjust = settings.sizeForce;
        camParams.sensorRotation = sensorRotation;
        AppController current = AppController.instance;
        // The licensed flag becomes the encoder's useGlPath below; without it a watermark bitmap
        // is prepared further down.
        camParams.licensed = current.isLicensed();
        camParams.mirrorHorizontal = settings.mirrorHorizontal;
        camParams.mirrorVertical = settings.flipHorizontal;
        camParams.flipMode = flipMode;
        camParams.rotation = settings.rotation;
        camParams.codecMode = settings.codec;
        camParams.enhance = current.enhanceEnabled;
        camParams.codecProfile = -1;
        // Feature state 4, set by handleSerialCheck on SUCCESS_LIMIT, turns off the licensed flag
        // for this session.
        if (camParams.licensed && app.featureState.get() == 4) {
            captureParams.licensed = false;
        }
        // The stream header takes the same mirror, flip and rotation values as the encoder below;
        // note that the encoder's flipVertical takes mirrorHorizontal and its flipHorizontal takes
        // mirrorVertical.
        streamHeader.setMirror(captureParams.mirrorHorizontal);
        streamHeader.setFlip(captureParams.mirrorVertical);
        streamHeader.setRotation(captureParams.rotation);
        SurfaceVideoEncoder det = encoder;
        CaptureParamsHolder cps = captureParams;
        det.pendingFrames = 0;
        det.useAvc = cps.codecMode == 0;
        det.sensorRotation = cps.sensorRotation;
        det.flipMode = cps.flipMode;
        det.useGlPath = cps.licensed;
        det.flipVertical = cps.mirrorHorizontal;
        det.flipHorizontal = cps.mirrorVertical;
        det.rotation = cps.rotation;
        det.profileOverride = cps.codecProfile;
        det.enhance = cps.enhance;
        det.configured = false;
        short width = cps.width;
        short height = cps.height;
        short fps = cps.frameRate;
        int quality = cps.quality;

        // With no primary HEVC encoder the session falls back to AVC for the rest of the search,
        // and det.useAvc records that.
        String mime = det.useAvc ? "video/avc" : "video/hevc";
        ArrayList<MediaCodecInfo> primary = CodecSelector.primaryEncoders(mime);
        if (primary.isEmpty() && !det.useAvc) {
            det.useAvc = true;
            mime = "video/avc";
            primary = CodecSelector.primaryEncoders("video/avc");
        }
        ArrayList<MediaCodecInfo> secondary = CodecSelector.secondaryEncoders(mime);
        // Primary encoders come first, then secondary ones; an index equal to the list size means
        // letting the platform choose an encoder by MIME type.
        ArrayList<MediaCodecInfo> candidates = new ArrayList<>();
        candidates.addAll(primary);
        candidates.addAll(secondary);
        int found = 0;
        int opt = 0;
        // Each pass tries candidate number opt; once opt passes the list size with nothing found,
        // the codec is released, a restart is scheduled on the main thread, 500 ms later through
        // the activity or 1000 ms later through the service, and false is returned.
        while (found == 0) {
            if (opt > candidates.size()) {
                try {
                    det.stopping = false;
                    if (det.codec != null) {
                        det.codec.release();
                    }
                } catch (Exception ex) {
                }
                det.codec = null;
                MessageHandlerTask task = listener;
                if (task != null) {
                    switch (task.kind) {
                        case 0:
                            new Handler(Looper.getMainLooper()).postDelayed(new MainActivityAction(task, (byte) 7), 500L);
                            return false;
                        default:
                            AppController.instance.setBusy(false);
                            MediaService service = (MediaService) task.owner;
                            new Handler(service.getMainLooper()).postDelayed(new ServiceRestartTask(service, (byte) 0), 1000L);
                            return false;
                    }
                }
                return false;
            }
            // Each candidate gets up to four attempts: even i also picks a profile and level, and
            // i above 1 passes true to adjustSizeToCapabilities, so the order is profile only,
            // neither, profile with the flag, then the flag alone.
            for (int i = 0; i < 4; i++) {
                MediaCodec codec;
                if (opt < candidates.size()) {
                    MediaCodecInfo info;
                    int[] colorFormats;
                    try {
                        info = candidates.get(opt);
                        colorFormats = info.getCapabilitiesForType(det.useAvc ? "video/avc" : "video/hevc").colorFormats;
                    } catch (Exception ex) {
                        // A candidate whose capabilities cannot be read ends its attempts at once
                        // and the next candidate is tried.
                        break;
                    }
                    codec = null;
                    // Only encoders that accept COLOR_FormatSurface can be fed from the EGL
                    // surface; for others codec stays null and the attempts below pass straight
                    // through.
                    for (int format : colorFormats) {
                        if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                            try {
                                codec = MediaCodec.createByCodecName(info.getName());
                                break;
                            } catch (Exception ex) {
                            }
                        }
                    }
                    det.codec = codec;
                } else {
                    try {
                        codec = MediaCodec.createEncoderByType(mime);
                        det.codec = codec;
                    } catch (Exception ex) {
                        // If the platform cannot create an encoder by type, the attempts end and
                        // opt moves past the list, leading to the failure path above.
                        break;
                    }
                }
                try {
                    // Requested values are restored on every attempt because an earlier attempt
                    // may have clamped them.
                    det.width = width;
                    det.height = height;
                    det.frameRate = fps;
                    det.profile = -1;
                    det.level = -1;
                    det.maxBitrateLimit = -1;
                    det.minBitrateLimit = -1;
                    if (codec == null) {
                        // A null codec skips to the next attempt without reaching the release code
                        // below.
                        continue;
                    }
                    MediaCodecInfo.CodecCapabilities caps = codec.getCodecInfo().getCapabilitiesForType(mime);
                    if (i % 2 == 0) {
                        // The scan stops at the first AVC pair with profile 2, 4 or 8 and level at
                        // least 256, or the first HEVC pair with profile 1 and level at least 64;
                        // if none matches, the last listed pair stays selected.
                        for (MediaCodecInfo.CodecProfileLevel profileLevel : caps.profileLevels) {
                            int profile = profileLevel.profile;
                            det.profile = profile;
                            int level = profileLevel.level;
                            det.level = level;
                            if (det.useAvc ? (profile == 2 || profile == 8 || profile == 4) && level >= 256
                                    : profile == 1 && level >= 64) {
                                break;
                            }
                        }
                    }
                    MediaCodecInfo.VideoCapabilities vCaps = caps.getVideoCapabilities();
                    Range<Integer> bitrateRange = vCaps.getBitrateRange();
                    if (bitrateRange != null) {
                        det.maxBitrateLimit = bitrateRange.getUpper().intValue();
                        det.minBitrateLimit = bitrateRange.getLower().intValue();
                    }
                    // The frame rate is clamped into the encoder's supported range, so 60 with a
                    // range of 1 to 30 becomes 30.
                    Range<Integer> frameRates = vCaps.getSupportedFrameRates();
                    if (frameRates != null) {
                        if (det.frameRate > frameRates.getUpper().intValue()) {
                            det.frameRate = frameRates.getUpper().intValue();
                        }
                        if (det.frameRate < frameRates.getLower().intValue()) {
                            det.frameRate = frameRates.getLower().intValue();
                        }
                    }
                    // sizeForce skips fitting the size to the encoder's capabilities and keeps the
                    // requested width and height.
                    if (!cps.skipAdjust) {
                        det.adjustSizeToCapabilities(width, height, i > 1, vCaps);
                    }
                    det.computeBitrate(quality);
                } catch (Exception ex) {
                    break;
                }
                try {
                    MediaFormat fmt = det.createMediaFormat();
                    // MediaCodec needs setCallback before configure for its asynchronous mode;
                    // stopping is held false while the callback is set.
                    det.stopping = false;
                    det.codec.setCallback(new CodecCallback(det, (byte) 1));
                    det.stopping = true;
                    det.codec.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // createInputSurface is only valid between configure and start; if it throws,
                    // a persistent input surface is made and attached instead.
                    try {
                        det.inputSurface = det.codec.createInputSurface();
                    } catch (Exception ex) {
                        Surface surface = det.inputSurface = MediaCodec.createPersistentInputSurface();
                        det.codec.setInputSurface(surface);
                    }
                    found = det.inputSurface != null ? 1 : 0;
                } catch (Exception ex) {
                }
                if (found != 0) {
                    break;
                }
                // A failed attempt releases its surface and codec before the next one, so each
                // attempt starts with neither held.
                try {
                    if (det.inputSurface != null) {
                        det.inputSurface.release();
                    }
                    if (det.codec != null) {
                        det.codec.release();
                    }
                } catch (Exception ex) {
                }
                det.inputSurface = null;
                det.codec = null;
            }
            opt++;
        }
        // Without the GL path a watermark bitmap is built at 100 x 30 pixels per 640 pixels of
        // stream width, so a 1280-wide stream gets 200 x 60; it is rebuilt only when the encoder
        // size changes.
        if (!det.useGlPath) {
            BitmapHolder ttf = det.bitmapHolder;
            if (ttf.width != width || ttf.height != height) {
                ttf.width = width;
                ttf.height = height;
                if (ttf.bitmap != null) {
                    ttf.bitmap.recycle();
                    ttf.bitmap = null;
                }
                float ratio = ttf.width / 640.0f;
                int markWidth = (int) (100.0f * ratio);
                int markHeight = (int) (ratio * 30.0f);
                ttf.bitmap = Bitmap.createBitmap(markWidth, markHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(ttf.bitmap);
                // Color 0 clears to fully transparent before the source image is scaled in at
                // alpha 205 of 255.
                canvas.drawColor(0);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setAlpha(205);
                paint.setFilterBitmap(true);
                paint.setDither(true);
                if (ttf.source != null) {
                    Rect src = new Rect(0, 0, ttf.source.getWidth(), ttf.source.getHeight());
                    Rect dst = new Rect(0, 0, markWidth, markHeight);
                    canvas.drawBitmap(ttf.source, src, dst, paint);
                }
            }
        }
        // createdDisplay records whether the display was made here; only then is a failed surface
        // setup retried with a new display.
        boolean createdDisplay;
        boolean setup;
        try {
            if (eglCore == null) {
                createEglCore();
                createdDisplay = true;
            } else {
                createdDisplay = false;
            }
            setup = encoder.setupEglSurface(eglCore);
        } catch (Exception ex) {
            return false;
        }
        int programType = ShaderProgram.TYPE_TEXTURE_EXT;
        if (!setup) {
            if (!createdDisplay) {
                return false;
            }
            // Retry with a freshly created EGL display
            boolean recovered = false;
            int attempt = 0;
            // Up to two retries, each tearing down all GL state and the display and building a new
            // one with attempt number 1 or 2; when a preview surface exists, its renderer is
            // rebuilt on the new display too.
            while (attempt < 2) {
                EglDisplayHolder core;
                try {
                    releaseGl();
                    if (eglCore != null) {
                        eglCore.releaseContext();
                        eglCore.terminate();
                        eglCore = null;
                    }
                    core = eglCore = new EglDisplayHolder(EGL14.EGL_NO_CONTEXT, ++attempt);
                } catch (Exception ex) {
                    return false;
                }
                try {
                    if (encoder.setupEglSurface(core)) {
                        if (outputSurface != null) {
                            setupRenderer();
                        }
                        recovered = true;
                        break;
                    }
                } catch (Exception ex) {
                }
            }
            if (!recovered) {
                return false;
            }
        }
        try {
            SurfaceRenderer current2 = renderer;
            if (current2 != null) {
                // If the encoder rotation changed the needed program type, the preview renderer
                // gets a new program of that type.
                if (encoder.rotation != 0) {
                    programType = ShaderProgram.TYPE_TEXTURE_EXT_ROTATED;
                }
                ShaderProgram program = current2.program;
                if (program != null && programType != program.type) {
                    ShaderProgram program2 = new ShaderProgram(programType);
                    renderer.setProgram(program2);
                }
            }
            // The camera writes into this SurfaceTexture bound to the encoder's texture id; each
            // new image calls frameAvailableListener.
            cameraTexture = new SurfaceTexture(encoder.textureId);
            cameraTexture.setOnFrameAvailableListener(frameAvailableListener);
            HandlerThread captureThread = new HandlerThread("CameraCaptureThread");
            captureThread.start();
            Handler handler = new Handler(captureThread.getLooper());
            // CameraCapture is built on its own thread and the call waits for the result before
            // continuing.
            CameraCapture capture = (CameraCapture) HandlerUtil.runSync(handler, new CameraCaptureTask(cameraTexture, handler, (byte) 0));
            cameraThread = capture;
            // At 120 fps or more the capture object also gets the encoder's input surface and
            // size.
            if (encoder.frameRate >= 120) {
                capture.encoderSurface = encoder.inputSurface;
                capture.captureWidth = encoder.width;
                capture.captureHeight = encoder.height;
            }
            encoder.start();
        } catch (Exception ex) {
            return false;
        }
        // The profile, level and bitrate actually chosen are published, and both streak counters
        // start from zero.
        int selectedLevel = encoder.selectedLevel;
        app.encoderProfile = encoder.selectedProfile;
        app.encoderLevel = selectedLevel;
        currentBitrate = startBitrate = encoder.bitrate;
        dropStreak = 0;
        goodStreak = 0;
        TcpClient client = app.tcpClient;
        // With a connected client whose socket has dropped, the socket is closed; otherwise send
        // statistics reset and a new send thread starts.
        if (client.connected.get()) {
            Socket socket = client.socket;
            if (socket != null) {
                if (!socket.isConnected()) {
                    client.closeSocket();
                } else {
                    client.sentBytes = 0L;
                    client.lastStatTime = 0L;
                    client.sentPackets = 0L;
                    client.streaming.set(true);
                    (client.sendThread = new Thread(new TcpSendTask(client, (byte) 1))).start();
                    client.socket.isConnected();
                }
            }
            // closeCamera measures the trial period from this time stamp.
            app.lastTrialCheck = System.currentTimeMillis();
            TcpClient stream = tcpClient;
            int encWidth = encoder.width;
            int encHeight = encoder.height;
            int encFps = encoder.frameRate;
            int encBitrate = encoder.bitrate;
            int audioBufferSize = settings.audioBufferSize;
            int audioSampleRate = settings.audioSampleRate;
            byte audioChannels = settings.audioChannels;
            // 1 marks HEVC and 0 AVC in the stream header.
            int hevc = !encoder.useAvc ? 1 : 0;
            HeaderBuffer header = stream.header;
            if (stream.connected.get()) {
                // Header layout written here: width at 8, height at 12, frame rate at 16, bitrate
                // at 20, codec flag at 24, audio rate, channels and buffer size at 28, 32 and 36,
                // zero at 40, and at 284 either 0 when licensed or the trial counter.
                header.putInt(8, encWidth);
                header.putInt(12, encHeight);
                header.putInt(16, encFps);
                header.putInt(20, encBitrate);
                header.putInt(24, hevc);
                header.putInt(28, audioSampleRate);
                header.putInt(32, audioChannels);
                header.putInt(36, audioBufferSize);
                header.putInt(40, 0);
                AppController controller = AppController.instance;
                header.putInt(284, controller.isLicensed() ? 0 : controller.tel.get());
                // Queuing the config token is tried up to three times if put throws.
                int tries = 0;
                while (tries < 3) {
                    try {
                        stream.queue.put(stream.configToken);
                        break;
                    } catch (Exception ex) {
                        tries++;
                    }
                }
            }
            // The camera session is started only if it is not already opening and has no
            // parameters yet, with three open attempts allowed.
            if (app.isActive()) {
                CameraController session = cameraSession;
                CameraCapture capture = cameraThread;
                session.peerLink = peerLink;
                session.capture = capture;
                session.handler = capture == null ? null : capture.handler;
                int captureWidth;
                int captureHeight;
                // The capture size is given back in camera orientation, swapped again for a
                // nonzero orientation.
                if (settings.orientation == 0) {
                    captureWidth = encoder.width;
                    captureHeight = encoder.height;
                } else {
                    captureWidth = encoder.height;
                    captureHeight = encoder.width;
                }
                CameraParams params = app.cameraParams;
                // Saved camera parameters stay valid only while canUseCamera still allows them.
                if (params.valid) {
                    params.valid = app.canUseCamera();
                }
                CameraController session1 = cameraSession;
                int frameRate = encoder.frameRate;
                synchronized (session1.lock) {
                    if (!session1.opening && session1.parameters == null) {
                        session1.width = captureWidth;
                        session1.height = captureHeight;
                        session1.frameRate = frameRate;
                        session1.params = params;
                        session1.physicalCameraId = params.physicalId;
                        session1.opening = true;
                        session1.openAttemptsLeft = 3;
                        session1.startSession(0);
                    }
                }
                // Marking the session running and removing the idle and timeout callbacks happens
                // only on this success path.
                isRunning.set(true);
                try {
                    Handler handler = app.handler;
                    if (handler != null) {
                        handler.removeCallbacks(app.idleRunnable);
                    }
                } catch (Exception ex) {
                }
                try {
                    Handler handler = app.handler;
                    if (handler != null) {
                        handler.removeCallbacks(app.timeoutRunnable);
                    }
                } catch (Exception ex) {
                }
                return true;
            }
        }
        // Reached when the client is not connected or the app became inactive after setup.
        return false;
    }

    /**
     * Ends a session: stops sending, releases the camera session, audio, encoder, capture thread
     * and texture, then disconnects the client, sets the USB mode, flushes state and, if a save
     * was pending with mode 0 and a known peer, reconnects to it. Each step's errors are swallowed
     * so later steps still run.
     */
    public final void closeCamera() {
        captureHandler.removeMessages(1);
        // Clearing isRunning first makes every check of it see the session as over while teardown
        // continues.
        isRunning.set(false);
        try {
            if (isStreaming) {
                if (isSending) {
                    tcpClient.setPaused(false);
                    isSending = false;
                }
                isStreaming = false;
            }
            if (cameraSession != null) {
                try {
                    cameraSession.release();
                    cameraSession = null;
                } catch (Exception ex) { }
            }
            try {
                if (audioCapture.ready) {
                    audioCapture.stop();
                }
            } catch (Exception ex) { }

            try {
                encoder.stop();
            } catch (Exception ex) { }

            try {
                // The capture thread is shut down, then its release runs synchronously on the
                // capture handler, so it has finished before the texture is released.
                if (cameraThread != null) {
                    cameraThread.shutdown();
                    CameraCapture capture = cameraThread;
                    Handler handler = capture.handler;
                    CaptureReleaseTask release = new CaptureReleaseTask(capture, (byte) 7);
                    HandlerUtil.runSync(handler, new CallableAdapter(release, (byte) 2));
                    cameraThread = null;
                }
            } catch (Exception ex) { }
            if (cameraTexture != null) {
                cameraTexture.release();
            }
        } catch (Exception ex) {
        }
        cameraTexture = null;

        AppController app = AppController.instance;
        AtomicInteger cong = app.tel;
        app.tcpClient.disconnect(true);
        // USB mode becomes pendingMode when a save was pending, else 0.
        app.usbDevices.setMode(app.pendingSave ? app.pendingMode : 0);
        app.flushState();
        if (app.pendingSave) {
            app.pendingSave = false;
            // Reconnecting needs pendingMode 0, a saved serial and address from connectStream, and
            // a positive port.
            if (app.pendingMode == 0 && !TextUtils.isEmpty(app.lastSerial) && !TextUtils.isEmpty(app.lastAddress)) {
                int port = app.lastPort;
                if (port > 0) {
                    app.reconnect(app.lastAddress, app.lastSerial, port, 0, false);
                }
            }
        }

        if (app.hasChanged()) {
            app.persist();
        }
        // Unlicensed use is counted every three minutes of streaming
        if (!app.isLicensed() && app.lastTrialCheck != 0 && System.currentTimeMillis() - app.lastTrialCheck >= 3 * 60 * 1000L) {
            // One increment per close once 180,000 ms have passed, so a ten-minute session still
            // adds one; the check time then restarts.
            app.lastTrialCheck = System.currentTimeMillis();
            int total = cong.get();
            // Incrementing stops once total exceeds trialCap, so the stored value tops out at
            // trialCap plus one.
            if (total <= app.trialCap()) {
                cong.set(total + 1);
                SharedPreferences.Editor rcs = app.prefs.edit();
                rcs.putInt("pre_trial", cong.get());
                rcs.apply();
            }
        }
    }

    /**
     * Sets exposure, focus and white balance together. A negative mode toggles: if any of the
     * three is at 1 the result is 0, else 1 when exposure and focus are both locked, else 2. All
     * three lock flags then follow whether the result is 2, and unlike the single setters the
     * target is called even when nothing changed.
     */
    public final void setAutoModes(int mode) {
        if (cameraSession != null) {
            int rawAuto = mode;
            if (rawAuto < 0) {
                if (cameraSession.getExposureMode() == 1 || cameraSession.getFocusMode() == 1
                        || cameraSession.getWhiteBalanceMode() == 1) {
                    rawAuto = 0;
                } else {
                    rawAuto = (isExposureLocked && isFocusLocked) ? 1 : 2;
                }
            }
            isWhiteBalanceLocked = rawAuto == 2;
            isFocusLocked = rawAuto == 2;
            isExposureLocked = rawAuto == 2;
            PreviewTarget target = cameraSession.parameters;
            if (target != null) {
                target.setAutoMode(rawAuto);
            }
        }
    }

    /**
     * Applies a new rotation from msg.obj only if it differs: the encoder's and the preview's
     * renderers each get the plain or rotated program as needed, creating one when missing, plus
     * the encoder size and the rotation, and then the app, the stream header and the main activity
     * are told.
     */
    public final void handleRotation(Message msg) {
        int rotation = (Integer) msg.obj;
        if (encoder.rotation != rotation) {
            encoder.rotation = rotation;
            SurfaceRenderer encoderRenderer = encoder.surfaceRenderer;
            int type = ShaderProgram.TYPE_TEXTURE_EXT;
            if (encoderRenderer != null) {
                int encoderType = rotation != 0 ? ShaderProgram.TYPE_TEXTURE_EXT_ROTATED : ShaderProgram.TYPE_TEXTURE_EXT;
                ShaderProgram program = encoderRenderer.program;
                if (program == null) {
                    program = new ShaderProgram(encoderType);
                    encoder.surfaceRenderer.setProgram(program);
                } else if (program.type != encoderType) {
                    program = new ShaderProgram(encoderType);
                    encoder.surfaceRenderer.setProgram(program);
                }
                program.setSize(encoder.width, encoder.height);
                program.setRotation(encoder.rotation);
            }
            SurfaceRenderer preview = renderer;
            if (preview != null) {
                if (rotation != 0) {
                    type = ShaderProgram.TYPE_TEXTURE_EXT_ROTATED;
                }
                ShaderProgram program = preview.program;
                if (program == null) {
                    program = new ShaderProgram(type);
                    renderer.setProgram(program);
                } else if (type != program.type) {
                    program = new ShaderProgram(type);
                    renderer.setProgram(program);
                }
                program.setSize(encoder.width, encoder.height);
                program.setRotation(rotation);
            }
            AppController.instance.applyRotation(rotation);
            streamHeader.setRotation(rotation);
            MessageHandlerTask task = listener;
            if (task != null) {
                byte value = (byte) rotation;
                switch (task.kind) {
                    case 0:
                        ((MainActivity) task.owner).runOnUiThread(new ListenerIntTask(task, value, (byte) 6));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reacts to the camera's actual frame size and sensor orientation: resets locks and overlays,
     * derives display and sensor rotation, sets frame pacing, computes the crop that fits the
     * stream's aspect ratio, updates both renderers, fills the info packet and stream header,
     * queues the packet when connected, and tells the main activity. Nothing happens without a
     * FrameSizeMessage or a session.
     */
    public final void handleFrameSize(Message msg) {
        FrameSizeMessage size = (FrameSizeMessage) msg.obj;
        if (size != null) {
            CameraController session = cameraSession;
            if (session != null) {
                isWhiteBalanceLocked = false;
                isFocusLocked = false;
                isExposureLocked = false;
                overlayFrame = 0;
                overlayMode = 0;
                AppController app = AppController.instance;
                StreamSettings settings = app.settings;
                // Rotation trace: a back camera in portrait with sensor 90 gives 90 % 180 = 90,
                // plus 180 is 270, so sensorRotation 270 and displayRotation 360 - 270 = 90. A
                // front camera in portrait with sensor 270 gives 90 + 270 = 360, which becomes 0,
                // and displayRotation stays 90. A back camera in landscape gives sensorRotation 0
                // and displayRotation 360.
                boolean unrotated = settings.orientation == 0;
                int sensorOrientation = size.sensorOrientation;
                int rotation = unrotated ? 0 : 90;
                displayRotation = rotation;
                boolean front = session.isFrontFacing();
                if (front) {
                    rotation += sensorOrientation;
                }
                int adjusted = (rotation < 0 ? rotation + 360 : rotation) % 180;
                if (!front && !unrotated) {
                    adjusted += 180;
                }
                if (!front) {
                    displayRotation = 360 - adjusted;
                }
                sensorRotation = adjusted;
                int frameWidth = size.width;
                previewWidth = frameWidth;
                int frameHeight = size.height;
                previewHeight = frameHeight;
                cropOffsetX = 0;
                cropOffsetY = 0;
                cropX = -1.0f;
                cropY = -1.0f;
                // Pacing: with an encoder at 50, a camera at 60 or more is limited to 50;
                // otherwise a camera faster than the encoder but under 60 is limited to the
                // encoder rate, so 30 over 25 gives 25. Any other case means no limit, and rates
                // above 240 are kept as the limit itself.
                int frameFps = size.fps;
                if (frameFps <= 240) {
                    int encoderFps = encoder.frameRate;
                    if (encoderFps == 50) {
                        if (frameFps > encoderFps && frameFps >= 60) {
                            frameFps = encoderFps;
                        } else {
                            frameFps = 0;
                        }
                    } else {
                        if (frameFps > encoderFps && frameFps < 60) {
                            frameFps = encoderFps;
                        } else {
                            frameFps = 0;
                        }
                    }
                    fpsLimit = frameFps;
                } else {
                    fpsLimit = frameFps;
                }
                // Only limits under 60 produce an interval: 25 gives 1000 / 25 = 40 ms and 30
                // gives 33 after truncation; limits of 60 and up leave pacing off.
                if (frameFps > 0 && frameFps < 60) {
                    frameIntervalMs = (int) (1000.0f / frameFps);
                } else {
                    frameIntervalMs = 0;
                }
                int targetWidth;
                int targetHeight;
                if (settings.orientation == 0) {
                    targetWidth = encoder.width;
                    targetHeight = encoder.height;
                } else {
                    targetWidth = encoder.height;
                    targetHeight = encoder.width;
                }
                // Crop the camera frame to the aspect ratio of the stream
                if (frameWidth != targetWidth || frameHeight != targetHeight) {
                    // Example: a 1920 x 1080 frame for a 1280 x 960 stream gives scale max(0.667,
                    // 0.889) = 0.889; the scaled width 1707 exceeds 1280, so the visible width is
                    // 1440 and cropOffsetX is 240, while the height is not cropped.
                    float fw = targetWidth;
                    float fh = targetHeight;
                    float scale = Math.max(fw / frameWidth, fh / frameHeight);
                    int scaledWidth = Math.round(previewWidth * scale);
                    int scaledHeight = Math.round(previewHeight * scale);
                    if (scaledWidth > targetWidth) {
                        int visible = Math.min(previewWidth, Math.round(fw / scale));
                        cropOffsetX = Math.max(Math.round((previewWidth - visible) / 2.0f), 0);
                    }
                    if (scaledHeight > targetHeight) {
                        int visible = Math.min(previewHeight, Math.round(fh / scale));
                        cropOffsetY = Math.max(Math.round((previewHeight - visible) / 2.0f), 0);
                    }
                }
                int offsetX = cropOffsetX;
                // Offsets become fractions of the frame, 240 / 1920 = 0.125 in the example; when
                // the parity of the sensor's quarter turns differs from the stream orientation,
                // the axes are swapped in both the fractions and the pixel offsets.
                if (offsetX > 0 || cropOffsetY > 0) {
                    float fx = (float) offsetX / previewWidth;
                    float fy = (float) cropOffsetY / previewHeight;
                    int rotated = settings.orientation != 0 ? 1 : 0;
                    if (Math.abs(sensorRotation) / 90 % 2 == rotated) {
                        cropX = fx;
                        cropY = fy;
                    } else {
                        cropX = fy;
                        cropY = fx;
                        int swap = cropOffsetX;
                        cropOffsetX = cropOffsetY;
                        cropOffsetY = swap;
                    }
                }
                // Above 240 fps the encoder gets its own EGL window surface on its input surface,
                // created only once.
                if (fpsLimit > 240) {
                    try {
                        if (encoder.eglCore == null) {
                            (encoder.eglCore = new EglCore(eglCore, encoder.inputSurface, true)).makeCurrent();
                        }
                    } catch (Exception ex) {
                    }
                }
                SurfaceRenderer encoderRenderer = encoder.surfaceRenderer;
                if (encoderRenderer != null) {
                    encoderRenderer.reset();
                    encoderRenderer.setCropOffset(cropX, cropY);
                }
                encoder.flipMode = flipMode;
                encoder.sensorRotation = sensorRotation;
                SurfaceRenderer preview = renderer;
                if (preview != null) {
                    preview.reset();
                    preview.setCropOffset(cropX, cropY);
                    ShaderProgram program = preview.program;
                    if (program != null) {
                        program.setSize(encoder.width, encoder.height);
                    }
                }
                // Info slots: exposure range divided by 100000 at 16 with flags at 24 (1 when the
                // range is not empty, 2 when metering is supported or no target exists), facing
                // and torch flags at 36, focus at 48, ISO range at 52 with a flag at 60, exposure
                // compensation range at 64 with a flag at 72, and zoom at 76 with a flag at 84. If
                // the camera cannot be used, all of them are zero.
                if (app.canUseCamera()) {
                    int exposureFlags = cameraSession.getMaxExposureTime() > cameraSession.getMinExposureTime() ? 1 : 0;
                    CameraController exposureSession = cameraSession;
                    PreviewTarget metering = exposureSession.parameters;
                    if (metering != null ? metering.meteringSupported : true) {
                        exposureFlags |= 2;
                    }
                    infoPacket.setPair(16, (int) (exposureSession.getMinExposureTime() / 100000L), (int) (cameraSession.getMaxExposureTime() / 100000L));
                    infoPacket.setValue(24, exposureFlags);
                    CameraController facingSession = cameraSession;
                    PreviewTarget torch = facingSession.parameters;
                    int facingFlags = (torch != null ? torch.torchLevels : 0) > 0 ? 2 : 0;
                    if (facingSession.isFrontFacing()) {
                        facingFlags |= 1;
                    }
                    infoPacket.setValue(36, facingFlags);
                    infoPacket.setValue(48, cameraSession.getFocusRange() > 0.0f ? 3 : 2);
                    infoPacket.setPair(52, cameraSession.getMinIso(), cameraSession.getMaxIso());
                    infoPacket.setValue(60, cameraSession.getMaxIso() > cameraSession.getMinIso() ? 1 : 0);
                    PreviewTarget bounds = cameraSession.parameters;
                    infoPacket.setPair(64, bounds != null ? bounds.minExposureCompensation : 0, bounds != null ? bounds.maxExposureCompensation : 0);
                    PreviewTarget bounds2 = cameraSession.parameters;
                    infoPacket.setValue(72, (bounds2 != null ? bounds2.maxExposureCompensation : 0) > (bounds2 != null ? bounds2.minExposureCompensation : 0) ? 1 : 0);
                    infoPacket.setPair(76, cameraSession.getMinZoom(), cameraSession.getMaxZoom());
                    infoPacket.setValue(84, cameraSession.getMaxZoom() > 0 ? 1 : 0);
                } else {
                    infoPacket.setPair(16, 0, 0);
                    infoPacket.setValue(24, 0);
                    infoPacket.setValue(36, 0);
                    infoPacket.setValue(48, 0);
                    infoPacket.setPair(52, 0, 0);
                    infoPacket.setValue(60, 0);
                    infoPacket.setPair(64, 0, 0);
                    infoPacket.setValue(72, 0);
                    infoPacket.setPair(76, 0, 0);
                    infoPacket.setValue(84, 0);
                }
                StatusBuffer header = streamHeader;
                CameraController statusSession = cameraSession;
                PreviewTarget flashTarget = statusSession.parameters;
                int flash = (flashTarget != null ? (flashTarget.flashAvailable ? 1 : 0) : 0) > 0 ? 1 : 0;
                int zoom = statusSession.getZoom();
                PreviewTarget sensorTarget = cameraSession.parameters;
                // 5000 K is used as the temperature when no preview target exists.
                int temperature = sensorTarget != null ? sensorTarget.temperature.get() : 5000;
                // Byte 13 of the status header is 0 when the flash is available and 15 otherwise;
                // all values are written under the header's lock.
                synchronized (header.lock) {
                    header.data[13] = flash != 0 ? (byte) 0 : (byte) 15;
                    header.putValue(20, 0);
                    header.putValue(24, temperature);
                    header.putValue(28, 0);
                    header.putValue(36, 0);
                    header.putValue(48, zoom);
                }
                TcpClient client = app.tcpClient;
                InfoPacket packet = infoPacket;
                // The packet is attached and its token queued only while connected; a failed put
                // is ignored.
                if (client.connected.get()) {
                    try {
                        client.pendingInfo = packet;
                        client.queue.put(client.lastInfo);
                    } catch (Exception ex) {
                    }
                }
                // With a listener the app is marked busy; the main activity gets its update only
                // while its UI is active.
                if (listener != null) {
                    AppController.instance.setBusy(true);
                    MessageHandlerTask task = listener;
                    switch (task.kind) {
                        case 0:
                            if (((MainActivity) task.owner).uiActive) {
                                ((MainActivity) task.owner).runOnUiThread(new MainActivityAction(task, (byte) 3));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Selects a device for connection, only while idle: not running, not connected, not
     * connecting, and with a listener. Without a host, the index is looked up first as a USB
     * device, then in deviceEntries with an out-of-range index read as 0, though selectDevice
     * still gets the original index. With a host, a connection starts at the given port raised to
     * at least 5895, so port 0 becomes 5895.
     */
    public final void handleSelectDevice(Message msg) {
        QualityMessage request = (QualityMessage) msg.obj;
        if (request != null) {
            AppController app = AppController.instance;
            if (!isRunning.get() && !app.tcpClient.connected.get() && !app.connecting.get() && listener != null) {
                if (TextUtils.isEmpty(request.host)) {
                    int idx = request.index;
                    DeviceEntry entry = app.usbDevices.find(idx);
                    if (entry == null) {
                        if (idx < 0 || idx >= app.deviceEntries.size()) {
                            idx = 0;
                        }
                        List<DeviceEntry> entries = app.deviceEntries;
                        // The list is read under its own lock and the index checked again there,
                        // so a shrunken list yields no entry rather than an exception.
                        synchronized (entries) {
                            if (idx < app.deviceEntries.size()) {
                                entry = app.deviceEntries.get(idx);
                            } else {
                                entry = null;
                            }
                        }
                    }
                    if (entry != null) {
                        listener.showTitle(!TextUtils.isEmpty(entry.label) ? entry.label : entry.address);
                        app.selectDevice(request.index);
                        listener.refreshUi();
                        return;
                    }
                } else {
                    listener.showTitle(request.host);
                    app.connectTo(Math.max(request.port, 5895), null, request.host, true, false);
                    listener.refreshUi();
                }
            }
        }
    }

    /**
     * Connects to a remembered device by list index while idle; if connectTo fails, that entry is
     * removed from the history and the list saved.
     */
    public final void handleSelectFromList(Message msg) {
        AppController app = AppController.instance;
        if (!isRunning.get() && !app.tcpClient.connected.get() && !app.connecting.get() && listener != null) {
            int idx = (Integer) msg.obj;
            DeviceEntry entry = app.deviceList.get(idx);
            if (entry != null) {
                listener.showTitle(!TextUtils.isEmpty(entry.label) ? entry.label : entry.address);
                DeviceEntry entry2 = app.deviceList.get(idx);
                if (entry2 != null) {
                    String label = entry2.label;
                    String address = entry2.address;
                    if (!app.connectTo(entry2.port, label, address, true, false)) {
                        DeviceList history = app.deviceList;
                        synchronized (history.items) {
                            // The index is checked under the list's lock before removal, so an
                            // index that is no longer valid leaves the list as it was.
                            if (idx >= 0 && idx < history.items.size()) {
                                history.items.remove(idx);
                                history.dirty = true;
                            }
                        }
                        app.deviceList.save(app.prefs);
                    }
                }
                listener.refreshUi();
            }
        }
    }

    /**
     * Runs the one-time setup on the capture thread from msg.obj, a Context: fixed info packet
     * ranges, the watermark source, audio capture, the camera availability callback, and power and
     * Wi-Fi listeners. It ends by setting handlerReady and notifying stateLock, which releases
     * startCaptureThread.
     */
    public final void initCameraManager(Message msg) {
        Context resources = (Context) msg.obj;
        infoPacket.setPair(40, 0, 100);
        infoPacket.setPair(28, 2000, 8000);
        BitmapHolder tf = encoder.bitmapHolder;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the watermark at its pixel size instead of scaling it for screen
        // density.
        options.inScaled = false;
        tf.source = BitmapFactory.decodeResource(resources.getResources(),
                R.drawable.watermark3x, options);
        audioCapture = new AudioCapture(appContextHelper, resources);
        cameraManager = (CameraManager) resources.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        // A null handler delivers availability callbacks on the current thread's looper.
        cameraManager.registerAvailabilityCallback(cameraAvailabilityCallback, null);

        PowerReceiver receiver = powerReceiver;
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // registerReceiver returns the sticky battery intent, which seeds isCharging before
            // any broadcast arrives; charging and full both count as charging.
            Intent battery = resources.registerReceiver(receiver, filter);
            if (battery != null) {
                int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                receiver.owner.isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL);
            }
        } catch (Exception ignored) { }

        try {
            NetworkRequest.Builder builder = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            ConnectivityManager manager = (ConnectivityManager) resources.getSystemService(Context.CONNECTIVITY_SERVICE);
            // isNetworkReady starts from whether a device id is available; Wi-Fi changes after
            // this go to NetworkCallback.
            isNetworkReady = !TextUtils.isEmpty(DeviceIdentity.getDeviceId());
            manager.registerNetworkCallback(builder.build(), new NetworkCallback(this, manager));
        } catch (Exception ignored) { }

        synchronized (stateLock) {
            handlerReady = true;
            stateLock.notify();
        }
    }

    /**
     * Tears down the preview GL objects and the shared EGL display, marks the pipeline released,
     * stops camera availability callbacks, and then sets handlerReady so a waiting stopPipeline
     * returns.
     */
    public final void releaseResources() {
        outputSurface = null;
        releaseGl();
        if (eglCore != null) {
            try {
                eglCore.releaseContext();
                eglCore.terminate();
            } catch (Exception ex) { }
            eglCore = null;
        }
        AppController.instance.setPipelineReleased(true);
        cameraManager.unregisterAvailabilityCallback(cameraAvailabilityCallback);
        synchronized (stateLock) {
            handlerReady = true;
            stateLock.notify();
        }
    }

    /**
     * Switches the overlay mode from msg.obj, ignoring a repeat of the current mode. Mode 3 starts
     * centered with a size of a quarter of the shorter surface side and stops at half that; on a
     * 1080 x 1920 surface: size 270, threshold 135, step max(2, 135 / 15) = 9, so drawFrame draws
     * it 16 times, shrinking by 9 each time, before turning the mode off.
     */
    public final void handleOverlayMode(Message msg) {
        int mode = (Integer) msg.obj;
        if (overlayMode == mode) {
            return;
        }
        if (mode == 3) {
            overlayPosition.x = surfaceWidth / 2;
            overlayPosition.y = surfaceHeight / 2;
            int size = Math.min(surfaceWidth, surfaceHeight) / 4;
            overlayPosition.size = size;
            overlayThreshold = size / 2;
            overlayStep = Math.max(2, (size - overlayThreshold) / 15);
            if (textOverlay != null) {
                textOverlay.updateVertices(overlayPosition.x, overlayPosition.y, overlayPosition.size);
            }
        }
        if (textOverlay != null) {
            // Mode 2 draws the text and its shadow at half alpha; every other mode uses full
            // alpha.
            float alpha = mode == 2 ? 0.5f : 1.0f;
            textOverlay.color[3] = alpha;
            textOverlay.shadowColor[3] = alpha;
        }
        overlayMode = mode;
        overlayFrame = 0;
    }

    /**
     * Applies a mirror flag from msg.obj when it differs from the encoder's: updates the encoder
     * and stream header, saves the setting under "pre_video_mirror" only if it changed, and tells
     * the main activity.
     */
    public final void handleMirrorChanged(Message msg) {
        boolean mirror = (Boolean) msg.obj;
        if (encoder.flipVertical != mirror) {
            encoder.flipVertical = mirror;
            streamHeader.setMirror(mirror);
            AppController app = AppController.instance;
            StreamSettings settings = app.settings;
            if (settings.mirrorHorizontal != mirror) {
                settings.mirrorHorizontal = mirror;
                SharedPreferences.Editor editor = app.prefs.edit();
                editor.putBoolean("pre_video_mirror", settings.mirrorHorizontal);
                editor.apply();
            }
            MessageHandlerTask task = listener;
            if (task != null) {
                byte value = (byte) (mirror ? 1 : 0);
                switch (task.kind) {
                    case 0:
                        ((MainActivity) task.owner).runOnUiThread(new ListenerIntTask(task, value, (byte) 5));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts as a toggle: a running session is disconnected. Otherwise it takes the socket accepted
     * by discovery, resets the TCP client, attaches the socket with a read timeout and its
     * streams, and runs the handshake. A successful handshake remembers serial, host and port for
     * the reconnect in closeCamera and notifies the UI; every other outcome, including no listener
     * or a connection already in progress, ends in disconnect.
     */
    public final void connectStream() {
        if (isRunning.get()) {
            AppController.instance.disconnect();
            return;
        }
        AppController target = AppController.instance;
        Socket socket = target.discovery.acceptor.clientSocket;
        if (socket == null) {
            target.disconnect();
            return;
        }
        if (this.listener != null) {
            TcpClient tcp = target.tcpClient;
            AtomicBoolean connecting = target.connecting;
            boolean handshake = false;
            if (!connecting.get() && !tcp.connected.get()) {
                // connecting stays set for the whole handshake and is cleared afterwards whatever
                // the result.
                connecting.set(true);
                target.prepareConnect();
                tcp.connectState = 2;
                tcp.sending.set(false);
                tcp.authorized = false;
                tcp.ready = false;
                tcp.paused = false;
                tcp.retryCount = 0;
                tcp.socket = socket;
                try {
                    InetSocketAddress remote = (InetSocketAddress) socket.getRemoteSocketAddress();
                    if (remote != null) {
                        tcp.remoteHost = remote.getAddress().getHostAddress();
                    }
                } catch (Exception ignored) { }

                try {
                    if (tcp.socket.isConnected()) {
                        tcp.socket.setSoTimeout(TcpClient.TIMEOUT_MS);
                        tcp.setStreams(tcp.socket.getInputStream(), tcp.socket.getOutputStream());
                    }
                } catch (Exception ex) {
                    tcp.authorized = false;
                }
                handshake = tcp.handshake();
                if (handshake) {
                    target.sessionActive = false;
                    target.pendingMode = 0;
                    String serial = tcp.serialNumber;
                    if (!TextUtils.isEmpty(serial)) {
                        target.lastSerial = serial;
                        String host = tcp.remoteHost;
                        if (tcp.remotePort > 0 && !TextUtils.isEmpty(host)) {
                            target.lastPort = tcp.remotePort;
                            target.lastAddress = host;
                        }
                    }
                    target.notifyConnected();
                }
                connecting.set(false);
            }
            if (handshake) {
                MessageHandlerTask task = listener;
                switch (task.kind) {
                    case 0:
                        if (((MainActivity) task.owner).uiActive) {
                            ((MainActivity) task.owner).runOnUiThread(new MainActivityAction(task, (byte) 1));
                        }
                        return;
                    default:
                        new Handler(((MediaService) task.owner).getMainLooper()).post(new ServiceNotifyTask(task, (byte) 1));
                        return;
                }
            }
        }
        try {
            AppController.instance.disconnect();
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the preview surface size and rebuilds the overlay matrices. The orthographic
     * projection maps y from 0 at the top to height at the bottom, so overlay coordinates are
     * pixels from the top-left corner. Zero or negative sizes are ignored.
     */
    public final void handleSurfaceSize(Message msg) {
        int width = msg.arg1;
        int height = msg.arg2;
        if (width > 0 && height > 0) {
            surfaceWidth = width;
            surfaceHeight = height;
            Matrix.setIdentityM(projectionMatrix, 0);
            Matrix.setIdentityM(viewMatrix, 0);
            Matrix.setIdentityM(mvpMatrix, 0);
            Matrix.orthoM(projectionMatrix, 0, 0, width, height, 0, -1, 1);
            Matrix.setLookAtM(viewMatrix, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0);
            Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
            GridOverlay grid = gridOverlay;
            if (grid != null) {
                // Lines at one and two thirds of the surface, plus a shadow offset by one pixel
                float[] vertices = GridOverlay.verticesA;
                float fh = surfaceHeight;
                float fw = surfaceWidth;
                vertices[1] = fh / 3.0f;
                vertices[3] = fw;
                vertices[4] = vertices[1];
                vertices[7] = fh * 2.0f / 3.0f;
                vertices[9] = fw;
                vertices[10] = vertices[7];
                vertices[15] = vertices[12] = fw / 3.0f;
                vertices[16] = fh;
                vertices[21] = vertices[18] = fw * 2.0f / 3.0f;
                vertices[22] = fh;
                FloatBuffer first = grid.firstBuffer;
                // put leaves the buffer position at the end, so it is rewound to 0 for GL to read
                // the vertices from the start.
                first.put(vertices);
                ((Buffer) first).position(0);
                // The shadow copy shifts the horizontal lines down by one pixel and the vertical
                // lines right by one.
                float[] shadow = GridOverlay.verticesB;
                shadow[1] = vertices[1] + 1.0f;
                shadow[3] = vertices[3];
                shadow[4] = vertices[4] + 1.0f;
                shadow[7] = vertices[7] + 1.0f;
                shadow[9] = vertices[9];
                shadow[10] = vertices[10] + 1.0f;
                shadow[12] = vertices[12] + 1.0f;
                shadow[15] = vertices[15] + 1.0f;
                shadow[16] = vertices[16];
                shadow[18] = vertices[18] + 1.0f;
                shadow[21] = vertices[21] + 1.0f;
                shadow[22] = vertices[22];
                FloatBuffer second = grid.secondBuffer;
                second.put(shadow);
                ((Buffer) second).position(0);
            }
        }
    }

    /**
     * Responds to a new or lost preview surface from msg.obj. A new surface, or the same one
     * without a window surface, rebuilds the preview GL objects; when that fails on a display just
     * created, up to two fresh displays are tried. A null surface drops the preview and frees its
     * GL objects.
     */
    public final void handleSurfaceChanged(Message msg) {
        Surface surface = (Surface) msg.obj;
        try {
            if (surface != null) {
                if (surface != outputSurface || windowSurface == null) {
                    boolean createdDisplay;
                    if (eglCore == null) {
                        createEglCore();
                        createdDisplay = true;
                    } else {
                        createdDisplay = false;
                    }
                    releaseGl();
                    outputSurface = surface;
                    setupRenderer();
                    if (windowSurface == null && createdDisplay) {
                        int attempt = 0;
                        do {
                            if (attempt >= 2) {
                                break;
                            }
                            releaseGl();
                            try {
                                if (eglCore != null) {
                                    eglCore.releaseContext();
                                    eglCore.terminate();
                                    eglCore = null;
                                }
                            } catch (Exception ignored) { }
                            eglCore = new EglDisplayHolder(EGL14.EGL_NO_CONTEXT, ++attempt);
                            setupRenderer();
                        } while (windowSurface == null);
                    }
                    if (eglCore == null) {
                        createEglCore();
                    }
                }
                // Resetting the blank count lets onFrameAvailable draw into the new surface again.
                blankFrameCount = 0;
                isBlackFrame = false;
            } else {
                outputSurface = null;
                releaseGl();
            }
        } catch (Exception ex) { }
    }

    /**
     * Handles each new camera image: latches it into the texture, applies frame pacing, draws it
     * into the encoder and then, when a preview is ready, into the preview. Exceptions are
     * swallowed, so one failing frame does not stop later calls.
     */
    public final void onFrameAvailable() {
        float[] matrix = texMatrix;
        try {
            if (cameraTexture != null) {
                // updateTexImage runs before the pacing check, so even dropped frames are consumed
                // and the texture keeps receiving new images.
                cameraTexture.updateTexImage();
                cameraTexture.getTransformMatrix(matrix);
                // Drop frames that arrive before the next scheduled frame time
                if (frameIntervalMs > 0) {
                    // Trace with a 40 ms interval: frames at 0, 33, 66 and 100 ms give draw (next
                    // 40), drop, draw (next 80), draw (next 120).
                    long now = System.currentTimeMillis();
                    long start = startTime;
                    if (start == 0) {
                        startTime = now;
                        nextFrameTime = 0;
                        start = now;
                    }
                    long elapsed = now - start;
                    long next = nextFrameTime;
                    if (elapsed < next) {
                        return;
                    }
                    nextFrameTime = next + frameIntervalMs;
                }
                encoder.drawFrame(matrix);
                if (windowSurface != null && surfaceWidth > 0 && surfaceHeight > 0) {
                    // After two black clears the preview stops drawing until blankFrameCount is
                    // reset.
                    if (blankFrameCount < 2) {
                        drawFrame();
                    }
                    MessageHandlerTask task = listener;
                    if (task != null) {
                        switch (task.kind) {
                            case 0: {
                                long now = System.currentTimeMillis();
                                MainActivity activity = (MainActivity) task.owner;
                                // The main activity is notified at most once per 20 seconds, and
                                // only while its notice count is under two.
                                if (now - activity.lastFrameNotice >= 20000L) {
                                    activity.lastFrameNotice = now;
                                    if (activity.frameNoticeCount < 2) {
                                        activity.runOnUiThread(new FrameNotifyTask(task, now));
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
    }

    /**
     * Prepares microphone capture into audioCapture. It first routes input to a Bluetooth SCO or
     * BLE headset if one is present, then tries stereo 16-bit PCM at 44100, 32000, 16000, 22050,
     * 11025, 8000 and 48000 Hz in that order, keeping the first recorder that initializes and
     * passes supportsFormat. If none does, ready stays false and openCamera marks audio inactive.
     */
    public final void startAudioRecord(int bufferSizeBytes) {
        AudioCapture capture = audioCapture;
        capture.hasCommDevice = false;
        AudioManager manager = capture.audioManager;
        if (manager != null) {
            try {
                // On UPSIDE_DOWN_CAKE and later the communication device is set directly, with
                // setBluetoothScoOn also called below SDK 37; earlier versions start SCO when any
                // input device of a matching type exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    for (AudioDeviceInfo device : manager.getAvailableCommunicationDevices()) {
                        int type = device.getType();
                        if ((type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLE_HEADSET)
                                && manager.setCommunicationDevice(device)) {
                            if (Build.VERSION.SDK_INT < 37) {
                                manager.setBluetoothScoOn(true);
                            }
                            capture.hasCommDevice = true;
                            break;
                        }
                    }
                } else {
                    for (AudioDeviceInfo info : manager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                        int type = info.getType();
                        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || type == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                            manager.startBluetoothSco();
                            manager.setBluetoothScoOn(true);
                            capture.hasCommDevice = true;
                            break;
                        }
                    }
                }
            } catch (Exception ex) { }
        }
        capture.channels = (byte) 2;
        capture.ready = false;
        capture.frameCount = 0;
        capture.running.set(false);
        try {
            capture.bufferSize = bufferSizeBytes;
            capture.chunkSize = 1024;
            int[] rates = {44100, 32000, 16000, 22050, 11025, 8000, 48000};
            for (int i = 0; i < 7; i++) {
                int sampleRate = rates[i];
                capture.minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) << 1;
                // For a valid minimum size m, recordBufferSize is (m * 8) / 8 * 2 = 2m, the same
                // as minBufferSize; m = 3528 gives 7056.
                int recordBufferSize = (AudioRecord.getMinBufferSize(sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT) << 3) / 8 << 1;
                AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
                // A recorder that fails to initialize is released and the next rate tried; an
                // exception instead ends the whole search with ready still false.
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    record.release();
                    record = null;
                }
                if (record != null) {
                    if (capture.supportsFormat(sampleRate, capture.channels)) {
                        capture.sampleRate = sampleRate;
                        capture.record = record;
                        capture.ready = true;
                        return;
                    }
                    record.release();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Frees the preview window surface, the renderer program and the overlay shaders and programs,
     * resetting each id to -1 and each field to null, so a second call finds nothing to free. Ids
     * of 0 or below are skipped as never created.
     */
    public final void releaseGl() {
        try {
            if (windowSurface != null) {
                windowSurface.release();
                windowSurface = null;
            }
            SurfaceRenderer current = renderer;
            if (current != null) {
                ShaderProgram program = current.program;
                if (program != null) {
                    program.release();
                    current.program = null;
                }
                Matrix.setIdentityM(current.matrix, 0);
                current.ready = false;
                current.cropped = false;
                current.matrixKey = 0;
                renderer = null;
            }
            if (textOverlay != null) {
                if (textOverlay.vertexShader > 0) {
                    GLES20.glDeleteShader(textOverlay.vertexShader);
                    textOverlay.vertexShader = -1;
                }
                if (textOverlay.fragmentShader > 0) {
                    GLES20.glDeleteShader(textOverlay.fragmentShader);
                    textOverlay.fragmentShader = -1;
                }
                if (textOverlay.mProgram > 0) {
                    GLES20.glDeleteProgram(textOverlay.mProgram);
                    textOverlay.mProgram = -1;
                }
                textOverlay = null;
            }
            if (gridOverlay != null) {
                if (gridOverlay.vertexShader > 0) {
                    GLES20.glDeleteShader(gridOverlay.vertexShader);
                    gridOverlay.vertexShader = -1;
                }
                if (gridOverlay.fragmentShader > 0) {
                    GLES20.glDeleteShader(gridOverlay.fragmentShader);
                    gridOverlay.fragmentShader = -1;
                }
                if (gridOverlay.program > 0) {
                    GLES20.glDeleteProgram(gridOverlay.program);
                    gridOverlay.program = -1;
                }
                gridOverlay = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Draws the current camera texture to the preview window: makes the window surface current,
     * since onFrameAvailable calls this right after the encoder's draw, then either clears to
     * black or draws the frame with overlays and grid, and swaps buffers. A failed swap is only
     * logged.
     */
    public final void drawFrame() {
        windowSurface.makeCurrent();
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        if (isBlackFrame) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            blankFrameCount++;
        } else {
            // Preview rotation is sensorRotation plus flipMode, with the encoder's two flip flags.
            renderer.drawFrame(encoder.textureId, sensorRotation + flipMode,
                    encoder.flipVertical, encoder.flipHorizontal, texMatrix);
            if (overlayMode != 0) {
                // Mode 1 blinks: overlayFrame counts 0 to 4 and the overlay is drawn on 0 and 1
                // only, so it shows on two frames out of every five.
                if (overlayMode == 1) {
                    if (overlayFrame++ < 2) {
                        textOverlay.draw(mvpMatrix);
                    }
                    if (overlayFrame > 4) {
                        overlayFrame = 0;
                    }
                } else if (overlayMode == 2) {
                    textOverlay.draw(mvpMatrix);
                } else if (overlayMode == 3) {
                    // Mode 3 draws and shrinks once per frame until the size falls below the
                    // threshold, then switches itself off.
                    if (overlayPosition.size >= overlayThreshold) {
                        textOverlay.draw(mvpMatrix);
                        overlayPosition.size = overlayPosition.size - overlayStep;
                        textOverlay.updateVertices(overlayPosition.x, overlayPosition.y, overlayPosition.size);
                    } else {
                        overlayMode = 0;
                    }
                }
            }
            if (gridOverlay != null) {
                GridOverlay grid = gridOverlay;
                int colorHandle = grid.colorHandle, positionHandle = grid.positionHandle;
                // Two passes share one program: the grid lines in their color, then the
                // one-pixel-shifted copy in the shadow color. A stride of 12 bytes is three floats
                // per vertex.
                if (grid.program > 0) {
                    GLES20.glUseProgram(grid.program);
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    GLES20.glLineWidth(1.0f);
                    GLES20.glEnableVertexAttribArray(positionHandle);
                    GLES20.glUniformMatrix4fv(grid.mvpHandle, 1, false, mvpMatrix, 0);
                    GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, grid.firstBuffer);
                    GLES20.glUniform4fv(colorHandle, 1, grid.color, 0);
                    int count = GridOverlay.vertexCount;
                    GLES20.glDrawArrays(GLES20.GL_LINES, 0, count);
                    GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, grid.secondBuffer);
                    GLES20.glUniform4fv(colorHandle, 1, grid.shadowColor, 0);
                    GLES20.glDrawArrays(GLES20.GL_LINES, 0, count);
                    GLES20.glDisableVertexAttribArray(positionHandle);
                }
            }
            blankFrameCount = 0;
        }
        EglCore surface = windowSurface;
        if (!EGL14.eglSwapBuffers(surface.holder.eglDisplay, surface.eglSurface)) {
            Log.d("Grafika", "WARNING: swapBuffers() failed");
        }
    }

    /**
     * Saves the current camera and its settings. When canUseCamera allows it, cameraParams is
     * filled from the session: a locked mode is stored as 2, distance and temperature are -1 when
     * unsupported, and white balance gains are read unless the white balance mode is 1. The camera
     * id and validity are written whenever preferences exist; the details only when valid, and
     * gains only for white balance mode 0 with a positive red gain.
     */
    public final void savePreferences() {
        if (cameraSession != null) {
            String sound = cameraSession.cameraId;
            if (!TextUtils.isEmpty(sound)) {
                AppController metal = AppController.instance;
                CameraParams lc = metal.cameraParams;
                // The assignment stores the canUseCamera result in lc.valid and tests it in the
                // same step.
                if (lc.valid = metal.canUseCamera()) {
                    lc.aeMode = isExposureLocked ? 2 : cameraSession.getExposureMode();
                    lc.afMode = isFocusLocked ? 2 : cameraSession.getFocusMode();
                    lc.wbMode = !isWhiteBalanceLocked ? cameraSession.getWhiteBalanceMode() : 2;
                    PreviewTarget flashTarget = cameraSession.parameters;
                    lc.flashMode = flashTarget != null ? flashTarget.flashState.get() : 0;
                    PreviewTarget exposureTarget = cameraSession.parameters;
                    lc.exposureNs = exposureTarget != null ? exposureTarget.exposureNs.get() : 0L;
                    PreviewTarget evTarget = cameraSession.parameters;
                    lc.evComp = evTarget != null ? evTarget.exposureCompensation.get() : 0;
                    lc.iso = cameraSession.getIso();
                    CameraController distanceSession = cameraSession;
                    PreviewTarget distanceTarget = distanceSession.parameters;
                    lc.distance = (distanceTarget != null ? distanceTarget.hasDistance : false) ? distanceSession.getFocusDistance() : -1;
                    PreviewTarget temperatureTarget = cameraSession.parameters;
                    lc.temperature = (temperatureTarget != null ? temperatureTarget.hasTemperature : false)
                            ? (temperatureTarget != null ? temperatureTarget.temperature.get() : 5000) : -1;
                    lc.zoom = cameraSession.getZoom();
                    // gainR starts at 0, so a missing gain vector leaves it non-positive and no
                    // gains are saved.
                    lc.gainR = 0.0f;
                    CameraController physicalSession = cameraSession;
                    lc.physicalId = physicalSession.physicalCameraId;
                    if (lc.wbMode != 1) {
                        PreviewTarget gainTarget = physicalSession.parameters;
                        RggbChannelVector vector = gainTarget != null ? gainTarget.getGains() : null;
                        if (vector != null) {
                            lc.gainR = vector.getRed();
                            lc.gainEven = vector.getGreenEven();
                            lc.gainOdd = vector.getGreenOdd();
                            lc.gainB = vector.getBlue();
                        }
                    }
                }
                lc = metal.cameraParams;
                if (metal.prefs != null) {
                    try {
                        metal.cameraName = sound;
                        if (!TextUtils.isEmpty(sound)) {
                            SharedPreferences.Editor bandname = metal.prefs.edit();
                            bandname.putString("pre_camera", sound);
                            bandname.putBoolean("pre_camera_valid", lc.valid);
                            if (lc.valid) {
                                bandname.putInt("pre_camera_ae", lc.aeMode);
                                bandname.putInt("pre_camera_af", lc.afMode);
                                bandname.putInt("pre_camera_wb", lc.wbMode);
                                bandname.putInt("pre_camera_flash", lc.flashMode);
                                bandname.putInt("pre_camera_ev", lc.evComp);
                                bandname.putInt("pre_camera_iso", lc.iso);
                                bandname.putInt("pre_camera_distance", lc.distance);
                                bandname.putInt("pre_camera_zoom", lc.zoom);
                                bandname.putInt("pre_camera_temperature", lc.temperature);
                                bandname.putLong("pre_camera_exposure", lc.exposureNs);
                                bandname.putString("pre_physical_camera_id", !TextUtils.isEmpty(lc.physicalId) ? lc.physicalId : "");
                                if (lc.wbMode == 0) {
                                    float gainR = lc.gainR;
                                    if (gainR > 0) {
                                        bandname.putFloat("pre_camera_gain_r", gainR);
                                        bandname.putFloat("pre_camera_gain_e", lc.gainEven);
                                        bandname.putFloat("pre_camera_gain_o", lc.gainOdd);
                                        bandname.putFloat("pre_camera_gain_b", lc.gainB);
                                    }
                                }
                            }
                            bandname.apply();
                        }
                    } catch (Exception ignored) { }
                }
            }
        }
    }

    /**
     * Exposure version of the white balance toggle: a negative mode gives 0 from 1, 1 when locked,
     * else 2; the lock follows mode 2 and the target is only called on a change.
     */
    public final void setExposureMode(int mode) {
        int k = mode;
        if (cameraSession == null) {
            return;
        }
        if (k < 0) {
            if (cameraSession.getExposureMode() == 1) {
                k = 0;
            } else if (isExposureLocked) {
                k = 1;
            } else {
                k = 2;
            }
        }
        isExposureLocked = k == 2;
        if (k != cameraSession.getExposureMode()) {
            PreviewTarget target = cameraSession.parameters;
            if (target != null) {
                target.setExposure(k);
            }
        }
    }

    /**
     * Focus version of the same toggle; from 0 unlocked, repeated toggles give 2, then 1, then 0.
     */
    public final void setFocusMode(int mode) {
        int k = mode;
        if (cameraSession == null) {
            return;
        }
        if (k < 0) {
            if (cameraSession.getFocusMode() == 1) {
                k = 0;
            } else if (!isFocusLocked) {
                k = 2;
            } else {
                k = 1;
            }
        }
        isFocusLocked = k == 2;
        if (k != cameraSession.getFocusMode()) {
            PreviewTarget target = cameraSession.parameters;
            if (target != null) {
                target.setFocus(k);
            }
        }
    }

    /**
     * Searching resumes once a stream is over: the device search restarts unless one is running.
     */
    public final void refreshScanning() {
        if (!isRunning.get()) {
            AppController.instance.restartSearch();
        }
    }
}
