/*
 * Looks up, for a 0-based month, the list of Italian feast names held in one semicolon-separated
 * string resource.
 */
package com.fendavel.justeuncalendrier.holidays;

import android.content.res.Resources;

import com.fendavel.justeuncalendrier.R;

public class ItalianHolidays {
    /**
     * Months 0 to 11 map to itFetes1 to itFetes12, and each string is split on ';'. Trailing empty
     * fields are dropped by String.split.
     */
    public static String[] getFeteNames(Resources pRes, int pMonth) {
        if (0 == pMonth) {
            return pRes.getString(R.string.itFetes1).split(";");
        } else if (1 == pMonth) {
            return pRes.getString(R.string.itFetes2).split(";");
        } else if (2 == pMonth) {
            return pRes.getString(R.string.itFetes3).split(";");
        } else if (3 == pMonth) {
            return pRes.getString(R.string.itFetes4).split(";");
        } else if (4 == pMonth) {
            return pRes.getString(R.string.itFetes5).split(";");
        } else if (5 == pMonth) {
            return pRes.getString(R.string.itFetes6).split(";");
        } else if (6 == pMonth) {
            return pRes.getString(R.string.itFetes7).split(";");
        } else if (7 == pMonth) {
            return pRes.getString(R.string.itFetes8).split(";");
        } else if (8 == pMonth) {
            return pRes.getString(R.string.itFetes9).split(";");
        } else if (9 == pMonth) {
            return pRes.getString(R.string.itFetes10).split(";");
        } else if (10 == pMonth) {
            return pRes.getString(R.string.itFetes11).split(";");
        } else if (11 == pMonth) {
            return pRes.getString(R.string.itFetes12).split(";");
        }
        // A month outside 0..11 gets an empty array, never null, so callers can loop over the
        // result without a null check.
        return new String[0];
    }
}
