/*
 * Bounds are parsed once in the constructor, and a non-numeric bound makes it throw
 * NumberFormatException; filter then judges each edit by the whole text it would produce.
 */
package com.fendavel.justeuncalendrier.common.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only when the resulting text is an integer between min and max (inclusive).
 */
public class IntRangeInputFilter implements InputFilter {
    private final int min;
    private final int max;

    public IntRangeInputFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the text the edit would produce, e.g. dest "12" with its range 1 to 2 replaced
        // by "5" gives "15"; returning null keeps the edit, "" drops it, and an empty or
        // non-numeric result is dropped too.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(result);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
        }
        return "";
    }
}
