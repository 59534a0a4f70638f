package unnamed;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * A textured-quad GL program. Type 1 samples a 2D texture (the watermark, drawn with blending);
 * type 2 samples the camera's external OES texture; type 3 does the same and also turns the whole
 * picture by the rotation set with setRotation, scaled down to fit the frame size set with
 * setSize, the uncovered border left black.
 */
public final class ShaderProgram {
    public static final int TYPE_TEXTURE_2D = 1;
    public static final int TYPE_TEXTURE_EXT = 2;
    public static final int TYPE_TEXTURE_EXT_ROTATED = 3;

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String VERTEX_SHADER_ROTATED =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "uniform mat4 uRotMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uRotMatrix * (uMVPMatrix * aPosition);\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** The program type, 1, 2 or 3; callers compare it to decide whether to swap programs. */
    public final int type;
    public boolean blending = false;
    /**
     * GL_TEXTURE_2D for type 1, GL_TEXTURE_EXTERNAL_OES for types 2 and 3. draw binds the texture
     * to this target, and createTexture sets it up on the same one.
     */
    public final int textureTarget;

    /**
     * Set to -1 by release, after which the object must not be drawn.
     */
    private int programHandle;
    private final int muMVPMatrixLoc;
    private final int muTexMatrixLoc;
    private final int muRotMatrixLoc;
    private final int maPositionLoc;
    private final int maTextureCoordLoc;

    private int width = 0, height = 0;
    private int rotation = 0;
    private final float[] rotMatrix = new float[16];

    public ShaderProgram(int type) {
        this.type = type;
        // Only type 3 gets the vertex shader with uRotMatrix.
        String vertex = type == TYPE_TEXTURE_EXT_ROTATED ? VERTEX_SHADER_ROTATED : VERTEX_SHADER;
        String fragment;
        if (type == TYPE_TEXTURE_2D) {
            textureTarget = GLES20.GL_TEXTURE_2D;
            fragment = FRAGMENT_SHADER_2D;
        } else if (type == TYPE_TEXTURE_EXT || type == TYPE_TEXTURE_EXT_ROTATED) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            fragment = FRAGMENT_SHADER_EXT;
        } else {
            // An unknown type throws before any GL object is created.
            throw new RuntimeException("Unhandled type " + type);
        }
        // Identity until setSize and a rotation other than 0 are given, so type 3 first draws
        // unturned.
        Matrix.setIdentityM(rotMatrix, 0);

        // Like every GL call here, this needs a current GL context on the calling thread.
        programHandle = createProgram(vertex, fragment);
        if (programHandle == 0) {
            throw new RuntimeException("Unable to create program");
        }
        maPositionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        // Left at -1 for types 1 and 2, and draw skips the uniform then.
        muRotMatrixLoc = type == TYPE_TEXTURE_EXT_ROTATED
                ? GLES20.glGetUniformLocation(programHandle, "uRotMatrix") : -1;
    }

    /**
     * Returns 0 on any failure and deletes whatever shader or program it had already made.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GlUtil.checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // Once linked, the program keeps what it needs; the shader objects can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        // A failed link deletes the program too. The constructor turns the 0 into an exception.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** The size of the frame drawn into, which the rotated picture is fitted to. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        updateRotation();
    }

    /** Clockwise rotation of the whole picture, in degrees. */
    public void setRotation(int degrees) {
        this.rotation = degrees;
        updateRotation();
    }

    /**
     * Clip space to pixels, turn, shrink so the turned frame's bounding box fits, back to clip
     * space. A 1280 x 720 frame turned by 90 degrees is scaled by 720 / 1280.
     */
    private void updateRotation() {
        Matrix.setIdentityM(rotMatrix, 0);
        // A multiple of 360 includes negative ones, since -360 % 360 is 0. A size not set yet also
        // leaves the identity.
        if (width <= 0 || height <= 0 || rotation % 360 == 0) {
            return;
        }
        double radians = Math.toRadians(rotation);
        // Absolute values make the bounding box formula hold in every quadrant. At 90 degrees, cos
        // is 0 and sin is 1, so a 1280 x 720 frame gives a 720 x 1280 box and a fit of
        // min(1280/720, 720/1280) = 0.5625.
        float cos = (float) Math.abs(Math.cos(radians));
        float sin = (float) Math.abs(Math.sin(radians));
        float boxWidth = cos * width + sin * height;
        float boxHeight = sin * width + cos * height;
        float fit = Math.min(width / boxWidth, height / boxHeight);
        // scaleM and rotateM multiply on the right, so a vertex goes through these steps last to
        // first.
        Matrix.scaleM(rotMatrix, 0, 2.0f / width, 2.0f / height, 1.0f);
        // rotateM turns counterclockwise for a positive angle in y-up clip space. Negating it
        // makes setRotation clockwise.
        Matrix.rotateM(rotMatrix, 0, -rotation, 0.0f, 0.0f, 1.0f);
        // Applied first: clip coordinates become half-pixel sizes with the fit folded in, so after
        // turning, the picture stays inside the frame.
        Matrix.scaleM(rotMatrix, 0, fit * width / 2.0f, fit * height / 2.0f, 1.0f);
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        programHandle = -1;
    }

    /**
     * Draws vertexCount vertices as a triangle strip with the given texture. Texture coordinates
     * are two floats per vertex.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexCount, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId) {
        GLES20.glUseProgram(programHandle);
        GlUtil.checkGlError("glUseProgram");

        // Unit 0 matches the sTexture sampler, which is never set and so keeps its default of 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        if (muRotMatrixLoc >= 0) {
            GLES20.glUniformMatrix4fv(muRotMatrixLoc, 1, false, rotMatrix, 0);
        }

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        // Texture coordinates are always tightly packed, 2 floats and 8 bytes per vertex, whatever
        // vertexStride the positions use.
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 2 * 4, texBuffer);

        if (blending) {
            // Bitmaps are uploaded with premultiplied alpha.
            GLES20.glEnable(GLES20.GL_BLEND);
            // The source factor is ONE, not SRC_ALPHA, because the colour already carries its
            // alpha. SRC_ALPHA would apply it twice and darken the edges.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GlUtil.checkGlError("glDrawArrays");
        if (blending) {
            // Turned off again so later draws into the same context, such as the camera frame, are
            // not blended.
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // Leaves no arrays, texture or program bound for the next user of the context.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(textureTarget, 0);
        GLES20.glUseProgram(0);
    }
}
