/*
 * Handles the OK button of the colour picker: it stores the picked colour under the key of the
 * ColorClickListener that opened it, then updates the matching colour field, the preview and the
 * button of its PreferenceThemeDetail.
 */
package com.fendavel.justeuncalendrier.settings.theme.detail;

import lib.colorpicker.view.dialog.ColorPickerDialog;

import android.content.DialogInterface;

class ColorPickedListener implements DialogInterface.OnClickListener {
    final ColorClickListener clickListener;
    final ColorPickerDialog picker;

    ColorPickedListener(ColorClickListener clickListener, ColorPickerDialog dialog) {
        this.clickListener = clickListener;
        picker = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int newCol = picker.getColor();
        // apply() writes asynchronously to the same SharedPreferences the row was built from.
        clickListener.preferences.edit().putInt(clickListener.key, newCol).apply();
        if (clickListener.isBackground) {
            clickListener.detail.bgColor = newCol;
            clickListener.detail.preview.setBackgroundColor(newCol);
        } else {
            clickListener.detail.textColor = newCol;
            clickListener.detail.preview.setTextColor(newCol);
        }
        // Redraws the button with the new colour and a contrasting label.
        clickListener.detail.applyColor(clickListener.view, clickListener.labelRes, clickListener.isBackground, clickListener.disabled);
    }
}
