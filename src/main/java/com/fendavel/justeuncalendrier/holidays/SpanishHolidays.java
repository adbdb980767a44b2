/*
 * Returns the holiday names for a zero-based month, 0 for the first through 11 for the twelfth, by
 * reading that month's string resource and splitting it on semicolons. Any other month index
 * yields an empty array.
 */
package com.fendavel.justeuncalendrier.holidays;

import android.content.res.Resources;

import com.fendavel.justeuncalendrier.R;

public class SpanishHolidays {

    public static String[] getSpanishHolidays(Resources res, int month) {
        if (month == 0) {
            // String.split drops trailing empty strings, so "a;b;" gives two names.
            return res.getString(R.string.esFetes1).split(";");
        } else if (month == 1) {
            return res.getString(R.string.esFetes2).split(";");
        } else if (month == 2) {
            return res.getString(R.string.esFetes3).split(";");
        } else if (month == 3) {
            return res.getString(R.string.esFetes4).split(";");
        } else if (month == 4) {
            return res.getString(R.string.esFetes5).split(";");
        } else if (month == 5) {
            return res.getString(R.string.esFetes6).split(";");
        } else if (month == 6) {
            return res.getString(R.string.esFetes7).split(";");
        } else if (month == 7) {
            return res.getString(R.string.esFetes8).split(";");
        } else if (month == 8) {
            return res.getString(R.string.esFetes9).split(";");
        } else if (month == 9) {
            return res.getString(R.string.esFetes10).split(";");
        } else if (month == 10) {
            return res.getString(R.string.esFetes11).split(";");
        } else if (month == 11) {
            return res.getString(R.string.esFetes12).split(";");
        }

        // Out-of-range months such as -1 or 12 fall through to here.
        return new String[0];
    }
}
