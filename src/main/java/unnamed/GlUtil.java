package unnamed;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers for the preview and encoder renderers: the identity matrix, error checks, shader
 * compilation and vertex buffers.
 */
public final class GlUtil {
    private static final String TAG = "GlUtil";

    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        // This array is filled once at class load and shared by all callers, so nobody may write
        // into it.
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    /** Throws when the last GL call left an error. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Compiles a shader of the given type; returns 0 when it does not compile. */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        // The check comes before the handle is used, because a failed create returns 0 and sets an
        // error.
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            // The shader is deleted so a failed compile leaves no object behind. Callers get 0 and
            // must test for it.
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /** A direct buffer in native order holding the values, positioned at 0, as GL reads arrays. */
    public static FloatBuffer createFloatBuffer(float[] values) {
        // Each float takes 4 bytes, so 24 floats need a 96-byte buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(values.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
