/*
 * Handles the two buttons of a license dialog. Kind 0 only dismisses the dialog. Any other kind
 * reads the dialog's input field and trims the text. If the text fits the five-group serial
 * pattern, it is saved and checked on a background thread through the app-wide ActivationManager.
 * If it is an e-mail address, a mail composer opens. Anything else shows a toast. For non-empty
 * input every branch ends by dismissing the dialog.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mirino.ivcam.R;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class LicenseClickListener implements View.OnClickListener {
    /**
     * 0 selects the dismiss-only button; any other value selects the submit behaviour.
     */
    public final byte kind;
    public final LicenseDialog dialog;

    public LicenseClickListener(LicenseDialog licenseDialog, byte kind) {
        this.kind = kind;
        this.dialog = licenseDialog;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        LicenseDialog licenseDialog = this.dialog;
        switch (kind) {
            case 0:
                licenseDialog.dismiss();
                return;
            default:
                EditText inputField = licenseDialog.inputField;
                if (inputField != null) {
                    Editable text = inputField.getText();
                    if (text != null) {
                        String input = text.toString();
                        // Empty or whitespace-only input returns without dismissing, so the dialog
                        // stays open for another try.
                        if (!TextUtils.isEmpty(input)) {
                            String trimmed = input.trim();
                            if (!TextUtils.isEmpty(trimmed)) {
                                // A serial number activates; an e-mail address opens a mail composer instead
                                if (trimmed.length() == 29 && Pattern.matches("[A-Z0-9]{5}-[A-Z0-9]{5}-[A-Z0-9]{5}-[A-Z0-9]{5}-[A-Z0-9]{5}", trimmed)) {
                                    AppController appController = AppController.instance;
                                    AppCompatActivity baseActivity = licenseDialog.getBaseActivity();
                                    ActivationManager activationManager = appController.activation;
                                    SharedPreferences sharedPreferences = appController.prefs;
                                    // Set before the thread starts, so the activation manager can
                                    // reach the current activity without keeping it alive.
                                    activationManager.holder = new WeakReference<>(baseActivity);
                                    try {
                                        // Flag 0 is Base64.DEFAULT, which ends the output with a
                                        // newline. The stored preference is the bracketed list of
                                        // byte values from Arrays.toString, not the Base64 text
                                        // itself.
                                        byte[] encode = Base64.encode(trimmed.getBytes(StandardCharsets.UTF_8), 0);
                                        SharedPreferences.Editor edit = sharedPreferences.edit();
                                        edit.putString("pre_sn", Arrays.toString(encode));
                                        edit.apply();
                                    } catch (Exception ignored) {
                                    }
                                    // The check runs off the UI thread, and the dialog closes at
                                    // once without waiting for its result.
                                    new Thread(new LicenseCheckTask(activationManager, trimmed, (byte) 1)).start();
                                    licenseDialog.dismiss();
                                } else {
                                    if (Patterns.EMAIL_ADDRESS.matcher(trimmed).matches()) {
                                        try {
                                            // ACTION_SENDTO with a bare mailto: URI limits the
                                            // chooser to mail apps. Any exception, such as no app
                                            // to handle it, is swallowed and the dialog is still
                                            // dismissed.
                                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                                            intent.setData(Uri.parse("mailto:"));
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{trimmed});
                                            intent.putExtra(Intent.EXTRA_SUBJECT, licenseDialog.getString(R.string.share_content));
                                            licenseDialog.startActivity(intent);
                                        } catch (Exception ignored) {
                                        }
                                    } else {
                                        // Shown on the base activity because the dialog is
                                        // dismissed right after.
                                        Toast.makeText(licenseDialog.getBaseActivity(), "Invalid Email Address!", Toast.LENGTH_SHORT).show();
                                    }
                                    licenseDialog.dismiss();
                                }
                            }
                        }
                    }
                }
                return;
        }
    }
}
