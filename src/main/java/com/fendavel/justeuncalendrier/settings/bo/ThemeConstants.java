/*
 * Shared static theme settings: the ids of the theme groups, the preference keys of the theme
 * detail screens and the theme number used by default.
 */
package com.fendavel.justeuncalendrier.settings.bo;

import java.util.Arrays;
import java.util.List;

public class ThemeConstants {

    public static List<Integer> themeGroupIds = Arrays.asList(2,3,4);
    public static String[] themeDetailKeys = new String[] {"pref_theme_detail_day", "pref_theme_detail_today", "pref_theme_detail_ferie", "pref_theme_detail_weekend1", "pref_theme_detail_weekend2"
                    , "pref_theme_detail_month", "pref_theme_detail_header", "pref_theme_detail_app"};

    public static int defaultThemeNumber = 1;
}
