/*
 * Feeds frames from an external texture into a video encoder through the codec's input surface and
 * hands each encoded output buffer to a FrameListener. The caller sizes the stream with
 * adjustSizeToCapabilities and computeBitrate, builds the format with createMediaFormat, and
 * assigns codec before calling start. setupEglSurface binds an EGL window to inputSurface and
 * creates the texture that gets drawn. Each drawFrame call first drains ready encoded buffers,
 * then renders the texture and, when useGlPath is false, a bitmap overlay, and swaps buffers to
 * submit the frame. stop releases the codec, the surface and all GL objects, and running gates
 * drawFrame throughout.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Range;
import android.view.Surface;

import java.nio.ByteBuffer;

public final class SurfaceVideoEncoder {
    /**
     * EGL context and window surface over inputSurface; created in setupEglSurface and released in
     * releaseResources.
     */
    public EglCore eglCore;
    /**
     * Encoded frame size; the defaults hold until adjustSizeToCapabilities overwrites both, and
     * computeBitrate, createMediaFormat and the GL viewport all read the current values.
     */
    public int height = 480;
    public int width = 640;
    public SurfaceRenderer surfaceRenderer;
    /**
     * Texture the renderer draws each frame; 0 means none, and setupEglSurface creates one only
     * when this is not positive.
     */
    public int textureId;

    public MediaCodec codec;
    public Surface inputSurface;

    /**
     * Receives each encoded output buffer drained in drawFrame, already limited to its valid
     * bytes.
     */
    public final FrameListener frameListener;

    /**
     * Volatile so that a stop() on one thread is seen by drawFrame on another; start sets it last
     * and stop clears it first.
     */
    public volatile boolean running;
    /**
     * While true, drawFrame skips draining encoded output but still renders; stop resets it to
     * false.
     */
    public boolean stopping = false;

    /**
     * Reused for every setBitrate call; only the bitrate key is put into it here.
     */
    public final Bundle parameters = new Bundle();
    /**
     * Counts failed setParameters calls; once it reaches 5, setBitrate no longer calls the codec.
     */
    public int paramErrorCount = 0;

    /**
     * Set by setupEglSurface once a renderer exists and cleared by releaseResources; drawFrame
     * draws only while it is true.
     */
    public boolean rendering;
    public boolean flipVertical, flipHorizontal;

    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * False right after start and stop, so the first drawFrame only arms draining and later calls
     * do the draining.
     */
    public boolean drainPending;
    /**
     * Holds the bitmap overlay's shader, texture, projection and transform, set up in start and
     * drawn in drawFrame when useGlPath is false.
     */
    public final GlRenderState glState = new GlRenderState((byte) 4);
    /**
     * Selects HDR signalling in createMediaFormat; a negative value disables it.
     */
    public int hdrMode;
    public int flipMode;

    public SurfaceVideoEncoder(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Profile and level asked of the encoder; values of 0 or below leave the encoder's default,
     * and createMediaFormat overwrites both when profileOverride is positive.
     */
    public int profile = -1, level = -1;
    // Set per session by CameraStreamer; a positive profileOverride replaces the profile found in
    // the encoder's list. selected* are the profile and level the last format asked for (-1: the
    // encoder's default).
    public int profileOverride = -1;
    public int selectedProfile = -1, selectedLevel = -1;
    public int pendingFrames;
    public boolean enhance, configured;
    /**
     * A nonzero value selects the rotated shader type in setupEglSurface and is passed to that
     * shader.
     */
    public int rotation;
    /**
     * Read by computeBitrate, by the size-and-rate check, and for the format's frame and capture
     * rates.
     */
    public int frameRate = 30;
    /**
     * Outputs of computeBitrate; minBitrate and maxBitrate are also published to
     * StreamConfig.instance.
     */
    public int bitrate = 0, maxBitrate = -1, minBitrate = -1;
    /**
     * Caps set from outside: a positive maxBitrateLimit caps maxBitrate, and minBitrateLimit
     * raises minBitrate.
     */
    public int maxBitrateLimit = -1, minBitrateLimit = -1;

    /**
     * Derives a target bitrate from the pixel count, a quality step and frameRate, then sets a
     * band of 0.2 to 1.5 times that rate and clamps all three values. Example: 640x480 at quality
     * 1 and 30 fps gives 307200 * 5 / 25 = 61440 per frame, so bitrate is 1843200, minBitrate
     * 368640 and maxBitrate 2764800. Quality -1 or any unlisted value leaves factor at 0, so
     * bitrate ends equal to minBitrate after the clamps.
     */
    public final void computeBitrate(int quality) {
        float factor = 0f;

        switch (quality) {
            case -1:
                break;
            case 0:
                // The shift binds after the multiply, so this is twice the pixel count.
                factor = width * height << 1;
                break;
            case 1:
                factor = width * height * 5;
                break;
            case 2:
                factor = width * height * 10;
                break;
        }

        // The three quality steps work out to 0.08, 0.2 and 0.4 per pixel per frame before the
        // large-frame reduction.
        factor /= 25f;

        // Large frames get a lower rate per pixel
        if (width * height >= 3840 * 2160)
            factor /= 4f;
        else if (width * height >= 1920 * 1080)
            factor /= 2f;

        // For 1920x1080 at quality 2 and 30 fps: 2073600 * 10 / 25 / 2 = 414720 per frame, so the
        // bitrate is 12441600.
        bitrate = (int) (factor * frameRate);
        minBitrate = (int) (bitrate * 0.2f);
        maxBitrate = (int) (bitrate * 1.5f);

        // The cap applies only when positive; if even the floor exceeds it, the floor drops to a
        // fifth of the cap, which keeps the 0.2 ratio.
        if (maxBitrateLimit > 0)
        {
            if (maxBitrate > maxBitrateLimit)
                maxBitrate = maxBitrateLimit;

            if (minBitrate > maxBitrateLimit)
                minBitrate = maxBitrateLimit / 5;
        }

        // The floor is raised after the cap is applied, and the target is clamped last so that it
        // lies within the final band.
        if (minBitrate < minBitrateLimit)
            minBitrate = minBitrateLimit;

        if (bitrate > maxBitrate)
            bitrate = maxBitrate;

        if (bitrate < minBitrate)
            bitrate = minBitrate;

        StreamConfig.instance.minBitrate = minBitrate;
        StreamConfig.instance.maxBitrate = maxBitrate;
    }

    /**
     * Picks an encoder-supported size close to sizeWidth x sizeHeight that keeps its aspect ratio,
     * and writes it to width and height. The longer side is rounded down to the alignment and
     * capped, and the other side is derived from the aspect ratio, then aligned and capped the
     * same way. The first pass uses alignments of at least 8. When checkFrame is set and the size
     * at frameRate is not supported, a second pass uses at least 16, and its result is kept either
     * way. Only the upper bounds of the ranges are applied.
     */
    public final void adjustSizeToCapabilities(int sizeWidth, int sizeHeight, boolean checkFrame, MediaCodecInfo.VideoCapabilities videoCaps) {
        int minSize = 8;
        float aspect = sizeWidth / (float) sizeHeight;
        int wAlign = videoCaps.getWidthAlignment();
        int hAlign = videoCaps.getHeightAlignment();

        for (int u = 0; u < 2; u ++, minSize <<= 1) {
            if (wAlign < minSize)
                wAlign = minSize;

            if (hAlign < minSize)
                hAlign = minSize;

            // Example: for 1920x1080 with an alignment below 8, the first pass keeps 1920 and
            // height 1080, already a multiple of 8; a second pass would give 1080 / 16 * 16 =
            // 1072.
            if (aspect >= 1f) {
                width = (sizeWidth / wAlign) * wAlign;

                Range<Integer> range = videoCaps.getSupportedWidths();

                if (width > range.getUpper())
                    width = range.getUpper();

                // Limit from aspect ratio
                if (width != sizeWidth)
                    height = Math.round(width / aspect);
                else
                    height = sizeHeight;

                // Integer division rounds down to a multiple of the alignment.
                height = (height / hAlign) * hAlign;

                // With checkFrame the height limit is the one valid for this exact width, not the
                // general range.
                range = checkFrame ? videoCaps.getSupportedHeightsFor(width) : videoCaps.getSupportedHeights();

                if (height > range.getUpper())
                    height = range.getUpper();
            } else {
                // Portrait: the same steps with height as the leading side.
                height = (sizeHeight / hAlign) * hAlign;

                Range<Integer> range = videoCaps.getSupportedHeights();

                if (height > range.getUpper())
                    height = range.getUpper();

                // Limit from aspect ratio
                if (height != sizeHeight)
                    width = Math.round(height * aspect);
                else
                    width = sizeWidth;

                width = (width / wAlign) * wAlign;

                range = checkFrame ? videoCaps.getSupportedWidthsFor(height) : videoCaps.getSupportedWidths();

                if (width > range.getUpper())
                    width = range.getUpper();
            }

            // Without checkFrame the first pass is final.
            if (!checkFrame || videoCaps.areSizeAndRateSupported(width, height, frameRate))
                break;
        }
    }

    /**
     * Builds a surface-input encoder format from the current size, bitrate and frameRate, and as a
     * side effect writes profile, level, selectedProfile and selectedLevel.
     */
    public final MediaFormat createMediaFormat() {
        String mime = useAvc ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);

        format.setString(MediaFormat.KEY_MIME, mime);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // seconds
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE, frameRate);

        // The override is written into profile itself and level is reset, so it persists into
        // later calls and no level key is set.
        if (profileOverride > 0) {
            profile = profileOverride;
            level = -1;
        }

        if (profile > 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, profile);

            if (level > 0)
                format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
        // Records what was actually requested, with -1 for any key left unset.
        selectedProfile = profile > 0 ? profile : -1;
        selectedLevel = profile > 0 && level > 0 ? level : -1;

        // HDR keys need API 33 and are set only for HEVC.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hdrMode >= 0 && !useAvc) {
            int transfer = -1;

            // 2 selects HLG, 4 HDR10 and 8 HDR10+
            if (hdrMode == 2) {
                transfer = MediaFormat.COLOR_TRANSFER_HLG;
            } else if (hdrMode == 4 || hdrMode == 8) {
                transfer = MediaFormat.COLOR_TRANSFER_ST2084;
            }

            // Any other hdrMode leaves transfer at -1, and no HDR keys are added.
            if (transfer > 0) {
                // HLG needs no HDR metadata, so it takes the plain 10-bit profile.
                int profile = hdrMode == 2
                        ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10
                        : hdrMode == 4
                        ? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10
                        : MediaCodecInfo.CodecProfileLevel.HEVCProfileMain10HDR10Plus;

                // Replaces any profile set above and updates selectedProfile to match, while a
                // level set above stays in the format.
                format.setInteger(MediaFormat.KEY_PROFILE, profile);
                selectedProfile = profile;
                format.setInteger(MediaFormat.KEY_COLOR_STANDARD, MediaFormat.COLOR_STANDARD_BT2020);
                format.setInteger(MediaFormat.KEY_COLOR_RANGE, MediaFormat.COLOR_RANGE_FULL);
                format.setInteger(MediaFormat.KEY_COLOR_TRANSFER, transfer);
                format.setFeatureEnabled(MediaCodecInfo.CodecCapabilities.FEATURE_HdrEditing, true);
            }
        }

        return format;
    }

    /**
     * Tears down the EGL core, the renderer with its shader, and the texture, nulling the fields
     * so that setupEglSurface rebuilds them. rendering is cleared first so that drawFrame stops
     * drawing.
     */
    public final void releaseResources() {
        rendering = false;

        if (eglCore != null)
        {
            eglCore.release();
            eglCore = null;
        }

        if (surfaceRenderer != null)
        {
            SurfaceRenderer renderer = surfaceRenderer;
            ShaderProgram program = renderer.program;
            if (program != null)
            {
                program.release();
                renderer.program = null;
            }

            Matrix.setIdentityM(renderer.matrix, 0);
            renderer.ready = false;
            renderer.cropped = false;
            renderer.matrixKey = 0;
            surfaceRenderer = null;
        }

        // Only positive ids are deleted, since 0 marks no texture.
        if (textureId > 0)
        {
            int[] textures = new int[1];
            textures[0] = textureId;
            GLES20.glDeleteTextures(1, textures, 0);
            textureId = 0;
        }
    }

    /**
     * Runs once per frame: drains any encoded output that is ready now, then draws into the EGL
     * surface and swaps, which submits the frame to the encoder; the output for this frame is
     * collected by a later call. Returns at once before start, after stop or without an EGL core.
     */
    public final void drawFrame(float[] mvpMatrix) {
        EglCore core = eglCore;

        if (!running || core == null)
            return;

        if (!stopping) {
            // Drain encoded output left from earlier frames
            if (drainPending) {
                MediaCodec.BufferInfo info = bufferInfo;

                while (true) {
                    int status;

                    try {
                        // A timeout of 0 makes the dequeue nonblocking; an exception ends this
                        // drain but not the frame.
                        status = codec.dequeueOutputBuffer(info, 0);
                    } catch (Exception e) {
                        break;
                    }

                    // Other negative statuses, such as a format change, are skipped and the loop
                    // tries again.
                    if (status == MediaCodec.INFO_TRY_AGAIN_LATER)
                        break;

                    if (status >= 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(status);

                        if (outputBuffer != null) {
                            // Position and limit bound the buffer to its valid bytes before the
                            // listener reads it.
                            outputBuffer.position(info.offset);
                            outputBuffer.limit(info.offset + info.size);

                            frameListener.encodeVideoFrame(info, outputBuffer);
                        }

                        // Each dequeued index is released whether or not the listener got the
                        // buffer.
                        codec.releaseOutputBuffer(status, false);

                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            break;
                    }
                }
            } else
                drainPending = true;
        }

        // Draining has already run even when nothing can be drawn.
        if (surfaceRenderer == null || !rendering)
            return;

        core.makeCurrent();

        GLES20.glViewport(0, 0, width, height);

        // flipMode is added to sensorRotation to give the renderer a single rotation value.
        surfaceRenderer.drawFrame(textureId, sensorRotation + flipMode, flipVertical, flipHorizontal, mvpMatrix);

        if (!useGlPath) {
            GlRenderState state = glState;
            ShaderProgram shader = state.program;
            if (shader != null) {
                TransformState transform = state.transform;
                float[] projection = state.projectionMatrix;
                float[] mvp = transform.mvpMatrix, model = transform.modelMatrix;

                // The model matrix is rebuilt only after start marks it stale: translate to the
                // overlay's centre in pixels, then scale by its pixel size.
                if (!transform.modelMatrixValid)
                {
                    Matrix.setIdentityM(model, 0);
                    Matrix.translateM(model, 0, transform.posX, transform.posY, 0f);
                    Matrix.scaleM(model, 0, transform.scaleX, transform.scaleY, 1f);

                    transform.modelMatrixValid = true;
                }

                // The projection maps pixels to clip space, so mvp places the overlay within the
                // frame.
                Matrix.multiplyMM(mvp, 0, projection, 0, model, 0);

                TextureBounds b = transform.bounds;

                shader.draw(transform.mvpMatrix, b.vertexBuffer, b.vertexCount, b.coordsPerVertex, b.vertexStride, GlUtil.IDENTITY_MATRIX, b.texCoordBuffer, transform.textureId);
            }
        }

        // The current monotonic time in nanoseconds becomes the frame's presentation time for the
        // encoder.
        long timestamp = System.nanoTime();

        EglDisplayHolder display = core.holder;
        EGLExt.eglPresentationTimeANDROID(display.eglDisplay, core.eglSurface, timestamp);

        // A failed swap is only logged, and the next call carries on.
        if (!EGL14.eglSwapBuffers(display.eglDisplay, core.eglSurface))
            Log.d("Grafika", "WARNING: swapBuffers() failed");
    }

    /**
     * Asks the running codec for a new bitrate; it does nothing without a codec or after 5 counted
     * failures.
     */
    public final void setBitrate(int value) {
        if (codec == null || paramErrorCount >= 5)
            return;

        try {
            parameters.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, value);
            codec.setParameters(parameters);
        } catch (Exception e) {
            paramErrorCount ++;
        }
    }

    /**
     * Creates the EGL core on inputSurface, the renderer and its texture when either the core or
     * the renderer is missing, and returns whether a renderer exists. Exceptions are swallowed and
     * leave whatever was built so far.
     */
    public final boolean setupEglSurface(EglDisplayHolder display)
    {
        EglCore core = eglCore;
        SurfaceRenderer renderer = surfaceRenderer;

        if (core == null || renderer == null) {
            try {
                // At 120 fps or more the EGL objects are neither released nor recreated here; only
                // the renderer is built.
                if (frameRate < 120) {
                    // releaseResources also sets textureId to 0, so a new texture is created
                    // below.
                    releaseResources();

                    core = eglCore;
                    if (core == null) {
                        try {
                            eglCore = core = new EglCore(display, inputSurface, true);
                            // The context must be current for the GL calls that follow.
                            core.makeCurrent();
                        } catch (Exception e) {
                        }

                        // A failed EGL creation leaves eglCore null, and setup stops with false.
                        if (eglCore == null)
                            return false;
                    }
                }

                surfaceRenderer = renderer = new SurfaceRenderer(new ShaderProgram(rotation != 0 ? ShaderProgram.TYPE_TEXTURE_EXT_ROTATED : ShaderProgram.TYPE_TEXTURE_EXT));

                ShaderProgram shader = renderer.program;

                if (shader != null)
                {
                    shader.setSize(width, height);
                    shader.setRotation(rotation);
                }

                if (textureId <= 0)
                    textureId = renderer.createTexture();

                rendering = true;
            } catch (Exception e) {
            }
        }

        return surfaceRenderer != null;
    }

    /**
     * Chooses AVC when true and HEVC otherwise; the HDR keys require HEVC.
     */
    public boolean useAvc = true;
    /**
     * When false, start builds the bitmap overlay and drawFrame draws it.
     */
    public boolean useGlPath = false;
    /**
     * Its bitmap is uploaded as the overlay texture in start and sets the overlay's size and
     * position.
     */
    public final BitmapHolder bitmapHolder = new BitmapHolder();
    /**
     * Base rotation passed to the renderer, with flipMode added.
     */
    public int sensorRotation;

    /**
     * Starts the codec and, when useGlPath is false, builds the overlay. running is set only at
     * the end, so drawFrame does nothing until this finishes. Without a codec nothing happens, and
     * the overlay's GL calls act on whichever EGL context is current on this thread.
     */
    public final void start() {
        // Reset so that the first frame after start only arms draining.
        drainPending = false;
        if (codec == null)
            return;

        // The input surface is obtained before codec.start; a persistent surface is the fallback
        // when createInputSurface returns null.
        if (inputSurface == null && (inputSurface = codec.createInputSurface()) == null) {
            if ((inputSurface = MediaCodec.createPersistentInputSurface()) != null)
                codec.setInputSurface(inputSurface);
        }

        codec.start();

        if (!useGlPath) {
            GlRenderState state = glState;

            TransformState transform = state.transform;

            // Pixel units with y pointing up: (0,0) is the bottom-left corner and (width,height)
            // the top-right.
            Matrix.orthoM(state.projectionMatrix, 0, 0f, width, 0f, height, -1f, 1f);

            ShaderProgram program = new ShaderProgram(ShaderProgram.TYPE_TEXTURE_2D);
            state.program = program;
            // Blending lets the bitmap's transparent pixels show the frame beneath.
            program.blending = true;

            Bitmap bitmap = bitmapHolder.bitmap;
            GlTexture texture = state.texture;

            try {
                int[] textures = new int[1];

                GLES20.glGenTextures(1, textures, 0);
                GlUtil.checkGlError("glGenTextures");

                texture.textureId = textures[0];

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.textureId);
                GlUtil.checkGlError("glBindTexture");

                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                // Use clamp to edge
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

                GlUtil.checkGlError("glTexParameter");
                // Load image into texture
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                GlUtil.checkGlError("");
            } catch (Exception e) {
                // On a GL or upload failure the half-made texture is deleted and the exception
                // rethrown, so running stays false.
                if (texture.textureId > 0)
                {
                    int[] tex = new int[1];
                    tex[0] = texture.textureId;
                    GLES20.glDeleteTextures(1, tex, 0);
                    texture.textureId = -1;
                }

                texture.textureId = -1;

                throw e;
            }

            transform.textureId = texture.textureId;

            // Margins in pixels: the overlay's centre sits 20 px in from the left edge and 20 px
            // below the top. For a 100x40 bitmap in a 640x480 frame, posX = 70 and posY = 480 - 20
            // - 20 = 440.
            float px = 20, py = 20;

            transform.posX = bitmap.getWidth() / 2f + px;
            transform.posY = height - bitmap.getHeight() / 2f - py;
            transform.scaleX = bitmap.getWidth();
            transform.scaleY = bitmap.getHeight();
            // Forces drawFrame to rebuild the model matrix from these values.
            transform.modelMatrixValid = false;
        }


        running = true;
    }

    /**
     * Stops and releases the codec and its input surface, then the overlay's texture and shader,
     * then all EGL and renderer objects, ignoring errors from the codec. running is cleared first
     * so that drawFrame returns at once. Without a codec, only the flags are reset.
     */
    public final void stop() {
        running = false;
        drainPending = false;

        if (codec != null)
        {
            try {
                codec.stop();
            } catch (Exception ex) {
            }

            // The input surface is released after codec.stop and before codec.release.
            if (inputSurface != null)
            {
                inputSurface.release();
                inputSurface = null;
            }

            try {
                codec.release();
            } catch (Exception e) {
            }

            GlRenderState state = glState;

            GlTexture texture = state.texture;
            if (texture.textureId > 0) {
                int[] textures = new int[1];
                textures[0] = texture.textureId;
                GLES20.glDeleteTextures(1, textures, 0);
                texture.textureId = -1;
            }

            ShaderProgram shader = state.program;
            if (shader != null) {
                shader.release();

                state.program = null;
            }

            // With codec null, start and setBitrate do nothing until a new codec is assigned.
            codec = null;

            releaseResources();
        }

        stopping = false;
    }
}
