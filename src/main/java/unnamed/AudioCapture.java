package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The stream's sound: an AudioRecord feeds an AAC-LC encoder that runs in asynchronous mode.
 * CameraStreamer.startAudioRecord opens the recorder at the first sample rate it accepts and asks
 * supportsFormat whether the encoder takes that rate; PeerLink.updateRecordingState then starts
 * both. CodecCallback kind 0 reads the PCM into the encoder's input buffers and hands each encoded
 * frame to outputListener, which queues it for the desktop. stop() ends it all.
 */
public final class AudioCapture {
    public static final String MIME_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    public final AppContextHelper outputListener;
    public final AudioManager audioManager;
    // True once a sample rate was found that both the recorder and the encoder take.
    public boolean ready = false;
    public int sampleRate = 0;
    public byte channels = 2;
    // True while a Bluetooth headset microphone is routed in as the communication device.
    public boolean hasCommDevice = false;
    // Audio packets (the config, then frames) queued for the desktop since recording started.
    public int frameCount = 0;
    // The AAC bitrate in bit/s; the stream header advertises it as the audio "buffer size".
    public int bufferSize = 0;
    // PCM samples per channel in one AAC frame.
    public int chunkSize = 1024;
    // The most PCM bytes read into one encoder input buffer: one AAC frame's worth.
    public int maxReadSize = 4096;
    // Twice the recorder's minimum buffer at the chosen rate.
    public int minBufferSize = 0;
    public AudioRecord record = null;
    public MediaCodec codec = null;
    // Cleared to make the encoder callbacks leave the buffers alone.
    public final AtomicBoolean running = new AtomicBoolean(false);
    // Guards activeCallbacks; idleCondition is signalled each time a callback leaves.
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition idleCondition = lock.newCondition();
    public int activeCallbacks = 0;
    // System.nanoTime() / 1000 of the first buffer read; 0 until then. Presentation times count
    // from it.
    public long startTimeUs = 0L;
    // The encoder's callbacks run here, so a blocking read never holds up the capture thread.
    public HandlerThread callbackThread = null;

    /**
     * Taken from the application context, so the manager does not keep a view's context alive.
     */
    public AudioCapture(AppContextHelper outputListener, Context context) {
        this.outputListener = outputListener;
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets up the AAC encoder for this sample rate and channel count and tells whether it took the
     * format. On success the encoder stays configured, ready to be started with the recorder; on
     * failure nothing is kept.
     */
    public final boolean supportsFormat(int rate, byte channelCount) {
        // A codec left from an earlier rate is released first, so at most one encoder is held.
        releaseCodec();
        // Two bytes per PCM sample; for example 1024 samples * 2 channels * 2 = 4096, the default.
        maxReadSize = chunkSize * channelCount * 2;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MIME_AAC, rate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bufferSize);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxReadSize);
            codec = MediaCodec.createEncoderByType(MIME_AAC);
            CodecCallback callback = new CodecCallback(this, (byte) 0);
            // Below API 23 the callbacks go to the looper of the thread that made the codec.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Made once and reused by later formats and streams; stop() does not end this
                // thread.
                if (callbackThread == null) {
                    callbackThread = new HandlerThread("AudioEncoder", Process.THREAD_PRIORITY_AUDIO);
                    callbackThread.start();
                }
                codec.setCallback(callback, new Handler(callbackThread.getLooper()));
            } else {
                codec.setCallback(callback);
            }
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            return true;
        } catch (Exception ex) {
            // A codec made before the failure is released, so codec is null whenever false is
            // returned.
            releaseCodec();
            return false;
        }
    }

    /**
     * Stops the callbacks, waits up to 500 ms for those under way to leave, then releases the
     * recorder and the encoder and gives back a Bluetooth microphone. startAudioRecord sets it all
     * up again for the next stream.
     */
    public final void stop() {
        // Cleared before waiting, so callbacks leave the buffers alone while the recorder and
        // encoder are released.
        running.set(false);
        lock.lock();
        try {
            // At most 10 waits of 50 ms, 500 ms in all; after that the release goes ahead even if
            // a callback is still inside.
            for (int i = 0; activeCallbacks > 0 && i < 10; i++) {
                idleCondition.await(50, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException ignored) {
        } finally {
            lock.unlock();
        }
        // record is cleared before release, so it never points at a released recorder.
        AudioRecord recorder = record;
        record = null;
        if (recorder != null) {
            try {
                // A stop that throws, as for a recorder never started, still leads to release.
                recorder.stop();
            } catch (Exception ignored) {
            }
            recorder.release();
        }
        releaseCodec();
        if (hasCommDevice && audioManager != null) {
            try {
                // From API 34 the microphone is given back through the communication device; below
                // that, through SCO.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    audioManager.clearCommunicationDevice();
                } else {
                    audioManager.stopBluetoothSco();
                }
                audioManager.setBluetoothScoOn(false);
            } catch (Exception ignored) {
            }
            // Cleared even if giving back threw, so a later stop does not try again.
            hasCommDevice = false;
        }
        // The next stream must find a supported rate again before it starts.
        ready = false;
    }

    /**
     * Clears codec before stopping it; a stop that throws, as on a codec never started, still
     * leads to release.
     */
    private void releaseCodec() {
        MediaCodec encoder = codec;
        codec = null;
        if (encoder != null) {
            try {
                encoder.stop();
            } catch (Exception ignored) {
            }
            encoder.release();
        }
    }
}
