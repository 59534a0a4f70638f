package unnamed;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The rule-of-thirds grid over the preview: four lines (eight vertices, three floats each), drawn
 * once from firstBuffer in color and once, one pixel further, from secondBuffer in shadowColor.
 * CameraStreamer fills the static vertex arrays for the surface size and copies them into the
 * buffers, and draws and releases the grid itself. It draws with the text outline's flat-colour
 * shaders.
 */
public final class GridOverlay {
    /**
     * Both arrays must be filled before a GridOverlay is made. The constructor copies them into
     * the buffers, so later changes do not reach an existing grid.
     */
    public static final float[] verticesA = new float[24];
    public static final float[] verticesB = new float[24];
    /**
     * This gives 8 vertices: 24 floats at three per vertex.
     */
    public static final int vertexCount = verticesA.length / 3;

    public final FloatBuffer firstBuffer;
    public final FloatBuffer secondBuffer;

    public int program = -1;
    public int vertexShader = -1;
    public int fragmentShader = -1;

    public final float[] color = new float[]{1f, 1f, 1f, 0.6f};
    public final float[] shadowColor = new float[]{0, 0, 0, 0.4f};

    public final int positionHandle;
    public final int colorHandle;
    public final int mvpHandle;

    public GridOverlay() {
        firstBuffer = GlUtil.createFloatBuffer(verticesA);
        secondBuffer = GlUtil.createFloatBuffer(verticesB);

        // The grid shares the outline shaders, so the attribute and uniform names below must match
        // theirs.
        vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, OutlineRenderer.VERTEX_SHADER);
        fragmentShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, OutlineRenderer.FRAGMENT_SHADER);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        // Each handle is -1 when the linked program has no such name.
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        colorHandle = GLES20.glGetUniformLocation(program, "vColor");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }
}
