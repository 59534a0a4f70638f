package com.mirino.ivcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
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
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_CODEC_CONFIG, 1_000_000L, new byte[] {0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2});

        // The status after key frames (33); a command the code does not know (99, no payload) is
        // skipped and the next ones still read: mirror on (35), rotation 90 (38).
        desktop.statusSize = StatusBuffer.SIZE;
        desktop.send(33, 1);
        desktop.send(99);
        desktop.send(35, 1);
        desktop.send(38, 90);
        VideoStreamTest.waitFor(() -> streamer.streamHeader.data[52] == 1 && streamer.streamHeader.data[56] == 90);
        assertEquals(Boolean.TRUE, PreferenceManager.getDefaultSharedPreferences(app).getAll().get("pre_video_mirror"));
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_KEY_FRAME, 1_033_000L, new byte[] {0, 0, 0, 1, 0x65, 7});
        DesktopStandIn.Report sent = desktop.await("status", 1, 5000);
        assertNotNull(sent);
        assertEquals(1, sent.data[52]);
        assertEquals(90, sent.intAt(56));

        // Stop (25): the app goes inactive, and when the desktop then closes the connection the
        // stream ends and no reconnect follows.
        desktop.send(25);
        VideoStreamTest.waitFor(() -> !AppController.instance.isActive());
        desktop.drop();
        VideoStreamTest.waitFor(() -> !streamer.isRunning.get());
        assertFalse(streamer.captureHandler.hasMessages(59));
    }
}
