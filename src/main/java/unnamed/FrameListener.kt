/*
 * Takes each encoded buffer from a MediaCodec output callback, wraps it in a tag header and puts
 * it on the stream client's send queue, then adjusts the encoder bitrate from how well the queue
 * keeps up. A buffer is handled in one of two ways. Codec config is parsed for its SPS and PPS and
 * sent as one config packet. A frame is packed into a pooled packet, with the stored parameter
 * sets appended when they are due. Each frame yields a result of -1, 0 or 1, and streaks of these
 * step the bitrate down or up by 20 % and may change a quality level reported to the UI thread.
 * encodeVideoFrame requires target to be a CameraStreamer.
 */
package unnamed

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.ColorStateList
import android.content.res.Resources
import android.database.Cursor
import android.graphics.Rect
import android.media.MediaCodec
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.mirino.ivcam.MainActivity
import com.mirino.ivcam.R
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.HashMap

class FrameListener {

    /**
     * Role tag set once by the constructor; methods that serve several roles branch on its value.
     */
    @JvmField
    val type: Byte

    /**
     * Object the instance methods cast and act on; the class it must have depends on the
     * constructor that set it, and a mismatched `as` cast throws ClassCastException.
     */
    @JvmField
    val target: Any?


    constructor(target: Any?, type: Byte) {
        this.type = type
        this.target = target
    }


