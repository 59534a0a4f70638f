/*
 * A Preference whose list row becomes long-clickable. Each time the row is bound, it gets a new
 * PreferenceLongClickListener built around this preference.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

import unnamed.PreferenceLongClickListener;
import androidx.preference.PreferenceViewHolder;

public class LongClickablePreference extends Preference {

    public LongClickablePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LongClickablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickablePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LongClickablePreference(Context context) {
        // Passes null attributes to the two-argument constructor.
        super(context, null);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        // The base bind comes first so the row is fully set up before the long-click listener is
        // added.
        super.onBindViewHolder(holder);

        // Any exception during setup is ignored, and the row stays as the base class bound it.
        try {
            final View view = holder.itemView;
            view.setLongClickable(true);
            view.setOnLongClickListener(new PreferenceLongClickListener(this));
        } catch (Exception ignored) { }
    }
}
