package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * A window surface on the shared EGL display: the encoder's input surface or the preview's. When
 * releaseSurface is set, release also releases the Surface it was made for.
 */
public final class EglCore {
    public final EglDisplayHolder holder;
    public EGLSurface eglSurface;
    public Surface surface;
    public final boolean releaseSurface;

    public EglCore(EglDisplayHolder holder, Surface surface, boolean releaseSurface) {
        this.holder = holder;
        // Created here; the constructor throws if EGL cannot wrap the Surface.
        this.eglSurface = holder.createWindowSurface(surface);
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    public void makeCurrent() {
        holder.makeCurrent(eglSurface);
    }

    public void release() {
        // After the first release eglSurface is EGL_NO_SURFACE, so a second call skips this.
        if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
            holder.releaseSurface(eglSurface);
        }
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (surface != null) {
            // Without releaseSurface the Surface stays with its owner; only this reference is
            // dropped.
            if (releaseSurface) {
                surface.release();
            }
            surface = null;
        }
    }
}
