package unnamed;

import android.view.View;

import com.mirino.ivcam.ManualControls;

/**
 * Clicks on the manual-controls panel. Kinds 1 to 6 select a control (exposure, ISO, EV, white
 * balance, lens, zoom). Kind 0 is the auto button: it steps the selected control's mode through
 * auto, manual and locked, the way the desktop's toggle does; on zoom it goes back to 1.0x.
 */
public final class ModeClickListener implements View.OnClickListener {
    public final ManualControls controls;
    public final byte kind;

    public ModeClickListener(ManualControls controls, byte kind) {
        this.controls = controls;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind != 0) {
            // kind is the mode number itself, from 1 to 6.
            controls.setMode(kind, false);
            return;
        }
        CameraStreamer streamer = CameraStreamer.instance;
        switch (controls.currentMode) {
            case 1:
            case 2:
            case 3:
                // -1 steps to the next mode instead of setting one. Exposure, ISO and EV all share
                // the exposure mode.
                streamer.setExposureMode(-1);
                break;
            case 4:
                streamer.setWhiteBalanceMode(-1);
                break;
            case 5:
                streamer.setFocusMode(-1);
                break;
            case 6: {
                CameraController capture = controls.cameraCapture;
                PreviewTarget target = capture != null ? capture.parameters : null;
                if (target != null && target.maxZoom > target.minZoom) {
                    // The base ratio is rounded and then clamped to the zoom range. A camera with
                    // no zoom range is left as it is.
                    int base = Math.round(target.baseZoomRatio);
                    target.setZoom(Math.max(target.minZoom, Math.min(target.maxZoom, base)), 1);
                }
                break;
            }
            // Any other mode steps all three auto modes together.
            default:
                streamer.setAutoModes(-1);
                break;
        }
    }
}
