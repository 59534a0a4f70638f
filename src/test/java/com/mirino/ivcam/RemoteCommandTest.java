package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import desktop.DesktopStandIn;
import androidx.preference.PreferenceManager;

import unnamed.AppController;
import unnamed.CameraController;
import unnamed.CameraStreamer;
import unnamed.StatusBuffer;

/** The desktop's commands over the connection change the stream and the status sent back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStreamTest.SurfaceInputCodec.class)
public class RemoteCommandTest {
    private Context app;
    private DesktopStandIn desktop;

    @Before
    public void setUpTheHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        desktop = VideoStreamTest.phoneHost(app);
    }

    @After
    public void stopTheDesktop() throws Exception {
        desktop.close();
    }

    @Test
    public void theDesktopsCommandsChangeTheStreamAndItsStatus() throws Exception {
        VideoStreamTest.startStreaming(app, desktop);
        CameraStreamer streamer = CameraStreamer.instance;
        // Codec config first, at 1 s, the stream's zero time: start codes 0,0,0,1 before the NAL
        // bytes 0x67 (SPS) and 0x68 (PPS).
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 1_000_000L, new byte[] {0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2});

        // The status after key frames (33); a command the code does not know (99, no payload) is
        // skipped and the next ones still read: mirror on (35), rotation 90 (38).
        desktop.statusSize = StatusBuffer.SIZE;
        desktop.send(33, 1);
        desktop.send(99);
        desktop.send(35, 1);
        desktop.send(38, 90);
        // Byte 52 of the stream header holds the mirror and the int at 56 the rotation; the status
        // report below uses the same offsets.
        VideoStreamTest.waitFor(() -> streamer.streamHeader.data[52] == 1 && streamer.streamHeader.data[56] == 90);
        // The mirror is stored as a boolean, unlike the list settings, which are strings.
        assertEquals(Boolean.TRUE, PreferenceManager.getDefaultSharedPreferences(app).getAll().get("pre_video_mirror"));
        // A key frame 33 ms after the config; the status asked for by 33 follows it.
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_KEY_FRAME, 1_033_000L, new byte[] {0, 0, 0, 1, 0x65, 7});
        // The first status report, waited for up to 5 s.
        DesktopStandIn.Report sent = desktop.await("status", 1, 5000);
        assertNotNull(sent);
        assertEquals(1, sent.data[52]);
        assertEquals(90, sent.intAt(56));

        // Flip (36), torch (37) and zoom in (21, two steps from 1x) reach the stream and the
        // camera's request.
        desktop.send(36, 1);
        VideoStreamTest.waitFor(() -> streamer.streamHeader.data[54] == 1);
        CameraController camera = streamer.cameraSession;
        desktop.send(37, 1);
        desktop.send(21);
        VideoStreamTest.waitFor(() -> Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH).equals(camera.requestBuilder.get(CaptureRequest.FLASH_MODE))
                && camera.getZoom() == CameraController.ZOOM_UNIT + 2);
        // The camera reports them back, and the next status tells the desktop.
        CameraControlsTest.deliverResult(camera);
        desktop.send(33, 1);
        VideoStreamTest.waitFor(() -> streamer.frameCounter.get() == 1);
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_KEY_FRAME, 1_066_000L, new byte[] {0, 0, 0, 1, 0x65, 8});
        // The second status, which follows the key frame at 66 ms.
        sent = desktop.await("status", 2, 5000);
        assertNotNull(sent);
        // Bit 0 of byte 13 is the torch; the other bits of that byte are not checked.
        assertEquals(1, sent.data[13] & 1);
        // The zoom as an int at 48, in the camera's units: ZOOM_UNIT + 2.
        assertEquals(CameraController.ZOOM_UNIT + 2, sent.intAt(48));
        assertEquals(1, sent.data[54]);
        // The lock mode (41) 2 locks the exposure, through the main screen.
        desktop.send(41, 2);
        VideoStreamTest.waitFor(() -> camera.getExposureMode() == 2);

        // Stop (25): the app goes inactive, and when the desktop then closes the connection the
        // stream ends and no reconnect follows.
        desktop.send(25);
        VideoStreamTest.waitFor(() -> !AppController.instance.isActive());
        desktop.drop();
        VideoStreamTest.waitFor(() -> !streamer.isRunning.get());
        // Only what is still queued is checked: no message 59 waits on the capture handler once
        // the stream has ended.
        assertFalse(streamer.captureHandler.hasMessages(59));
    }

    @Test
    public void theSetupIsKeptWithinTheLicenceAndATransferMovesTheStream() throws Exception {
        VideoStreamTest.startStreaming(app, desktop);
        // The setup (18): size 3, portrait, codec 1, audio off. Unlicensed, the size and the codec
        // stay as they were; the rest is saved.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first hello has 0 at offset 16; after the setup's portrait 1 the second hello has 1
        // there.
        assertEquals(0, desktop.reports("hello").get(0).intAt(16));
        // Payload in order: size 3, portrait 1, codec 1, audio 0.
        desktop.send(18, 3, 1, 1, 0);
        // Waits on the portrait, one of the values that is saved; the size and the codec are
        // checked only after it.
        VideoStreamTest.waitFor(() -> "1".equals(prefs.getString("pre_video_portrait", null)));
        assertNotEquals("3", prefs.getString("pre_video_size", null));
        assertNotEquals("1", prefs.getString("pre_codec", null));
        // The default is true, so false means the setup's audio off was written.
        assertFalse(prefs.getBoolean("pre_audio_enable", true));

        // A flip (36), then a transfer (23) to the desktop's listening port: the stream ends there,
        // the phone says hello on the new port with the portrait and the audio of the setup, and
        // the stream starts again there, keeping the flip.
        desktop.send(36, 1);
        CameraStreamer streamer = CameraStreamer.instance;
        VideoStreamTest.waitFor(() -> streamer.streamHeader.data[54] == 1);
        // The port the desktop listens on for the phone to connect back to.
        desktop.send(23, desktop.tcpPort());
        // The second hello, with a longer wait, since the old stream has to end and the new
        // connection start.
        DesktopStandIn.Report hello = desktop.await("hello", 2, 10000);
        assertNotNull(hello);
        assertEquals(desktop.tcpPort(), hello.port);
        assertEquals(1, hello.intAt(16));
        // Offset 24 of the hello is the audio, off as in the setup.
        assertEquals(0, hello.intAt(24));
        VideoStreamTest.waitFor(() -> desktop.reports("header").size() >= 2);
        assertEquals(0, desktop.reports("header").get(1).intAt(28));
        assertEquals(1, streamer.streamHeader.data[53]);
        // The flip is kept across the restart, in the header and on the encoder's flag.
        assertEquals(true, streamer.encoder.flipHorizontal);

        // Suspend (24): inactive, and no automatic connection until the app resumes.
        desktop.send(24);
        VideoStreamTest.waitFor(() -> !AppController.instance.isActive());
        assertFalse(AppController.instance.isAutoPreview());
    }
}
