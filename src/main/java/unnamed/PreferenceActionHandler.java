package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import com.mirino.ivcam.HelpActivity;
import com.mirino.ivcam.LocaleApp;
import com.mirino.ivcam.PayActivity;
import com.mirino.ivcam.R;
import com.mirino.ivcam.SettingsActivity;


/**
 * Actions of the main settings entries. As click listener: 0 opens the purchase screen, 1 the
 * app's store page for a review, 2 shares the app, 3 writes to support, 4 opens help. As change
 * listener, kind 5 applies the chosen language (pre_language) to the open screens.
 */
public final class PreferenceActionHandler implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final SettingsActivity.SettingsFragment fragment;
    public final byte kind;

    public PreferenceActionHandler(SettingsActivity.SettingsFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A detached fragment has no context to start anything from.
        Context context = fragment.getContext();
        if (context == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Every case shares the catch below, so any start that fails reports the click as
        // unhandled.
        try {
            switch (kind) {
                case 0:
                    context.startActivity(new Intent(context, PayActivity.class));
                    return true;
                case 1:
                    try {
                        // market: needs a store app. If the browser fallback also fails, the outer
                        // catch returns false.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (Exception e) {
                        // Without a store app the page opens in the browser.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    return true;
                case 2: {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text) + " https://play.google.com/store/apps/details?id=" + packageName);
                    // The chooser lets the user pick the target app each time.
                    context.startActivity(Intent.createChooser(share, context.getString(R.string.pre_share_title)));
                    return true;
                }
                case 3: {
                    // ACTION_SENDTO with a mailto URI limits the choice to mail apps.
                    Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_email)));
                    mail.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    context.startActivity(mail);
                    return true;
                }
                case 4:
                    context.startActivity(new Intent(context, HelpActivity.class));
                    return true;
                // Kind 5 and unknown kinds handle no clicks.
                default:
                    return false;
            }
        } catch (Exception e) {
            // No app handles the intent.
            return false;
        }
    }

    /**
     * Kind 5: stores the language index ("-1" follows the system) and recreates the settings
     * screen, whose attachBaseContext applies LocaleApp.locale; the other screens pick it up when
     * they are created again.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // String.valueOf turns a null value into the text "null".
        String language = String.valueOf(newValue);
        AppController.instance.language = language;
        // LocaleApp.locale must be set before recreate, because the recreated screen reads it in
        // attachBaseContext.
        LocaleApp.locale = LocaleApp.localeFor(language);
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.recreate();
        }
        // True lets the preference store the new value.
        return true;
    }
}
