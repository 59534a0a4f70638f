/*
 * Runs one UI action on the MainActivity held as the owner of a MessageHandlerTask, choosing the
 * action from the mode byte given at construction. Each instance does a single job each time it
 * runs. Every branch casts the handler's owner to MainActivity, so the owner must be that activity
 * or run throws ClassCastException. Most branches do nothing unless the activity's isResumed flag
 * is set; modes 0, 4 and 7 act regardless.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mirino.ivcam.MainActivity;
import com.mirino.ivcam.ManualControls;
import com.mirino.ivcam.R;

public final class MainActivityAction implements Runnable {
    /**
     * Selects the branch in run: 0 through 8 have their own cases, and any other value falls to
     * the default case.
     */
    public final byte mode;
    public final MessageHandlerTask handler;

    public MainActivityAction(MessageHandlerTask handler, byte mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.handler.owner;
                // Capture is cancelled only when a camera session exists; with no session the
                // action does nothing.
                if (activity.cameraHolder.cameraSession != null) {
                    activity.cancelCapture();
                    return;
                }
                break;
            case 1:
                if (!((MainActivity) this.handler.owner).isResumed) {
                    return;
                }

                // The preview starts only when the app-wide auto-preview setting is on and camera
                // permissions are held; otherwise the branch ends without effect.
                if (AppController.instance.isAutoPreview() && ((MainActivity) this.handler.owner).hasCameraPermissions()) {
                    ((MainActivity) this.handler.owner).startPreview();
                    return;
                }
                break;
            case 2:
                MainActivity requester;
                boolean granted;
                if (((MainActivity) this.handler.owner).isResumed) {
                    granted = AppController.instance.isLocalNetworkGranted((MainActivity) this.handler.owner);
                } else {
                    return;
                }

                // Below SDK 37, or once local network access is granted, there is nothing to ask
                // for, so the branch stops here.
                if (Build.VERSION.SDK_INT < 37 || granted) {
                    return;
                }

                requester = (MainActivity) this.handler.owner;
                // A result of 0 from checkSelfPermission means PERMISSION_GRANTED, so the
                // rationale is considered only while the activity allows local network use and the
                // permission is still missing.
                if (requester.localNetworkAllowed && Build.VERSION.SDK_INT >= 37 && ContextCompat.checkSelfPermission(requester.getApplicationContext(), "android.permission.ACCESS_LOCAL_NETWORK") != 0) {
                    if (((MainActivity) this.handler.owner).hasCameraPermissions() && Build.VERSION.SDK_INT >= 37) {
                        requester = (MainActivity) this.handler.owner;
                        // The rationale is shown only once camera permissions are already held,
                        // and passes request code 2 with the permission and its localized
                        // explanation.
                        requester.showPermissionRationale(new String[]{"android.permission.ACCESS_LOCAL_NETWORK"}, 2, requester.getString(R.string.permission_local_network));
                        return;
                    }
                }
                break;
            case 3:
                // Any exception thrown while refreshing the controls is swallowed, so a failed
                // update ends this run silently.
                try {
                    if (((MainActivity) this.handler.owner).isResumed) {
                        ((MainActivity) this.handler.owner).updateControls();
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                break;
            case 4:
                AppController store = AppController.instance;
                // Steps run in this order: clear the app-wide active flag, reset the activity's
                // scan state, then try the high-speed fallback.
                store.setActive(false);
                MainActivity host = (MainActivity) this.handler.owner;
                host.resetScanState();
                if (store.fallBackFromHighSpeed(host)) {
                    return;
                }
                break;
            case 5:
                if (((MainActivity) this.handler.owner).isResumed) {
                    ((MainActivity) this.handler.owner).updateFlashButton();
                }
                return;
            case 6:
                if (((MainActivity) this.handler.owner).isResumed) {
                    MainActivity screen = (MainActivity) this.handler.owner;
                    CameraController camera = screen.cameraHolder.cameraSession;
                    if (camera != null) {
                        ManualControls controls = screen.manualControls;
                        long exposure;
                        // With no camera parameters the exposure readout falls back to 0 ns.
                        if (camera.parameters != null) {
                            exposure = camera.parameters.exposureNs.get();
                        } else {
                            exposure = 0L;
                        }

                        int iso = camera.getIso();
                        int lensPosition = camera.getFocusDistance();
                        TextureHolder formatter = controls.exposureFormatter;
                        // Readouts and slider change only while the manual controls are visible
                        // and the active slider is not pressed, so live camera values do not move
                        // the slider while the user is dragging it.
                        if (controls.cameraCapture != null && controls.getVisibility() == View.VISIBLE && !controls.activeSlider.isPressed()) {
                            // Each readout is updated only when the camera reports a real range;
                            // for example, equal min and max exposure times leave the exposure
                            // text as it was.
                            if (controls.cameraCapture.getMaxExposureTime() > controls.cameraCapture.getMinExposureTime()) {
                                controls.exposureValue.setText(TextureHolder.formatShutterSpeed(exposure));
                            }

                            if (controls.cameraCapture.getMaxIso() > controls.cameraCapture.getMinIso()) {
                                controls.isoValue.setText(controls.isoFormatter.formatValue(iso));
                            }

                            if (controls.cameraCapture.getFocusRange() > 0.0F) {
                                controls.lensValue.setText(controls.lensFormatter.formatValue(lensPosition));
                            }

                            // The active slider follows the value that matches its mode: 1 takes
                            // the exposure converted to a stop position, 2 the ISO, and 5 the
                            // focus distance; other modes leave it unchanged.
                            int currentMode = controls.currentMode;
                            if (currentMode == 1) {
                                if (controls.cameraCapture.getMaxExposureTime() > controls.cameraCapture.getMinExposureTime()) {
                                    controls.activeSlider.setValue(formatter.toStopPosition(exposure));
                                }
                            } else if (currentMode == 2) {
                                if (controls.cameraCapture.getMaxIso() > controls.cameraCapture.getMinIso()) {
                                    controls.activeSlider.setValue((float) iso);
                                }
                            } else if (currentMode == 5 && controls.cameraCapture.getFocusRange() > 0.0F) {
                                controls.activeSlider.setValue((float) lensPosition);
                            }
                        }
                    }
                }

                return;
            case 7:
                MainActivity context = (MainActivity) this.handler.owner;
                // The unsupported-encoding toast uses the application context and is shown even
                // when the activity is not resumed.
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.encode_unsupported), Toast.LENGTH_LONG).show();
                return;
            case 8:
                if (((MainActivity) this.handler.owner).isResumed) {
                    ((MainActivity) this.handler.owner).setScanStatus(AppController.instance.getScanStatus(), false);
                }
                return;
            default:
                // A negative mode or one above 8 lands here: while resumed, scanning is refreshed
                // on the shared CameraStreamer and the activity's scan state is reset.
                if (((MainActivity) this.handler.owner).isResumed) {
                    CameraStreamer.instance.refreshScanning();
                    ((MainActivity) this.handler.owner).resetScanState();
                }
        }

    }
}
