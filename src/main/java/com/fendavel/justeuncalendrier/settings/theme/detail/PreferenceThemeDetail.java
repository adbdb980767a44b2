/*
 * Shows one theme colour pair as a settings row: a preview label plus buttons that open a colour
 * picker for the background and the text colour. Both colours are read from the display
 * preferences of the current theme id each time the view is built. ColorClickListener and
 * ColorPickedListener write a new choice back and update bgColor, textColor, preview and the
 * button through the package-visible members. refreshTheme takes the theme id from the extras and
 * has the row rebuilt.
 */
package com.fendavel.justeuncalendrier.settings.theme.detail;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;

public class PreferenceThemeDetail extends Preference implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference keys of the two colours from XML; a null bgKey hides the background button, and a
     * null textKey turns the text button into an inert ghost.
     */
    private String bgKey, textKey;
    /**
     * Package-visible so ColorPickedListener can update them after a pick.
     */
    int bgColor, textColor;
    /**
     * Replaced on every getView; ColorPickedListener recolours the latest one.
     */
    TextView preview = null;
    private int themeId = 0;

    public PreferenceThemeDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public PreferenceThemeDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.PreferenceThemeDetail);
        bgKey = attributes.getString(R.styleable.PreferenceThemeDetail_bgKey);
        textKey = attributes.getString(R.styleable.PreferenceThemeDetail_textKey);
        attributes.recycle();
        setPersistent(true);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Built anew each time: a recycled row may belong to another preference, and the colours
        // are read again after a theme refresh.
        SharedPreferences preferences = CalendarUtils.getDisplayPreferences(getContext(), themeId);
        // Missing keys read as Color.WHITE, which the code below treats as unset.
        bgColor = preferences.getInt(bgKey, Color.WHITE);
        textColor = preferences.getInt(textKey, Color.WHITE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(params);

        // Color.WHITE (-1) sert aussi de valeur "non définie"
        int computedBgColor = bgColor == Color.WHITE ? (textColor != Color.WHITE ? CalendarUtils.getContrastingTextColor(textColor) : 0) : bgColor;
        // Traced cases: with only the text set, the background is the contrasting colour of the
        // text; with only the background set, the text becomes its contrasting colour; with
        // neither set, the background is 0 (transparent) and the text the contrasting colour of 0;
        // with both set, both are used as stored.
        int computedTextColor = textColor == Color.WHITE && computedBgColor != Color.WHITE ? CalendarUtils.getContrastingTextColor(computedBgColor) : textColor;
        preview = new TextView(getContext());
        preview.setTextColor(computedTextColor);
        preview.setBackgroundColor(computedBgColor);
        preview.setText(getTitle());
        preview.setPadding(10, 2, 10, 2);
        layout.addView(preview);

        Space space = new Space(getContext());
        // The weight-1 spacer pushes the buttons to the right end of the row.
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(space);

        // The background button exists only when a bgKey was given, while the text button is
        // always added.
        if (bgKey != null)
            layout.addView(createColorButton(R.string.pref_color_bg, preferences, bgKey, true, bgKey == null));
        layout.addView(createColorButton(R.string.pref_color_text, preferences, textKey, false, textKey == null));

        convertView = layout;
        return convertView;
    }

    /**
     * Builds a coloured label that acts as a button; a ghost gets no click listener, so tapping it
     * does nothing.
     */
    private TextView createColorButton(int titleid, SharedPreferences preferences, String key, boolean isBg, boolean isGhost) {
        TextView res = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(10, 5, 10, 5);
        res.setLayoutParams(params);
        applyColor(res, titleid, isBg, isGhost);
        res.setMinWidth(50);
        res.setGravity(Gravity.CENTER_VERTICAL);
        res.setPadding(20, 6, 20, 6);
        if (!isGhost) {
            res.setOnClickListener(new ColorClickListener(this, isBg, preferences, key, res, titleid, isGhost));
        } else {
            res.setTextIsSelectable(false);
        }
        return res;
    }

    /**
     * Used when building the row and by ColorPickedListener after a pick. A button is filled with
     * its colour and labelled in a contrasting colour, while a ghost gets 0 for both, so it is
     * fully transparent and its label invisible.
     */
    final void applyColor(TextView view, int titleid, boolean isBg, boolean isGhost) {
        int color = isBg ? bgColor : textColor;
        view.setText(titleid);
        if (!isGhost) {
            view.setBackgroundColor(color);
            view.setTextColor(CalendarUtils.getContrastingTextColor(color));
        } else {
            view.setBackgroundColor(0);
            view.setTextColor(0);
        }
    }

    public void refreshTheme() {
        // A missing "themeId" extra gives 0.
        themeId = getExtras().getInt("themeId");
        notifyChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }
}
