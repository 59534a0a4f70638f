/*
 * One click listener serves three buttons, chosen by the type byte given at construction. Type 0
 * wipes the stored device history and restarts scanning. Type 1 only closes the host selection
 * dialog. Any other value reads a manual host form: the typed address is split into a host and an
 * optional port and checked as a numeric IP. On success the dialog closes and a message carrying
 * host and port is posted to the shared camera streamer's capture handler.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.InetAddresses;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mirino.ivcam.MainActivity;
import com.google.android.material.textfield.TextInputEditText;

/**
 * target and dialog are cast according to type. For 0 and 1 they must be a MainActivity and a
 * HostSelectDialog; for any other value they must be a HostInputForm and a plain Dialog, or the
 * click throws ClassCastException.
 */
public final class DialogClickHandler implements View.OnClickListener {
    public final byte type;
    public final Object target;
    public final Dialog dialog;

    public DialogClickHandler(Object target, Dialog dialog, byte type) {
        this.type = type;
        this.target = target;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                HostSelectDialog hostDialog = (HostSelectDialog) this.dialog;
                // Nothing happens while the activity is not resumed, so a late click after pausing
                // leaves the history intact.
                if (activity.isResumed) {
                    AppController store = AppController.instance;
                    DeviceList history = store.deviceList;
                    SharedPreferences prefs = store.prefs;
                    // The in-memory list is cleared and the saved "pre_history" key is removed.
                    // Any exception in those steps is swallowed, so the dialog still closes and
                    // the scan still restarts.
                    history.dirty = false;
                    try {
                        history.items.clear();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("pre_history");
                        editor.apply();
                    } catch (Exception ignored) {
                    }
                    // cancel is called only on a showing dialog, both here and in the type 1 path.
                    if (hostDialog.isShowing()) {
                        hostDialog.cancel();
                    }
                    activity.restartScan();
                    return;
                }
                return;
            case 1:
                MainActivity activity2 = (MainActivity) this.target;
                HostSelectDialog hostDialog2 = (HostSelectDialog) this.dialog;
                if (!activity2.isResumed || !hostDialog2.isShowing()) {
                    return;
                }
                hostDialog2.cancel();
                return;
            default: {
                HostInputForm form = (HostInputForm) this.target;
                Dialog dialog = this.dialog;
                int index;
                // The index falls back to 0 when the field is absent, empty or not an integer; for
                // example "abc" throws NumberFormatException and yields 0.
                try {
                    AppCompatEditText indexInput = form.indexInput;
                    if (indexInput != null) {
                        Editable text = indexInput.getText();
                        if (text != null) {
                            String value = text.toString();
                            if (!TextUtils.isEmpty(value)) {
                                index = Integer.parseInt(value);
                            } else {
                                index = 0;
                            }
                        } else {
                            index = 0;
                        }
                    } else {
                        index = 0;
                    }
                } catch (Exception ignored) {
                    index = 0;
                }
                // A missing, empty or blank address ends the click with no effect, and the dialog
                // stays open.
                AppCompatEditText addressInput = form.addressInput;
                if (addressInput != null) {
                    Editable text = addressInput.getText();
                    if (text != null) {
                        String input = text.toString();
                        if (!TextUtils.isEmpty(input)) {
                            String address = input.trim();
                            if (!TextUtils.isEmpty(address)) {
                                String host = null;
                                int port;
                                boolean matches;
                                if (address != null && !address.isEmpty()) {
                                    if (address.startsWith("[")) {
                                        // Bracketed IPv6 form: [address]:port
                                        int bracketEnd = address.indexOf(']');
                                        // Example: "[fe80::1%wlan0]:8080" gives port 8080 and
                                        // address fe80::1%wlan0. "[::1]" and "[::1]:" give port 0,
                                        // since at least one character must follow the colon, and
                                        // a non-numeric port also becomes 0. Without a closing
                                        // bracket the address keeps its "[" and fails validation
                                        // below.
                                        if (bracketEnd > 0) {
                                            String bracketed = address.substring(1, bracketEnd);
                                            if (address.length() > bracketEnd + 2 && address.charAt(bracketEnd + 1) == ':') {
                                                try {
                                                    port = Integer.parseInt(address.substring(bracketEnd + 2));
                                                } catch (Exception ignored) {
                                                    port = 0;
                                                }
                                            } else {
                                                port = 0;
                                            }
                                            address = bracketed;
                                        } else {
                                            port = 0;
                                        }
                                    } else {
                                        int colon = address.indexOf(':');
                                        if (colon == address.lastIndexOf(':') && colon != -1) {
                                            String hostPart = address.substring(0, colon);
                                            port = 0;
                                            try {
                                                port = Integer.parseInt(address.substring(colon + 1));
                                            } catch (Exception ignored) {
                                            }
                                            address = hostPart;
                                        } else {
                                            port = 0;
                                        }
                                    }
                                    // Strip an IPv6 scope id before validating
                                    int scopeStart = address.indexOf('%');
                                    String unscoped = scopeStart != -1 ? address.substring(0, scopeStart) : address;
                                    // Android Q and later validate with
                                    // InetAddresses.isNumericAddress, and older releases use the
                                    // Patterns.IP_ADDRESS regex, so the accepted forms can differ
                                    // by platform version.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        matches = InetAddresses.isNumericAddress(unscoped);
                                    } else {
                                        matches = Patterns.IP_ADDRESS.matcher(unscoped).matches();
                                    }
                                    // host keeps the scope id; only the validation step used the
                                    // unscoped form.
                                    host = address;
                                } else {
                                    port = 0;
                                    matches = false;
                                }
                                if (matches) {
                                    // The dialog is cancelled and form.address is set before the
                                    // message is posted.
                                    dialog.cancel();
                                    form.address = host;
                                    // A port of 0 or below, including one that failed to parse, is
                                    // replaced by 5895 plus the index minus one, floored at zero.
                                    // Index 0 or 1 gives 5895; index 3 gives 5897.
                                    if (port <= 0) {
                                        port = Math.max(0, index - 1) + 5895;
                                    }
                                    CameraStreamer streamer = CameraStreamer.instance;
                                    String ip = form.address;
                                    try {
                                        // Pending messages with codes 131 and 130 are removed
                                        // first, so only this latest code 130 request stays
                                        // queued. Any failure while posting is swallowed after the
                                        // dialog has already closed.
                                        streamer.captureHandler.removeMessages(131);
                                        streamer.captureHandler.removeMessages(130);
                                        QualityMessage msgData = new QualityMessage();
                                        msgData.host = ip;
                                        msgData.port = port;
                                        streamer.captureHandler.obtainMessage(130, msgData).sendToTarget();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
