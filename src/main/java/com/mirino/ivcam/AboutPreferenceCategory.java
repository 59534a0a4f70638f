/*
 * Restyles the title of a preference category header when its row is bound. The title takes the
 * default color of the summary text, or light gray if there is no summary. It is centered, and it
 * can be selected and copied through long press and focus.
 */
package com.mirino.ivcam;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;

import androidx.preference.PreferenceViewHolder;

public class AboutPreferenceCategory extends PreferenceCategory {

    public AboutPreferenceCategory(Context context) {
        super(context);
    }

    public AboutPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AboutPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // A row may have no title view, and then nothing is changed.
        final TextView textView = (TextView)holder.findViewById(android.R.id.title);
        if (textView != null) {
            final TextView summary = (TextView)holder.findViewById(android.R.id.summary);
            // If the summary view or its colors are missing, the fallback is Color.LTGRAY.
            final ColorStateList colorStateList = summary != null ? summary.getTextColors() : null;
            final int textColor = colorStateList != null ? colorStateList.getDefaultColor() : Color.LTGRAY;
            textView.setTextColor(textColor);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // Selectable text needs the long-click and focus flags set below so the user can start
            // a selection.
            textView.setTextIsSelectable(true);
            textView.setLongClickable(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }
}
