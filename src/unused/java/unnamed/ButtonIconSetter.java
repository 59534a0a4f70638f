/*
 * A Runnable that applies a stored icon to a stored MaterialButton when run.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.material.button.MaterialButton;

public final class ButtonIconSetter implements Runnable {
    public final byte mode;
    public final MaterialButton button;
    public final Drawable icon;

    public ButtonIconSetter(MaterialButton button, Drawable icon, byte mode) {
        this.mode = mode;
        this.button = button;
        this.icon = icon;
    }

    @Override
    public final void run() {
        // Every mode value reaches the same setIcon call, so mode does not change the outcome.
        switch (this.mode) {
            default:
                this.button.setIcon(this.icon);
                break;
            case 0:
                this.button.setIcon(this.icon);
                break;
        }

    }
}
