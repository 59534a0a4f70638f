/*
 * Serves as the asynchronous MediaCodec callback for two owners chosen by kind. Kind 0 drives an
 * AudioCapture: input buffers are filled from its recorder and stamped with times relative to the
 * first audio read, and output buffers go to its outputListener. Any other kind only forwards
 * output buffers to a SurfaceVideoEncoder's frameListener. In the audio path, running gates all
 * work and onError clears it, and each callback in progress is counted in activeCallbacks under
 * the owner's lock, with idleCondition signalled as each one ends. Exceptions in the buffer paths
 * are swallowed, so a failure drops that buffer without stopping later callbacks.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public final class CodecCallback extends MediaCodec.Callback {
    /**
     * Cast to AudioCapture when kind is 0 and to SurfaceVideoEncoder otherwise, so the owner given
     * to the constructor must match the kind.
     */
    public final Object owner;
    public final byte kind;

    public CodecCallback(Object owner, byte kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Only the audio role reacts to codec errors, by clearing running, which makes later input and
     * output callbacks return without touching buffers.
     */
    @Override
    public final void onError(MediaCodec codec, MediaCodec.CodecException exception) {
        switch (kind) {
            case 0:
                ((AudioCapture) owner).running.set(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec codec, int index) {
        switch (kind) {
            case 0:
                {
                    AudioCapture audioCapture = (AudioCapture) owner;
                    ReentrantLock reentrantLock = audioCapture.lock;
                    try {
                        if (audioCapture.running.get()) {
                            if (index >= 0) {
                                // The counter changes only while lock is held, and the codec and
                                // recorder work runs outside the lock, so the lock is held only
                                // briefly.
                                reentrantLock.lock();
                                audioCapture.activeCallbacks++;
                                reentrantLock.unlock();
                                try {
                                    int bytesRead = 0;
                                    ByteBuffer inputBuffer = audioCapture.codec.getInputBuffer(index);
                                    if (inputBuffer != null) {
                                        // Reads at most the smaller of the buffer's limit and
                                        // maxReadSize bytes; a null input buffer reads nothing,
                                        // and a negative result from the recorder is queued as
                                        // zero bytes.
                                        bytesRead = audioCapture.record.read(inputBuffer, Math.min(inputBuffer.limit(), audioCapture.maxReadSize));
                                    }
                                    // Time is taken after the read, so each presentation time
                                    // marks when its data arrived; a first read at 5,000,000
                                    // microseconds and the next at 5,020,000 give times 0 and
                                    // 20,000.
                                    long nowUs = System.nanoTime() / 1000;
                                    long startUs = audioCapture.startTimeUs;
                                    // The first buffer with audio data fixes startTimeUs, so
                                    // presentation times start at 0 and are in microseconds.
                                    if (bytesRead > 0 && startUs == 0) {
                                        audioCapture.startTimeUs = nowUs;
                                        startUs = nowUs;
                                    }
                                    // A buffer with no audio data read goes back empty, so the
                                    // codec keeps all its input buffers.
                                    audioCapture.codec.queueInputBuffer(index, 0, Math.max(bytesRead, 0), startUs == 0 ? 0 : nowUs - startUs, 0);
                                } finally {
                                    // Every increment is paired with this decrement, whatever the
                                    // read or the codec threw.
                                    reentrantLock.lock();
                                    audioCapture.activeCallbacks--;
                                    audioCapture.idleCondition.signal();
                                    reentrantLock.unlock();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            default:
                break;
        }
    }

    /**
     * The audio path counts itself in activeCallbacks only after seeing running true, and the
     * outer finally undoes the count even when the index is negative and nothing is released.
     */
    @Override
    public final void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        switch (kind) {
            case 0:
                {
                    AudioCapture audioCapture = (AudioCapture) owner;
                    ReentrantLock reentrantLock = audioCapture.lock;
                    try {
                        if (audioCapture.running.get()) {
                            reentrantLock.lock();
                            audioCapture.activeCallbacks++;
                            reentrantLock.unlock();
                            try {
                                if (index >= 0) {
                                    try {
                                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                                        // The end-of-stream buffer and empty buffers are released
                                        // without being handed on.
                                        if (outputBuffer != null && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && info.size > 0) {
                                            ((Buffer) outputBuffer).position(info.offset);
                                            ((Buffer) outputBuffer).limit(info.offset + info.size);
                                            // Position and limit now bound exactly the payload, so
                                            // offset 4 and size 100 give position 4 and limit 104,
                                            // which is what the listener sees; with no listener
                                            // set the data is dropped but the buffer is still
                                            // released.
                                            AppContextHelper listener = audioCapture.outputListener;
                                            if (listener != null) {
                                                listener.onOutputBuffer(info, outputBuffer);
                                            }
                                        }
                                    } finally {
                                        // Every dequeued output buffer is released, delivered or
                                        // not, even if the listener threw, so the codec does not
                                        // run out of buffers.
                                        codec.releaseOutputBuffer(index, false);
                                    }
                                }
                            } finally {
                                reentrantLock.lock();
                                audioCapture.activeCallbacks--;
                                audioCapture.idleCondition.signal();
                                reentrantLock.unlock();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
            // The video path has no running flag or callback counter: each output buffer is
            // forwarded to frameListener and released, and any exception, including one from the
            // listener, is swallowed.
            default:
                try {
                    try {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                        if (outputBuffer != null && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0 && info.size > 0) {
                            ((Buffer) outputBuffer).position(info.offset);
                            ((Buffer) outputBuffer).limit(info.offset + info.size);
                            ((SurfaceVideoEncoder) owner).frameListener.encodeVideoFrame(info, outputBuffer);
                        }
                    } finally {
                        codec.releaseOutputBuffer(index, false);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Format changes are ignored in both roles.
     */
    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
