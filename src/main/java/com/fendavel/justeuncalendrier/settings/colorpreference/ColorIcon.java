/*
 * A plain view that shows a color as a rounded swatch with a cyan outline and opens the color
 * picker when tapped. Its color can come from the XML default attribute (reusing the
 * ColorCheckboxPreference styleable), from setColor with a string, or from OK in the dialog. Each
 * of those paths ends in setCurrentColor, which repaints, stores the value and notifies the
 * listener. Nothing is persisted here; callers read getColor or listen for changes.
 */
package com.fendavel.justeuncalendrier.settings.colorpreference;

import lib.colorpicker.view.dialog.ColorPickerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fendavel.justeuncalendrier.R;

public class ColorIcon extends View {
    public interface OnColorChangeListener {
        public void onColorChanged(int newColor);
    }

    private int defaultColor = Color.TRANSPARENT;
    /**
     * Current color, 0 until the XML attribute, setColor or the dialog sets it.
     */
    private int color;

    private OnColorChangeListener listener;

    /**
     * Builds a new GradientDrawable per call; it replaces the plain background set on the first
     * line, and its radius and stroke width are in pixels.
     */
    private void setCurrentColor(int color) {
        this.setBackgroundColor(color);
        this.color = color;

        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(3);
        d.setStroke(2, Color.CYAN);

        this.setBackground(d);
        this.invalidate();
        this.requestLayout();

        // Notifies on every call, even when the color is unchanged; during construction the
        // listener is still null, so the XML default is not reported.
        if (listener != null)
            listener.onColorChanged(color);
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Null or empty input is swapped for a fixed color string; any other unreadable string makes
     * parseColor throw, which is swallowed, leaving color and listener untouched.
     */
    public void setColor(String colorstr) {
        if (TextUtils.isEmpty(colorstr)) {
            colorstr = "#00000000";
        }

        try {
            int color = Color.parseColor(colorstr);
            setCurrentColor(color);
        } catch (Exception e) {
        }
    }

    public void setOnChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The parsed attribute becomes the current color, not defaultColor.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorCheckboxPreference);
        try {
            String colorstr = a.getString(R.styleable.ColorCheckboxPreference_defaultColor);

            if (colorstr != null) {
                this.setCurrentColor(Color.parseColor(colorstr));
            }
        } catch (Exception e) {
        }
        a.recycle();

        // The click handler is installed here, so both constructors make the view open the picker.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog();
            }
        });

        this.setMinimumWidth(20);
        this.setMinimumHeight(20);
    }

    public ColorIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public ColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void showColorDialog() {
        // The picker starts from the current color; cancel leaves everything as is.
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
                int c = dialog.getColor();
                // Goes through setCurrentColor, so the listener hears about the pick.
                setCurrentColor(c);
            }
        });
        dialog.show();
    }
}
