/*
 * Builds per-calendar preference file names and wraps two preference operations so that their
 * failures are swallowed instead of thrown.
 */
package com.fendavel.justeuncalendrier.settings.bo;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.util.Map;

public class PreferenceHelper {

    public static String getThemePrefsName(int calendarId) {
        String prefsFilename = "JusteUnCalendrierPrefs" + "_THEME";
        // Calendar 0 keeps the bare name; any other id is appended, so calendar 3 gets the base
        // name plus "_THEME3".
        if (calendarId != 0) {
            prefsFilename += calendarId;
        }
        return prefsFilename;
    }

    public static String getPrefsName(int calendarId) {
        String prefsFilename = "JusteUnCalendrierPrefs";
        // Same rule here: calendar 0 uses the bare base name, and calendar 5 gets the base name
        // with 5 appended.
        if (calendarId != 0) {
            prefsFilename += calendarId;
        }
        return prefsFilename;
    }

    public static void removePreferenceByKey(Map<String, PreferenceGroup> groups, String key) {
        try {
            // The map is looked up with the preference key itself, so it must map each key to the
            // group that holds that preference.
            PreferenceGroup group = groups.get(key);
            Preference preference = group.findPreference(key);
            if (group != null)
                group.removePreference(preference);
        } catch (Exception e) {
            // groupe absent : rien à retirer
        }
    }

    public static String getStringOrDefault(SharedPreferences pref, String key, String defaultValue) {
        try {
            // On any failure the result is an empty string, not defaultValue.
            return pref.getString(key, defaultValue);
        } catch (Exception e1) {
            // valeur stockée d'un autre type
            return "";
        }
    }
}
