package unnamed;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The rule-of-thirds grid over the preview: four lines (eight vertices, three floats each), drawn
 * once from firstBuffer in color and once, one pixel further, from secondBuffer in shadowColor.
 * CameraStreamer fills the static vertex arrays for the surface size and copies them into the
 * buffers, and draws and releases the grid itself.
 */
public final class GridOverlay {
    public static final float[] verticesA = new float[24];
    public static final float[] verticesB = new float[24];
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
        ByteBuffer bb = ByteBuffer.allocateDirect(verticesA.length * 4);
        bb.order(ByteOrder.nativeOrder());
        firstBuffer = bb.asFloatBuffer();
        firstBuffer.put(verticesA);
        ((Buffer) firstBuffer).position(0);

        bb = ByteBuffer.allocateDirect(verticesB.length * 4);
        bb.order(ByteOrder.nativeOrder());
        secondBuffer = bb.asFloatBuffer();
        secondBuffer.put(verticesB);
        ((Buffer) secondBuffer).position(0);

        String vertexShaderCode =
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}";
        String fragmentShaderCode =
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}";

        vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        fragmentShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        colorHandle = GLES20.glGetUniformLocation(program, "vColor");
        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }
}
