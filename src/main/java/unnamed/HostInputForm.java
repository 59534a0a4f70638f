package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.mirino.ivcam.R;

/**
 * The form for a computer's address: an IP address (IPv6 in brackets when a port follows) with an
 * optional port, and the number of the computer app's instance, which picks the port when none is
 * given. Its connect button is DialogClickHandler kind 2.
 */
public final class HostInputForm {
    public final Activity activity;
    public TextInputEditText indexInput = null;
    public TextInputEditText addressInput = null;
    /** The host last entered, once it parsed as an address. */
    public String address = null;

    public HostInputForm(Activity activity) {
        this.activity = activity;
    }

    /** Shows the form in a dialog, with the last host filled in. */
    public final AppCompatDialog show() {
        // The view is inflated without a parent; the dialog becomes its parent through
        // setContentView.
        View view = LayoutInflater.from(activity).inflate(R.layout.host_input_form, null);
        addressInput = view.findViewById(R.id.host_address);
        indexInput = view.findViewById(R.id.host_index);
        String last = AppController.instance.lastAddress;
        if (last != null && !last.isEmpty()) {
            // An address holding a colon is IPv6, so brackets keep a port typed after it apart
            // from the address.
            addressInput.setText(last.indexOf(':') >= 0 ? "[" + last + "]" : last);
        }
        AppCompatDialog dialog = new AppCompatDialog(activity);
        dialog.setTitle(R.string.host_input_title);
        dialog.setContentView(view);
        // The handler gets both the form and the dialog.
        view.findViewById(R.id.host_connect).setOnClickListener(new DialogClickHandler(this, dialog, (byte) 2));
        dialog.show();
        return dialog;
    }
}