    fun encodeVideoFrame(bufferInfo: MediaCodec.BufferInfo, buffer: ByteBuffer) {
        // A frame counter of 0 asks for no parameter-set refresh, and any non-zero value selects
        // the stream header as source. Only 2 is cleared here, but the local copy still holds 2,
        // so this call still refreshes.
        val requestedKeyframe = (target as CameraStreamer).frameCounter.get()
        if (requestedKeyframe == 2) {
            (target as CameraStreamer).frameCounter.set(0)
        }
        val session = target as CameraStreamer
        val client = session.tcpClient
        val parameterSource: StatusBuffer?
        if (requestedKeyframe != 0) {
            parameterSource = session.streamHeader
        } else {
            parameterSource = null
        }
        var result = 0
        run frame@{
            if (!client.running.get()) {
                result = 0
            } else if (client.sps != null && client.pps != null || client.configSent) {
                // Frame path: taken once both parameter sets are known or a config packet has been
                // queued; until then the buffer is treated as codec config in the else branch
                // below.
                val time = bufferInfo.presentationTimeUs / 1000L
                // The first frame fixes the base time that every later timestamp is relative to,
                // and starts the queue-check and config timers from it.
                if (client.baseTime == 0L) {
                    client.baseTime = time
                    client.lastQueueCheck = time
                    client.lastConfigTime = time
                }
                val keyFrame = if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) 1 else 0
                // Parameter sets are resent with key frames and at least every 1.5 s.
                val config: ByteArray?
                if (parameterSource != null && (keyFrame != 0 || time - client.lastConfigTime > 1500L)) {
                    // The copy runs under the source's lock so the header cannot change mid-copy;
                    // configBuffer.length bytes are copied into the client's own buffer.
                    val configBuffer = client.configBuffer
                    synchronized(parameterSource.lock) {
                        System.arraycopy(parameterSource.data, 0, configBuffer.data, 0, configBuffer.length)
                    }
                    client.lastConfigTime = time
                    config = client.configBuffer.data
                } else {
                    config = null
                }
                val size = bufferInfo.size
                // The header is 21 bytes, the frame follows at 21 and the parameter sets come
                // after the frame. For a 1000-byte frame, tagSize is 1009 and packetSize is 1021;
                // with a 40-byte config array, configOffset is 1021 and packetSize becomes 1061.
                val tagSize = size + 9
                var packetSize = size + 21
                val configOffset: Int
                if (config != null) {
                    val total = config.size + packetSize
                    configOffset = packetSize
                    packetSize = total
                } else {
                    configOffset = 0
                }
                var packet = client.packetPool.acquire(packetSize)
                // Without a packet, a key frame is lost, so droppedFrames rises and the frame
                // counts as a drop. A non-key frame without a packet goes on to the checks below.
                if (packet == null && keyFrame != 0) {
                    client.droppedFrames += 1L
                    result = -1
                } else {
                    // After a drop, skip frames until the next key frame.
                    if (client.droppedFrames > 0L) {
                        if (keyFrame == 0) {
                            if (packet != null) {
                                client.packetPool.release(packet)
                            }
                            // Only after 30 s from the base time does each skipped frame bump
                            // stallCount, because the && short-circuits before that. Once
                            // stallCount already exceeds 128, message 48 goes to the front of the
                            // capture handler queue, but only if reconnecting is enabled and the
                            // socket is connected. Exceptions are swallowed, so the frame is still
                            // skipped normally.
                            if (time - client.baseTime > 30000L && client.stallCount++ > 128) {
                                try {
                                    if (client.running.get() && client.reconnectEnabled) {
                                        val socket = client.socket
                                        if (socket != null && socket.isConnected) {
                                            val handler = (client.callback.target as CameraStreamer).captureHandler
                                            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(48, false))
                                        }
                                    }
                                } catch (e: Exception) {
                                }
                            }
                            result = -1
                            return@frame
                        }
                        // A key frame ends the skip phase; it is sent even if its packet must come
                        // from the fallback pool.
                        client.droppedFrames = 0L
                    }
                    if (packet == null) {
                        // Second chance from the fallback pool; the packet is marked so it can be
                        // told apart from main-pool packets.
                        packet = client.fallbackPool.acquire(packetSize)
                        if (packet == null) {
                            result = -1
                            return@frame
                        }
                        packet.fromFallback = true
                    }
                    // Tag header, then the frame length and the frame data.
                    val data = packet.data
                    data[0] = 9
                    // The timestamp is milliseconds since the base time, and the size field is
                    // filled from tagSize.
                    StreamSender.writeTimestamp(data, time - client.baseTime)
                    StreamSender.writeSize(tagSize, data)
                    // Byte 12 takes one value for key frames and another for the rest. Bytes 17 to
                    // 20 hold the frame size big-endian, so 1000 gives 00 00 03 E8.
                    data[12] = (if (keyFrame != 0) 23 else 39).toByte()
                    data[13] = 1
                    data[17] = (size shr 24 and 0xff).toByte()
                    data[18] = (size shr 16 and 0xff).toByte()
                    data[19] = (size shr 8 and 0xff).toByte()
                    data[20] = (size and 0xff).toByte()
                    // Reads exactly size bytes from the buffer's current position and advances it.
                    buffer.get(data, 21, size)
                    if (configOffset != 0) {
                        System.arraycopy(config, 0, data, configOffset, config!!.size)
                    }
                    var queued: Int
                    try {
                        client.queue.put(packet)
                        client.stallCount = 0
                        // Pool headroom is sampled at most every 50 ms; between samples queued
                        // stays -1 and the frame counts as neutral.
                        if (time - client.lastQueueCheck > 50L) {
                            client.lastQueueCheck = time
                            queued = client.packetPool.available
                        } else {
                            queued = -1
                        }
                    } catch (e: InterruptedException) {
                        // The packet goes back to its pool and the thread keeps its interrupt.
                        client.recycle(packet)
                        Thread.currentThread().interrupt()
                        queued = -1
                    }
                    // Free packets left in the pool map to the result: 12 or more is good, 6 to 11
                    // is neutral, and 5 or fewer counts as a drop.
                    if (queued < 0) {
                        result = 0
                    } else if (queued >= 12) {
                        result = 1
                    } else if (queued > 5) {
                        result = 0
                    } else {
                        result = -1
                    }
                }
            } else {
                // Codec config path: the start codes are searched in a copy of the buffer.
                val configPacket = client.configPacket
                val size = bufferInfo.size
                val bytes = ByteArray(size)
                buffer.get(bytes, 0, size)
                // Codec config: find the two parameter sets by their 00 00 00 01 start codes.
                var end = 0
                var start = -1
                while (true) {
                    // The scan stops 4 bytes short of the end so end+3 stays in range. If no
                    // second start code is found, end becomes -1 and the stored parameter sets are
                    // kept.
                    if (end >= size - 4) {
                        end = -1
                        break
                    }
                    if (bytes[end].toInt() == 0 && bytes[end + 1].toInt() == 0 && bytes[end + 2].toInt() == 0 && bytes[end + 3].toInt() == 1) {
                        if (start != -1) {
                            break
                        }
                        start = end
                    }
                    end++
                }
                if (start != -1 && end != -1) {
                    // Example: 00 00 00 01, then 10 SPS bytes, then 00 00 00 01, then 4 PPS bytes,
                    // for a size of 22. This gives start 0 and end 14, so spsLength is 10, copied
                    // from offset 4, and ppsLength is 4, copied from offset 18. The SPS length is
                    // end - 4, which measures from a first start code at offset 0.
                    val spsLength = end - 4
                    val newSps = ByteArray(spsLength)
                    client.sps = newSps
                    start += 4
                    System.arraycopy(bytes, start, newSps, 0, spsLength)
                    val ppsLength = size - end - 4
                    val newPps = ByteArray(ppsLength)
                    client.pps = newPps
                    end += 4
                    System.arraycopy(bytes, end, newPps, 0, ppsLength)
                }
                val sps = client.sps
                if (sps != null) {
                    val pps = client.pps
                    if (pps != null) {
                        // Config resets the base time, so the frames that follow are timed from
                        // this point.
                        val time = bufferInfo.presentationTimeUs / 1000L
                        client.baseTime = time
                        client.lastQueueCheck = time
                        client.lastConfigTime = time
                        val total = sps.size + pps.size
                        // Example: a 10-byte SPS and a 4-byte PPS give total 14, tagSize 30 and
                        // packetSize 42. The SPS length goes at 23-24, the SPS at 25, the PPS
                        // length at 36-37 and the PPS at 38-41.
                        val tagSize = total + 16
                        val packetSize = total + 28
                        var data = configPacket.data
                        // The array is reused when large enough; otherwise it grows to 1.5 times
                        // the need (63 for 42), so a slightly larger config does not reallocate.
                        if (data == null || data.size < packetSize) {
                            data = ByteArray(packetSize / 2 + packetSize)
                            configPacket.data = data
                        }
                        configPacket.length = packetSize
                        data[0] = 9
                        StreamSender.writeTimestamp(data, 0L)
                        StreamSender.writeSize(tagSize, data)
                        data[12] = 23
                        data[13] = 0
                        data[23] = (sps.size shr 8 and 0xff).toByte()
                        data[24] = (sps.size and 0xff).toByte()
                        System.arraycopy(sps, 0, data, 25, sps.size)
                        data[sps.size + 26] = (pps.size shr 8 and 0xff).toByte()
                        data[sps.size + 27] = (pps.size and 0xff).toByte()
                        System.arraycopy(pps, 0, data, sps.size + 28, pps.size)
                        // Up to three put attempts; configSent is set only when a put succeeds.
                        var attempt = 0
                        while (attempt < 3) {
                            try {
                                client.queue.put(configPacket)
                                client.configSent = true
                                break
                            } catch (e: Exception) {
                                attempt++
                            }
                        }
                    }
                }
                // Config buffers never move the bitrate streaks.
                result = 0
            }
        }
        val state = target as CameraStreamer
        val encoder = state.encoder
        var quality = state.qualityLevel.toInt()
        // Three drops in a row cut the bitrate by 20 %, but not below minBitrate. For example,
        // 2,000,000 becomes 1,600,000, or is clamped to 1,800,000 if that is the floor. A neutral
        // result resets neither streak.
        if (result < 0) {
            val droppedFrameCount = ++state.dropStreak
            state.goodStreak = 0
            if (droppedFrameCount >= 3) {
                state.dropStreak = 0
                var bitrate = StreamConfig.instance.minBitrate
                val current = state.currentBitrate
                if (current > bitrate) {
                    val reduced = (current * 0.8f).toInt()
                    state.currentBitrate = reduced
                    if (reduced < bitrate) {
                        state.currentBitrate = bitrate
                    } else {
                        bitrate = reduced
                    }
                    // bitrate now holds the rate actually applied: the reduced value, or the floor
                    // when clamped.
                    encoder.setBitrate(bitrate)
                    // The same levels as the raise path: 2 at or above the starting bitrate, 1
                    // above the floor, 0 at the floor.
                    if (state.currentBitrate >= state.startBitrate) {
                        quality = 2
                    } else if (state.currentBitrate > StreamConfig.instance.minBitrate) {
                        quality = 1
                    } else {
                        quality = 0
                    }
                }
            }
        } else if (result > 0) {
            val goodFrameCount = ++state.goodStreak
            state.dropStreak = 0
            // Fifty good results in a row raise the bitrate by 20 %, capped at maxBitrate; for
            // example, 1,000,000 becomes 1,200,000, or the max if that is smaller.
            if (goodFrameCount >= 50) {
                state.goodStreak = 0
                val streamConfig = StreamConfig.instance
                var maxBitrate = streamConfig.maxBitrate
                val minBitrate = streamConfig.minBitrate
                val current = state.currentBitrate
                if (current < maxBitrate) {
                    val raised = (current * 1.2f).toInt()
                    state.currentBitrate = raised
                    if (raised > maxBitrate) {
                        state.currentBitrate = maxBitrate
                    } else {
                        maxBitrate = raised
                    }
                    encoder.setBitrate(maxBitrate)
                    val updated = state.currentBitrate
                    // Unlike the drop path, a rate at or below the floor leaves quality as it was
                    // here.
                    if (updated >= state.startBitrate) {
                        quality = 2
                    } else if (updated > minBitrate) {
                        quality = 1
                    }
                }
            }
        }

        // Only a change is published. Listener kind 0 gets a task on the MainActivity UI thread
        // carrying the new level, and other kinds get nothing.
        if (quality != state.qualityLevel.toInt()) {
            state.qualityLevel = quality.toByte()
            val listener = state.listener
            when (listener.kind.toInt()) {
                0 -> (listener.owner as MainActivity).runOnUiThread(ListenerIntTask(listener, quality, 3.toByte()))
                else -> {}
            }
        }
    }

}
