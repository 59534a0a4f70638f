/*
 * Shows help text made from an HTML string resource, with a link appended, in a TextView whose
 * links can be tapped. The base context is wrapped by LocaleApp.withLocale before creation. The
 * action bar's up arrow simply closes the activity.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;


public class HelpActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context newBase) {
        // This runs before onCreate, so getString and the layout resolve against the wrapped
        // context.
        super.attachBaseContext(LocaleApp.withLocale(newBase));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(R.layout.activity_help);

        // The site address is passed as the format argument of the resource string, and a bold
        // anchor to the same address is added after it.
        final String helpText = getString(R.string.help_html, "https://www.appvendor.example/camera")
                + "<b><a href='https://www.appvendor.example/camera'>AppVendor Camera</a></b>";

        final TextView tv = findViewById(R.id.textView);
        tv.setText(Html.fromHtml(helpText, Html.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the links would show but would not react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        setTitle(R.string.help);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The activity is finished rather than navigating to a parent, so the user goes back to
        // whatever started it.
        finish();
        return true;
    }
}
