/*
 * A checkbox preference whose layout carries a color button: tapping the button opens a color
 * picker, and OK saves the picked color and notifies a listener. readAttributes runs from both
 * constructors, so the custom layout and the optional XML default color are set before any view
 * exists. onCreateView finds the button and shows the stored color, or the in-memory one when the
 * preference is not persistent. Every color change goes through applyColor, which paints the
 * button, optionally saves, notifies, then updates the field, in that order.
 */
package com.fendavel.justeuncalendrier.settings.colorpreference;

import lib.colorpicker.view.dialog.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fendavel.justeuncalendrier.R;

/**
 * Checkbox preference with a color button. The color is stored in the checkbox's own preferences
 * (the app's or one widget's settings), under the preference key plus "_color".
 */
public class ColorCheckboxPreference extends CheckBoxPreference implements View.OnClickListener {
    /**
     * Last applied color; applyColor compares new values against it to decide whether to notify,
     * so it must change only after that check.
     */
    private int color;
    private OnColorChangedListener listener;
    /**
     * Stays transparent when the XML attribute is absent or unparseable; it is also handed to the
     * picker as its default.
     */
    private int defaultColor = Color.TRANSPARENT;

    public interface OnColorChangedListener {
        /**
         * applyColor ignores the returned boolean, so returning false does not veto the change.
         */
        public boolean onColorChanged(Preference preference, int newColor);
    }

    /**
     * Null until onCreateView runs; applyColor then skips painting but still saves and notifies.
     */
    private View chooseButton;

    /**
     * Opens with the current color and defaultColor. OK applies and saves whatever dialog.getColor()
     * returns; cancel leaves the color unchanged.
     */
    private void showColorDialog() {
        final ColorPickerDialog dialog = new ColorPickerDialog(getContext(), color, defaultColor);
        dialog.setShowAlpha(true);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do.
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // save is true here, so the pick reaches the shared preferences under the color
                // key.
                applyColor(dialog.getColor(), true);
            }
        });
        dialog.show();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View ret = super.onCreateView(parent);

        // The layout set in readAttributes must contain this id, otherwise findViewById returns
        // null and the next line throws.
        chooseButton = ret.findViewById(R.id.buttonChooseColor);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog();
            }
        });
        chooseButton.setMinimumWidth(20);
        chooseButton.setMinimumHeight(20);

        int initialColor = defaultColor;
        // A persistent preference reads the stored int, falling back to defaultColor; a
        // non-persistent one uses the field, where 0 (transparent, also the value before any
        // setColor) is treated as unset, e.g. field 0 with default red shows red.
        if (isPersistent()) {
            initialColor = getSharedPreferences().getInt(getColorKey(), defaultColor);
        }
        else {
            initialColor = color;
            if (initialColor == Color.TRANSPARENT)
                initialColor = defaultColor;
        }

        // Not saved, since the value came from storage or memory; the listener still fires if it
        // differs from the field, e.g. first creation with a stored red while the field is 0.
        applyColor(initialColor, false);

        return ret;
    }

    @Override
    public void onClick(View v) {
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setLayoutResource(R.layout.checkbox_color_preference);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorCheckboxPreference);

        try {
            // Color.parseColor throws on strings it cannot read; the catch keeps the transparent
            // default and lets recycle run.
            String colorstr = a.getString(R.styleable.ColorCheckboxPreference_defaultColor);
            if (colorstr != null) {
                defaultColor = Color.parseColor(colorstr);
            }
        } catch (Exception e) {
        }

        a.recycle();
    }

    public ColorCheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public ColorCheckboxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Only sets the field: no repaint, save or notification; it is read in onCreateView only for
     * non-persistent preferences.
     */
    public void setColor(int color) {
        this.color = color;
    }

    private void applyColor(int color, boolean save) {
        if (chooseButton != null)
            chooseButton.setBackgroundColor(color);
        if (save)
            getSharedPreferences().edit()
                .putInt(getColorKey(), color)
                .apply();

        // Fires only on an actual change, e.g. applying red twice notifies once.
        if (color != this.color && this.listener != null)
            this.listener.onColorChanged(this, color);

        this.color = color;
    }

    private String getColorKey() {
        return getKey() + "_color";
    }

    /**
     * Gives other code the same key as getColorKey without an instance, e.g. "work" becomes
     * "work_color".
     */
    public static String colorKeyFor(String key) {
        return key + "_color";
    }
}
