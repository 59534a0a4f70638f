/*
 * Declares the window-insets API (system window insets, display cutout, visibility, roundness,
 * equality) as bodiless native methods, so callers can compile against it while this copy itself
 * cannot be loaded.
 */
package android.view;

import android.annotation.NonNull;
import android.annotation.Nullable;

public final class WindowInsets
{
	// Compile-time stub only; the platform class is used at runtime.
	static {
		// The always-true condition keeps the initializer able to complete normally as Java
		// requires, yet any load of this class still throws.
		if (true) throw new NoClassDefFoundError();
	}

	@Deprecated
	public native @NonNull WindowInsets consumeSystemWindowInsets();
    @Override
    public native boolean equals(@Nullable Object o);
	public native @Nullable DisplayCutout getDisplayCutout();
	@Deprecated
	public native int getSystemWindowInsetLeft();
	@Deprecated
	public native int getSystemWindowInsetRight();
	@Deprecated
	public native int getSystemWindowInsetTop();
	@Deprecated
	public native int getSystemWindowInsetBottom();
    @Override
    public native int hashCode();
	public native boolean isRound();
	public native boolean isVisible(int types);
	@Deprecated
    public @NonNull
    native WindowInsets replaceSystemWindowInsets(int left, int top, int right, int bottom);
   	/**
   	 * The empty body is never reached, because creating an instance first triggers the throwing
   	 * static initializer.
   	 */
   	public WindowInsets(WindowInsets insets){};
}
