/*
 * Gives ColorCheckboxPreference the same long-click row handling as LongClickCheckPreference,
 * reusing its listener type and bindLongClick so both row kinds behave alike.
 */
package com.fendavel.justeuncalendrier.calendarview.widget;

import android.content.Context;
import android.view.View;

import com.fendavel.justeuncalendrier.settings.colorpreference.ColorCheckboxPreference;

/**
 * Color checkbox preference whose row also answers a long click.
 */
public class ColorLongClickPreference extends ColorCheckboxPreference {

    private LongClickCheckPreference.OnLongClickListener longClickListener;

    public ColorLongClickPreference(Context context) {
        super(context, null);
    }

    public void setLongClickListener(LongClickCheckPreference.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs on every bind, so the listeners follow whichever row view the list hands out; with
        // no listener set beforehand, bindLongClick leaves the view untouched.
        LongClickCheckPreference.bindLongClick(this, view, longClickListener, () -> onClick());
    }
}
