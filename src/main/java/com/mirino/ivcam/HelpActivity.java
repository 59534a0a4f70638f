package com.mirino.ivcam;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class HelpActivity extends AppCompatActivity {
    @Override
    public final void attachBaseContext(Context newBase) {
        try {
            final Locale locale = LocaleApp.locale;
            if (locale != null) {
                // On N_MR1 and later, the locale goes into a new configuration context. Older
                // releases update the shared Resources in place.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                    final Configuration configuration = newBase.getResources().getConfiguration();
                    configuration.setLocale(locale);
                    super.attachBaseContext(newBase.createConfigurationContext(configuration));
                } else {
                    final Resources res = newBase.getResources();
                    final Configuration conf = res.getConfiguration();
                    final DisplayMetrics metrics = res.getDisplayMetrics();
                    conf.setLocale(locale);
                    res.updateConfiguration(conf, metrics);
                    super.attachBaseContext(newBase);
                }
                return; // OK
            }
        } catch (Exception ignored) { }
        super.attachBaseContext(newBase);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen follows the sensor in every direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        setContentView(R.layout.activity_help);

        // The link address is passed as a format argument into the help string, and an anchor to
        // the same address is appended.
        final String helpText = getString(R.string.help_html, "https://www.appvendor.example/camera")
                + "<b><a href='https://www.appvendor.example/camera'>AppVendor Camera</a></b>";

        final TextView tv = findViewById(R.id.textView);
        tv.setText(Html.fromHtml(helpText, 0));
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        final ActionBar sp = getSupportActionBar();
        if (sp != null) {
            // show home as up (option 4) and show home (option 2)
            sp.setDisplayHomeAsUpEnabled(true);
            sp.setDisplayShowHomeEnabled(true);
        }

        setTitle(R.string.help);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
