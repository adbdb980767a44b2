/*
 * Opens a colour picker for one colour of a PreferenceThemeDetail row when its button is tapped.
 * The fields record the colour slot, preference key, button and label that the pick belongs to,
 * and the OK button hands them to ColorPickedListener, which saves and applies the chosen colour.
 */
package com.fendavel.justeuncalendrier.settings.theme.detail;

import lib.colorpicker.view.dialog.ColorPickerDialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

class ColorClickListener implements View.OnClickListener {
    final PreferenceThemeDetail detail;
    final boolean isBackground;
    final SharedPreferences preferences;
    final String key;
    final TextView view;
    final int labelRes;
    final boolean disabled;

    ColorClickListener(PreferenceThemeDetail detail, boolean isBackground, SharedPreferences preferences, String key, TextView view, int labelRes, boolean disabled) {
        this.detail = detail;
        this.isBackground = isBackground;
        this.preferences = preferences;
        this.key = key;
        this.view = view;
        this.labelRes = labelRes;
        this.disabled = disabled;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, so the picker starts from the latest chosen colour rather than the
        // one shown when the button was built.
        int color = isBackground ? detail.bgColor : detail.textColor;
        ColorPickerDialog dialog = new ColorPickerDialog(detail.getContext(), color);
        // Only background colours offer an alpha channel.
        if (isBackground)
            dialog.setShowAlpha(true);
        // Cancel leaves the preferences and the row unchanged.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, detail.getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, detail.getContext().getString(android.R.string.ok), new ColorPickedListener(this, dialog));
        dialog.show();
    }
}
