package unnamed;

import android.view.View;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.ManualControls;

/**
 * A camera value for the manual controls, posted by the camera callbacks for a kind 0 listener
 * once the value is stored in the status block. Kinds 1 and 3 (slots 40 and 32, ISO and lens
 * position) refresh the exposure, ISO and lens readouts from the camera, 2 is the zoom level (slot
 * 48), 0 the exposure compensation (slot 44) and 4 the white balance temperature (slot 24).
 */
public final class ValueTask implements Runnable {
    public final byte kind;
    public final MessageHandlerTask listener;
    public final int first;
    public final int second;

    public ValueTask(MessageHandlerTask listener, int first, int second, byte kind) {
        this.kind = kind;
        this.listener = listener;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.listener.owner;
        // The task runs later than it was posted, so it is dropped once the screen is no longer
        // resumed.
        if (!activity.isResumed) {
            return;
        }
        ManualControls controls = activity.manualControls;
        switch (this.kind) {
            case 1:
            case 3:
                // Mode 6 reads the live values and keeps off a slider the user is dragging.
                new MainActivityAction(this.listener, (byte) 6).run();
                return;
            case 2:
                // The pinch on the preview continues from the camera's zoom (in tenths).
                activity.cameraView.setZoom((float) this.first / CameraController.ZOOM_UNIT);
                controls.onZoomChanged(this.first);
                return;
        }
        // The other readouts change only while the panel shows and its slider is not held.
        if (controls.cameraCapture == null || controls.getVisibility() != View.VISIBLE || controls.activeSlider.isPressed()) {
            return;
        }
        // Kind 0 shows second; every other kind that reaches here is white balance and shows
        // first, but only in manual white balance.
        if (this.kind == 0) {
            controls.exposureEvValue.setText(controls.evFormatter.formatValue(this.second));
        } else if (controls.cameraCapture.isManualWhiteBalance()) {
            controls.awbValue.setText(controls.awbFormatter.formatValue(this.first));
        }
    }
}
