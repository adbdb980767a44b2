/*
 * Extends CheckBoxPreference so a settings list can attach a long-click action to a row.
 * onBindView forwards to bindLongClick, which ColorLongClickPreference shares, and the listener
 * must be set before the row is bound to take effect.
 */
package com.fendavel.justeuncalendrier.calendarview.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;

/**
 * Checkbox preference whose row also answers a long click.
 */
public class LongClickCheckPreference extends CheckBoxPreference {

    public interface OnLongClickListener {
        /**
         * The return value becomes the view's long-click result; true consumes the long press.
         */
        boolean onLongClick(Preference preference);
    }

    private OnLongClickListener longClickListener;

    public LongClickCheckPreference(Context context) {
        super(context);
    }

    public void setLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        bindLongClick(this, view, longClickListener, () -> onClick());
    }

    /**
     * A row with its own long-click listener takes the touches from the list, so a plain click
     * toggles the checkbox here (onClick) as the list would.
     */
    static void bindLongClick(final Preference preference, View view, final OnLongClickListener listener, final Runnable click) {
        if (listener == null) return;
        view.setOnLongClickListener(v -> listener.onLongClick(preference));
        // A disabled preference ignores the plain click, so its checkbox is not toggled.
        view.setOnClickListener(v -> {
            if (preference.isEnabled()) click.run();
        });
    }
}
