/*
 * Builds and caches each year's calendar events, and picks which holiday-name list to show from
 * preferences whose defaults depend on the locale. It also offers locale tests and a
 * country-code-to-name map sorted by code. loadCalendarData reads the shared HolidayMoonCache
 * first. On a miss it fills a new SparseArray with French holidays, merges the downloaded
 * calendars into that same array, and only then stores it in the cache, so later calls for the
 * same year get the complete array.
 */
package com.fendavel.justeuncalendrier.holidays;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.download.CalendarDataParser;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.LabeledOption;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HolidayUtils {

    public static SparseArray<LabeledOption> loadCalendarData(Context context, Locale defaultLocale, int year, int appId) {
        SparseArray<LabeledOption> labeledOptionSparseArray = HolidayMoonCache.peekInstance().getMonthEvents(year);
        if (labeledOptionSparseArray != null) return labeledOptionSparseArray;
        // Holidays go in first and the downloaded calendars are added into the same array, so the
        // array cached below holds both.
        labeledOptionSparseArray = FrenchHolidays.buildHolidays(context.getResources(), new SparseArray<LabeledOption>(), year);
        CalendarDataParser.loadDownloadedCalendars(context, labeledOptionSparseArray, null, year, appId);
        HolidayMoonCache.peekInstance().putMonthEvents(year, labeledOptionSparseArray);
        return labeledOptionSparseArray;
    }

    public static boolean isFrenchLocale(Locale locale) {
        // Only exact "fr" or "fr_FR" match, so fr_CA or fr_BE return false.
        return locale.equals(Locale.FRENCH) || locale.equals(Locale.FRANCE);
    }

    public static boolean isItalianLocale(Locale locale) {
        return locale.equals(Locale.ITALIAN) || locale.equals(Locale.ITALY);
    }

    public static boolean isSpanishLocale(Locale locale) {
        // As with French, only "es" and "es_ES" match, so es_MX returns false.
        return locale.equals(new Locale("es", "")) || locale.equals(new Locale("es", "ES"));
    }

    public static boolean isSpanishCountry(Locale locale) {
        // Looks only at the country, so ca_ES also returns true.
        return locale.getCountry() != null && locale.getCountry().equals("ES");
    }

    public static boolean isFranceLocale(Locale locale) {
        return locale.equals(Locale.FRANCE);
    }

    public static boolean isItalyLocale(Locale locale) {
        return locale.equals(Locale.ITALY);
    }

    public static String[] getHolidayNames(Resources res, SharedPreferences prefs, Locale defaultLocale, int month) {
        // The Italian preference wins over the Spanish one, which wins over the French one. An
        // unset preference defaults to whether the locale matches, so it_IT with no preferences
        // saved gets the Italian list.
        if (prefs.getBoolean("PREF_DISPLAY_FETES_IT", isItalianLocale(defaultLocale))) {
            return ItalianHolidays.getFeteNames(res, month);

        } else if (prefs.getBoolean("PREF_DISPLAY_FETES_ES", isSpanishLocale(defaultLocale))) {
            return SpanishHolidays.getSpanishHolidays(res, month);

        } else
        if (prefs.getBoolean("PREF_DISPLAY_FETES", isFrenchLocale(defaultLocale))) {
            return FrenchHolidays.getFeteNames(res, month);
        } else {
            // An empty array rather than null lets callers loop over the result without a check.
            return new String[0];
        }
    }



    public static void applyHolidayDisplay(Resources res, SharedPreferences prefs, Locale defaultLocale,
            CalendarState calendarState) {
        FrenchHolidays.applyVacationDisplay(prefs, res, defaultLocale, calendarState);
    }

    public static Map<String, String> getCountryNames() {
        // Keying by country code keeps one locale per country; a later locale with the same code
        // replaces an earlier one.
        Locale[] locales = Locale.getAvailableLocales();
        Map<String, Locale> countryMap = new HashMap<>();
        for (Locale locale : locales) {
            if (!TextUtils.isEmpty(locale.getCountry())) {
                countryMap.put(locale.getCountry(), locale);
            }
        }
        locales = countryMap.values().toArray(new Locale[0]);
        // Orders by country code, so "BE" comes before "FR"; empty codes were already left out
        // above.
        Arrays.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale lhs, Locale rhs) {
                if (lhs.getCountry() == null) {
                    return -1;
                } else if (lhs.getCountry() == null) {
                    return 1;
                } else {
                    return lhs.getCountry().compareTo(rhs.getCountry());
                }
            }
        });
        // LinkedHashMap keeps the sorted order when the map is iterated.
        Map<String, String> countryNames = new LinkedHashMap<>();
        for (Locale loc : locales) {
            if (!TextUtils.isEmpty(loc.getCountry())) {
                // getDisplayCountry() names the country in the default display language, for
                // example "DE" gives "Germany" on an English device.
                countryNames.put(loc.getCountry(), loc.getDisplayCountry());
            }
        }
        return countryNames;
    }
}
