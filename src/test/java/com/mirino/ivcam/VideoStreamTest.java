package com.mirino.ivcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.util.Range;
import android.util.Size;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import desktop.DesktopStandIn;
import unnamed.AppController;
import unnamed.CameraStreamer;
import unnamed.SurfaceVideoEncoder;

/**
 * The video path from the app's start: a desktop connects, the camera opens (msg 32), and the
 * frames the encoder hands on reach the desktop stand-in as the code packs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStreamTest.SurfaceInputCodec.class)
public class VideoStreamTest {
    /** A phone's encoder gives an input surface, which Robolectric's MediaCodec does not. */
    @Implements(MediaCodec.class)
    public static class SurfaceInputCodec extends ShadowMediaCodec {
        @Implementation
        protected Surface createInputSurface() {
            // An input surface backed by a texture, enough for the encoder setup to get one.
            return new Surface(new SurfaceTexture(0));
        }
    }

    private Context app;
    private DesktopStandIn desktop;

    @Before
    public void setUpTheHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        desktop = phoneHost(app);
    }

    /** The three addresses the app contacts, pointed at this machine; the caller commits. */
    static SharedPreferences.Editor loopback(Context app) {
        // Returned uncommitted so a caller can add its own entries first, as the update check test
        // does with its server's URL.
        return PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pre_broadcast_address", "127.0.0.1")
                .putString("pre_update_url", "http://127.0.0.1:9/")
                .putString("pre_activation_url", "http://127.0.0.1:9/");
    }

    /** Points the app at loopback and gives the host a camera and a video encoder, as a phone has. */
    public static DesktopStandIn phoneHost(Context app) throws Exception {
        loopback(app).commit();
        // Both are granted up front, so no permission request stops the start.
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A front camera and a hardware AVC encoder that takes a surface, as on a phone.
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics set = Shadow.extract(camera);
        set.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        set.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        set.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        set.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        set.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        // Two frame-rate ranges, 15–30 and 30–30, both reaching 30.
        set.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        set.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(1920, 1080)).build());
        // Its manual controls: exposure, ISO, focus, white balance, zoom, locks and metering regions.
        set.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {
                CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING});
        set.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(1000000L, 500000000L));
        set.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        set.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        set.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true);
        set.set(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, true);
        set.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[] {0, 1});
        set.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1, 3});
        set.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        set.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        set.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        set.set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, new Range<>(0.5f, 8f));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", camera);
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel41;
        // The only encoder on the host: hardware AVC, High profile at level 4.1, taking a surface,
        // up to 1920x1080.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.phone.avc.encoder").setIsEncoder(true)
                .setIsHardwareAccelerated(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {high})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        return new DesktopStandIn("Desktop", "SERIAL-5", 0, false);
    }

    @After
    public void stopTheDesktop() throws Exception {
        desktop.close();
    }

    /**
     * Up to 200 rounds of 50 ms, 10 s, each idling the capture and the main loopers from the test
     * thread; CameraStreamer.instance must already exist. The final assert fails the test on
     * timeout.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(CameraStreamer.instance.captureHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The encoder hands on one output buffer, as CodecCallback does for the video encoder. */
    static void encoded(int flags, long ptsUs, byte[] bytes) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0 and the whole array as the size, with the given time and flags.
        info.set(0, bytes.length, ptsUs, flags);
        CameraStreamer.instance.encoder.frameListener.encodeVideoFrame(info, ByteBuffer.wrap(bytes));
    }

    /** A media packet as the desktop reads it: type 9, time, size of what follows the prefix, body. */
    private static byte[] packet(long timeMs, byte[] body) {
        byte[] data = new byte[12 + body.length];
        data[0] = 9;
        for (int i = 0; i < 5; i++) {
            data[1 + i] = (byte) (timeMs >> 8 * i);
        }
        for (int i = 0; i < 4; i++) {
            data[6 + i] = (byte) (body.length >> 8 * i);
        }
        System.arraycopy(body, 0, data, 12, body.length);
        return data;
    }

    /**
     * Tag at 0, 1 at 1, bytes 2 to 4 zero, the frame length big-endian (ByteBuffer's default) in 5
     * to 8, the frame from 9. For example, the 8-byte key frame gives a 17-byte body whose length
     * field reads 0,0,0,8.
     */
    private static byte[] frame(int tag, byte[] frame) {
        byte[] body = new byte[9 + frame.length];
        body[0] = (byte) tag;
        body[1] = 1;
        ByteBuffer.wrap(body, 5, 4).putInt(frame.length);
        System.arraycopy(frame, 0, body, 9, frame.length);
        return body;
    }

    /**
     * Starts the app from the launcher; the desktop connects to the phone's server socket and the
     * screen then opens the camera (msg 32).
     */
    public static MainActivity startStreaming(Context app, DesktopStandIn desktop) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The port the app's acceptor bound, read back from its socket.
        desktop.connectTo(AppController.instance.discovery.acceptor.serverSocket.getLocalPort());
        waitFor(() -> CameraStreamer.instance.isRunning.get());
        return activity;
    }

    /** The count-th packet of this type the desktop got (audio packets come in between). */
    private DesktopStandIn.Report received(int type, int count) throws InterruptedException {
        waitFor(() -> desktop.reports("packet").stream().filter(p -> p.type() == type).count() >= count);
        // Other types are filtered out first, so skip(count - 1) lands on the count-th packet of
        // this type.
        return desktop.reports("packet").stream().filter(p -> p.type() == type).skip(count - 1).findFirst().get();
    }

    @Test
    public void hevcWithHlgAsksForThePlainTenBitProfile() {
        SurfaceVideoEncoder encoder = new SurfaceVideoEncoder(null);
        encoder.useAvc = false;
        encoder.hdrMode = 2;
        MediaFormat format = encoder.createMediaFormat();
        assertEquals(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10, format.getInteger(MediaFormat.KEY_PROFILE));
        assertEquals(MediaFormat.COLOR_TRANSFER_HLG, format.getInteger(MediaFormat.KEY_COLOR_TRANSFER));
    }

    @Test
    public void aConnectedDesktopGetsTheHeaderTheInfoAndTheFrames() throws Exception {
        startStreaming(app, desktop);
        CameraStreamer streamer = CameraStreamer.instance;
        DesktopStandIn.Report header = desktop.await("header", 1, 5000);
        assertNotNull(header);
        SurfaceVideoEncoder encoder = streamer.encoder;
        assertEquals(encoder.width, header.intAt(8));
        assertEquals(encoder.height, header.intAt(12));
        assertEquals(encoder.frameRate, header.intAt(16));
        assertEquals(encoder.bitrate, header.intAt(20));
        assertEquals(0, header.intAt(24));
        // The info packet, type 0x10, arrives byte for byte as the streamer built it.
        assertArrayEquals(streamer.infoPacket.buffer, received(0x10, 1).data);

        // Codec config (SPS, PPS), a key frame and a delta frame travel as the packetizer builds them.
        byte[] sps = {0x67, 0x42, 0x00, 0x1f};
        byte[] pps = {0x68, (byte) 0xce, 0x3c};
        // The same SPS and PPS as above, each after a 0,0,0,1 start code, in one buffer.
        encoded(MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 1_000_000L, new byte[] {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c});
        byte[] key = {0, 0, 0, 1, 0x65, 1, 2, 3};
        byte[] delta = {0, 0, 0, 1, 0x41, 9};
        encoded(MediaCodec.BUFFER_FLAG_KEY_FRAME, 1_033_000L, key);
        encoded(0, 1_066_000L, delta);
        // Config body: 0x17 at 0, the SPS length at 12, the SPS from 13, the PPS length at 15 +
        // SPS length and the PPS after it. For example, an SPS of 4 and a PPS of 3 bytes give 23
        // bytes, with the lengths at 12 and 19.
        byte[] config = new byte[16 + sps.length + pps.length];
        config[0] = 0x17;
        config[12] = (byte) sps.length;
        System.arraycopy(sps, 0, config, 13, sps.length);
        config[15 + sps.length] = (byte) pps.length;
        System.arraycopy(pps, 0, config, 16 + sps.length, pps.length);
        // Times are relative to the first buffer: 1_000_000, 1_033_000 and 1_066_000 µs become 0,
        // 33 and 66 ms.
        assertArrayEquals(packet(0, config), received(9, 1).data);
        // Key frames carry tag 0x17 and delta frames 0x27.
        assertArrayEquals(packet(33, frame(0x17, key)), received(9, 2).data);
        assertArrayEquals(packet(66, frame(0x27, delta)), received(9, 3).data);

        // The desktop stops reading: the packets pile up and the bitrate steps down by a fifth.
        desktop.reading = false;
        int bitrate = encoder.bitrate;
        // 1 MiB frames; the loop stops as soon as the bitrate changes, or after 200 of them.
        byte[] big = new byte[1 << 20];
        for (int i = 1; i <= 200 && streamer.currentBitrate == bitrate; i++) {
            encoded(0, 1_066_000L + i * 100_000L, big);
        }
        // For example, 4_000_000 bps becomes (int) (4_000_000 × 0.8) = 3_200_000, on the streamer
        // and in the encoder's parameters alike.
        assertEquals((int) (bitrate * 0.8f), streamer.currentBitrate);
        assertEquals((int) (bitrate * 0.8f), encoder.parameters.getInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE));
        desktop.reading = true;
    }
}
