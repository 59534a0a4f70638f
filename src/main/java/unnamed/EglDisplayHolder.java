package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

/**
 * The EGL display, config and context shared by the encoder's and the preview's window surfaces.
 * The flags pick the setup: 0 asks for a GLES 3 context on a recordable config and falls back to
 * GLES 2; FLAG_GLES2_ONLY skips the GLES 3 attempt; FLAG_NOT_RECORDABLE leaves out the recordable
 * attribute some drivers reject. Callers retry with flags 1 and 2 when the first setup fails.
 */
public final class EglDisplayHolder {
    private static final String TAG = "Grafika";

    public static final int FLAG_GLES2_ONLY = 1;
    public static final int FLAG_NOT_RECORDABLE = 2;

    // EGL_RECORDABLE_ANDROID, from EGLExt (API 26), spelled out for older platforms.
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    public EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    public EGLConfig eglConfig = null;

    public EglDisplayHolder(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            // Null means the new context shares with none.
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // Writes the major version to version[0] and the minor to version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            eglDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }
        // The recordable attribute asks for a config whose surfaces can feed a MediaCodec input
        // surface.
        boolean recordable = (flags & FLAG_NOT_RECORDABLE) == 0;

        if ((flags & FLAG_GLES2_ONLY) == 0) {
            EGLConfig config = chooseConfig(3, recordable);
            if (config != null) {
                int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE};
                EGLContext context = EGL14.eglCreateContext(eglDisplay, config, sharedContext, attributes, 0);
                // A failed GLES 3 attempt is not fatal. Reading the error here also resets it, so
                // it cannot trip the GLES 2 path's checkEglError.
                if (EGL14.eglGetError() == EGL14.EGL_SUCCESS && context != null && context != EGL14.EGL_NO_CONTEXT) {
                    eglConfig = config;
                    eglContext = context;
                }
            }
        }
        // Either the GLES 3 attempt failed or it was skipped by FLAG_GLES2_ONLY.
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            EGLConfig config = chooseConfig(2, recordable);
            if (config == null) {
                throw new RuntimeException("Unable to find a suitable EGLConfig");
            }
            int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            EGLContext context = EGL14.eglCreateContext(eglDisplay, config, sharedContext, attributes, 0);
            // Throws on any EGL error, before the null check below is reached.
            checkEglError("eglCreateContext");
            if (context == null || context == EGL14.EGL_NO_CONTEXT) {
                throw new RuntimeException("unable to create EGL context");
            }
            eglConfig = config;
            eglContext = context;
        }
    }

    private EGLConfig chooseConfig(int version, boolean recordable) {
        // The ES2 bit is always requested; ES3 is added for version 3.
        int renderableType = EGL14.EGL_OPENGL_ES2_BIT;
        if (version >= 3) {
            renderableType |= EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }
        // The slot before the final EGL_NONE is left as EGL_NONE, so the list ends there unless
        // recordable fills it.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                EGL14.EGL_NONE, 0,      // room for EGL_RECORDABLE_ANDROID
                EGL14.EGL_NONE
        };
        if (recordable) {
            // Indices length-3 and length-2 are that slot's key and value; the trailing EGL_NONE
            // stays as the terminator.
            attributes[attributes.length - 3] = EGL_RECORDABLE_ANDROID;
            attributes[attributes.length - 2] = 1;
        }
        // Only one config is asked for: the first match in EGL's own sort order.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, configs.length, count, 0)
                || count[0] <= 0) {
            Log.w(TAG, "unable to find RGB8888 / " + version + " EGLConfig");
            return null;
        }
        return configs[0];
    }

    /** Makes a window surface for the given Surface, to draw into with this context. */
    public EGLSurface createWindowSurface(Surface surface) {
        int[] attributes = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, attributes, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    /** Binds the context to the surface for both drawing and reading. */
    public void makeCurrent(EGLSurface eglSurface) {
        // The same surface is used for drawing and for reading.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
    }

    /** Unbinds and destroys the context; the display stays until terminate. */
    public void releaseContext() {
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound first; EGL destroys a context only once it is no longer
            // current.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
        }
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglConfig = null;
    }

    /** Releases the thread's EGL state and the display itself. */
    public void terminate() {
        if (eglDisplay != null && eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // This releases the calling thread's EGL state, so call it on the thread that used the
            // context.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
    }

    private static void checkEglError(String op) {
        int error = EGL14.eglGetError();
        // eglGetError also resets the error, so a check reports only errors since the last call.
        if (error != EGL14.EGL_SUCCESS) {
            throw new RuntimeException(op + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
