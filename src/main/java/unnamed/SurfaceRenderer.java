package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Draws the camera's OES texture over the whole viewport with a ShaderProgram of type 2 or 3. On
 * top of the SurfaceTexture's own transform it turns the picture upright (the rotation argument,
 * in degrees clockwise), mirrors or flips it, and crops the given fractions off each side of the
 * camera frame so it matches the aspect ratio of the stream.
 * <p>
 * matrix caches that adjustment. ready tells whether it is built, matrixKey the rotation and flip
 * flags it was built for, and cropped whether a crop is set.
 */
public final class SurfaceRenderer {
    public ShaderProgram program;
    private final TextureBounds rectangle = new TextureBounds(true);
    public final float[] matrix = new float[16];
    private final float[] texTransform = new float[16];
    public boolean ready = false;
    public boolean cropped = false;
    public int matrixKey = 0;
    private float cropX = 0.0f, cropY = 0.0f;

    public SurfaceRenderer(ShaderProgram program) {
        this.program = program;
        Matrix.setIdentityM(matrix, 0);
    }

    /** Swaps in a new program, releasing the old one. */
    public void setProgram(ShaderProgram newProgram) {
        // Releasing the old program deletes it in GL, so this must run on the GL thread.
        if (program != null) {
            program.release();
        }
        program = newProgram;
    }

    /** Drops the crop and the cached adjustment, which the next draw rebuilds. */
    public void reset() {
        cropX = 0.0f;
        cropY = 0.0f;
        cropped = false;
        ready = false;
    }

    /**
     * Fractions of the camera frame's width and height to cut off each side, e.g. 0.125 keeps the
     * middle three quarters. Negative values (the caller's "unset") mean no crop.
     */
    public void setCropOffset(float x, float y) {
        // A cut of 0.5 or more would leave nothing between the sides, so it counts as no crop, as
        // do negatives and NaN.
        cropX = x > 0.0f && x < 0.5f ? x : 0.0f;
        cropY = y > 0.0f && y < 0.5f ? y : 0.0f;
        cropped = cropX > 0.0f || cropY > 0.0f;
        // Forces the next draw to rebuild the matrix even when the rotation and flags are
        // unchanged.
        ready = false;
    }

    /** Makes a texture object for the program's texture target (external OES for the camera). */
    public int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");

        int texId = textures[0];
        int target = program.textureTarget;
        GLES20.glBindTexture(target, texId);
        GlUtil.checkGlError("glBindTexture " + texId);

        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External OES textures accept only clamp-to-edge wrapping.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        return texId;
    }

    /**
     * Draws the frame. rotation turns it clockwise (multiples of 90), mirror swaps left and right,
     * flip swaps top and bottom, all in the output picture; texMatrix is the SurfaceTexture's
     * transform.
     */
    public void drawFrame(int textureId, int rotation, boolean mirror, boolean flip, float[] texMatrix) {
        ShaderProgram current = program;
        if (current == null) {
            return;
        }
        // Negative angles normalise too: -90 becomes 270.
        int degrees = ((rotation % 360) + 360) % 360;
        // Degrees stay below 360, under bit 12, so the mirror and flip bits never overlap them and
        // every combination has its own key.
        int key = degrees | (mirror ? 0x1000 : 0) | (flip ? 0x2000 : 0);
        if (!ready || key != matrixKey) {
            buildMatrix(degrees, mirror, flip);
            matrixKey = key;
            ready = true;
        }
        // texMatrix times matrix: the rotation, flip and crop apply to the coordinate first, then
        // the SurfaceTexture's own transform.
        Matrix.multiplyMM(texTransform, 0, texMatrix, 0, matrix, 0);

        if (current.type == ShaderProgram.TYPE_TEXTURE_EXT_ROTATED) {
            // The turned picture does not cover the whole frame.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        // An identity MVP draws the quad as given. All turning is done on texture coordinates,
        // plus uRotMatrix for type 3.
        current.draw(GlUtil.IDENTITY_MATRIX, rectangle.vertexBuffer, rectangle.vertexCount,
                rectangle.coordsPerVertex, rectangle.vertexStride, texTransform,
                rectangle.texCoordBuffer, textureId);
    }

    /**
     * Output texture coordinate -> camera frame coordinate: mirror/flip, then turn about the
     * centre, then squeeze into the cropped window.
     */
    private void buildMatrix(int degrees, boolean mirror, boolean flip) {
        float[] m = matrix;
        Matrix.setIdentityM(m, 0);
        // Steps apply to a coordinate last to first. With cropX 0.125, x from 0 to 1 ends up from
        // 0.125 to 0.875.
        Matrix.translateM(m, 0, cropX, cropY, 0.0f);
        Matrix.scaleM(m, 0, 1.0f - 2.0f * cropX, 1.0f - 2.0f * cropY, 1.0f);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0.0f);
        Matrix.rotateM(m, 0, degrees, 0.0f, 0.0f, 1.0f);
        Matrix.scaleM(m, 0, mirror ? -1.0f : 1.0f, flip ? -1.0f : 1.0f, 1.0f);
        // Applied first: it moves the centre to the origin, so mirror, flip and rotation act about
        // the middle of the picture.
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0.0f);
    }
}
