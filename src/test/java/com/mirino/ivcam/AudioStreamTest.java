package com.mirino.ivcam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import desktop.DesktopStandIn;
import unnamed.AudioCapture;
import unnamed.CameraStreamer;

/**
 * The sound from the app's start: the microphone's PCM goes through the AAC encoder into audio
 * packets beside the video, and the session header tells the desktop the format.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoStreamTest.SurfaceInputCodec.class)
public class AudioStreamTest {
    private Context app;
    private DesktopStandIn desktop;
    // The next sample the microphone gives.
    private final AtomicInteger samples = new AtomicInteger();
    // Reads that give no sound before the microphone delivers, and one read that fails.
    private final AtomicInteger idleReads = new AtomicInteger();
    private final AtomicBoolean failRead = new AtomicBoolean();

    @Before
    public void setUpTheHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        desktop = VideoStreamTest.phoneHost(app);
        // The microphone gives 16-bit samples counting up; the AAC encoder here hands on its
        // input as it is, one AAC frame's worth of PCM (1024 stereo samples) a buffer.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // The failure happens once; the flag turning back to false tells the test that the
                // failing read took place.
                if (failRead.getAndSet(false)) {
                    throw new IllegalStateException("the microphone stopped");
                }
                if (idleReads.get() > 0) {
                    idleReads.decrementAndGet();
                    return 0;
                }
                // sizeInBytes / 2 is the number of 16-bit samples; the counter moves on by that
                // many, so the next read carries on the count.
                buffer.put(pcm(samples.getAndAdd(sizeInBytes / 2), sizeInBytes / 2));
                return sizeInBytes;
            }
        });
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }

    @After
    public void stopTheDesktop() throws Exception {
        desktop.close();
    }

    private static byte[] pcm(int first, int count) {
        // Little-endian, the order in which the frame body is read back.
        ByteBuffer pcm = ByteBuffer.allocate(2 * count).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            pcm.putShort((short) (first + i));
        }
        return pcm.array();
    }

    /** The first video frame, which gives the stream the time base the audio needs. */
    private static void firstVideoFrame() {
        // Microseconds, the unit of MediaCodec presentation times.
        long now = System.nanoTime() / 1000;
        // Annex-B H.264 units: SPS (0x67) and PPS (0x68) as the codec config, then an IDR slice
        // (0x65) as the key frame.
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_CODEC_CONFIG, now, new byte[] {0, 0, 0, 1, 0x67, 1, 0, 0, 0, 1, 0x68, 2});
        VideoStreamTest.encoded(MediaCodec.BUFFER_FLAG_KEY_FRAME, now, new byte[] {0, 0, 0, 1, 0x65, 7});
    }

    private long count(int type) {
        return desktop.reports("packet").stream().filter(p -> p.type() == type).count();
    }

    @Test
    public void theRecordedSoundReachesTheDesktopAsAudioPackets() throws Exception {
        // pre_audio_enable is on by default; the app reads it at its start. The microphone
        // first gives nothing, more times than the encoder has input buffers.
        idleReads.set(16);
        VideoStreamTest.startStreaming(app, desktop);
        AudioCapture capture = CameraStreamer.instance.audioCapture;
        AudioRecord record = capture.record;
        DesktopStandIn.Report header = desktop.await("header", 1, 5000);
        assertNotNull(header);
        // Header ints at bytes 28, 32 and 36: sample rate, channel count and capture buffer size.
        assertEquals(record.getSampleRate(), header.intAt(28));
        assertEquals(record.getChannelCount(), header.intAt(32));
        assertEquals(capture.bufferSize, header.intAt(36));

        // After the first video frame: the AAC config (44100 Hz stereo) at time 0, then frames.
        firstVideoFrame();
        // Type 8 packets carry audio, type 9 video.
        VideoStreamTest.waitFor(() -> count(8) >= 2);
        DesktopStandIn.Report[] audio = desktop.reports("packet").stream().filter(p -> p.type() == 8).limit(2).toArray(DesktopStandIn.Report[]::new);
        assertEquals(0, audio[0].time());
        assertArrayEquals(new byte[] {(byte) 0xaf, 0, 0x12, 0x10}, audio[0].body());
        byte[] frame = audio[1].body();
        assertArrayEquals(new byte[] {(byte) 0xaf, 1}, Arrays.copyOf(frame, 2));
        // The first sample is read from the frame itself, because earlier buffers may already have
        // used up some of the count.
        int first = ByteBuffer.wrap(frame, 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
        // The encoder passes its input through, so after the two leading bytes comes raw PCM: 2048
        // samples, 1024 stereo pairs, 4096 bytes.
        assertArrayEquals(pcm(first, 2048), Arrays.copyOfRange(frame, 2, frame.length));
        // A delta frame packed after audio packets: its composition time (bytes 14-16) is zero.
        VideoStreamTest.encoded(0, System.nanoTime() / 1000, new byte[] {0, 0, 0, 1, 0x41, 9});
        VideoStreamTest.waitFor(() -> count(9) >= 3);
        // The first two video packets come from the config and the key frame, so the third is the
        // delta frame.
        byte[] delta = desktop.reports("packet").stream().filter(p -> p.type() == 9).skip(2).findFirst().get().data;
        assertArrayEquals(new byte[] {0x27, 1, 0, 0, 0}, Arrays.copyOfRange(delta, 12, 17));

        // A read fails; then the desktop goes: the stream ends, the microphone stops and no
        // encoder callback is left counted as under way.
        failRead.set(true);
        VideoStreamTest.waitFor(() -> !failRead.get());
        desktop.drop();
        // The capture clears record when it stops, so waiting on it keeps the checks below from
        // racing the shutdown.
        VideoStreamTest.waitFor(() -> capture.record == null);
        assertEquals(AudioRecord.RECORDSTATE_STOPPED, record.getRecordingState());
        // No encoder callback may be left counted as running once the capture has stopped.
        assertEquals(0, capture.activeCallbacks);
    }

    @Test
    public void withAudioOffTheHeaderSaysNoAudioAndNoAudioPacketComes() throws Exception {
        // The audio switch in the settings turned off, as the app read the preference at its start.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings)).findPreference("pre_audio_enable").performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pre_audio_enable", true));
        VideoStreamTest.startStreaming(app, desktop);
        DesktopStandIn.Report header = desktop.await("header", 1, 5000);
        assertNotNull(header);
        // With audio off, all three audio fields in the header are zero.
        assertArrayEquals(new byte[12], Arrays.copyOfRange(header.data, 28, 40));
        firstVideoFrame();
        VideoStreamTest.waitFor(() -> count(9) >= 2);
        // The sample count never moved, so the microphone was never read.
        assertEquals(0, samples.get());
        assertEquals(0, count(8));
    }
}
