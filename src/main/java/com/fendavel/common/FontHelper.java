/*
 * Maps short font keys to icon font files in the app assets and styles a TextView as a PersoType
 * symbol. applyStyle loads the typeface named by the type's symbol font, then sets the symbol
 * text, color, size and background from the type.
 */
package com.fendavel.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import com.fendavel.justeuncalendrier.evenementperso.PersoType;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {

    public static String fontAwesomeKey = "FA";
    public static String zodiacKey = "ZODIAC";
    public static String weatherKey = "W";

    private static String fontAwesomeFile = "fonts/fontawesome-webfont.ttf";
    private static String zodiacFile = "fonts/gezodiac.ttf";
    private static String weatherFile = "fonts/weathericons-regular-webfont.ttf";


    private static Map<String, String> fontFiles = new HashMap<String, String>();

    static {
        fontFiles.put(fontAwesomeKey, fontAwesomeFile);
        fontFiles.put(zodiacKey, zodiacFile);
        fontFiles.put(weatherKey, weatherFile);
    }


    /**
     * An unknown key returns null, and a known key creates a new Typeface from the asset on every
     * call.
     */
    public static Typeface getTypeface(Context activity, String key) {
        String file = fontFiles.get(key);
        if (file == null) {
            return null;
        }
        return Typeface.createFromAsset(activity.getAssets(), file);
    }

    public static void applyStyle(Context context, TextView view, PersoType type, int textSize, int defaultColor) {
        if (type == null) {
            return;
        }
        // If loading the font throws, the view is left unchanged.
        try {
            view.setTypeface(FontHelper.getTypeface(context, type.getSymbolFont()));
        } catch (Exception ex) {
            return;
        }
        view.setText(type.getSymbol());
        int textColor = 0;
        // setText color
        if (!TextUtils.isEmpty(type.getSymbolColor())) {
            try {
                textColor = Color.parseColor(type.getSymbolColor());
            } catch (Exception ex) {
            }
        }
        // A missing or unparsable color string leaves 0, so the default color applies; a string
        // that parses to 0 (fully transparent) also falls back to the default.
        if (textColor != 0) {
            view.setTextColor(textColor);
        } else {
            view.setTextColor(defaultColor);
        }
        view.setText(type.getSymbol());
        view.setTextSize(textSize);
        // The symbol's background color shows only when the type has no text and the value is
        // nonzero; otherwise the background is cleared to 0.
        if (TextUtils.isEmpty(type.getText()) && type.getSymbolBackgroundColorValue() != 0) {
            view.setBackgroundColor(type.getSymbolBackgroundColorValue());
        } else {
            view.setBackgroundColor(0);
        }
    }
}
