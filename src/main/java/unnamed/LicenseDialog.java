package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.mirino.ivcam.R;

/**
 * Asks for a serial number (XXXXX-XXXXX-XXXXX-XXXXX-XXXXX) to activate, or an e-mail address to
 * send the client's link to. The buttons use LicenseClickListener: kind 0 cancels, kind 1 submits.
 */
public final class LicenseDialog extends DialogFragment {
    public EditText inputField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        inputField = new EditText(requireContext());
        inputField.setId(R.id.license_input);
        inputField.setSingleLine(true);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        inputField.setHint(R.string.licence_hint);
        // The buttons get null listeners here and real ones in onStart, so a click no longer
        // closes the dialog by itself.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.licence_title)
                .setMessage(R.string.licence_message)
                .setView(inputField)
                .setPositiveButton(R.string.licence_activate, null)
                .setNegativeButton(R.string.licence_cancel, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here so the listener decides when to close: empty input keeps the dialog open
        AlertDialog dialog = (AlertDialog) getDialog();
        // getDialog returns null when the fragment is not shown as a dialog.
        if (dialog != null) {
            // The buttons exist only once the dialog is shown, which is why this runs in onStart
            // and not in onCreateDialog.
            Button submit = dialog.getButton(Dialog.BUTTON_POSITIVE);
            submit.setOnClickListener(new LicenseClickListener(this, (byte) 1));
            Button cancel = dialog.getButton(Dialog.BUTTON_NEGATIVE);
            cancel.setOnClickListener(new LicenseClickListener(this, (byte) 0));
        }
    }

    /**
     * This returns null once the fragment is detached.
     */
    public final AppCompatActivity getBaseActivity() {
        return (AppCompatActivity) getActivity();
    }
}
