package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.mirino.ivcam.PayActivity;

/**
 * OK button of the "paid feature" dialog (kind 2): it opens the purchase screen.
 */
public final class ContextAction implements DialogInterface.OnClickListener {
    public final Context context;
    public final byte kind;

    public ContextAction(Context context, byte kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Opens the purchase screen whichever button was pressed; neither which nor kind is
        // checked.
        context.startActivity(new Intent(context, PayActivity.class));
    }
}
