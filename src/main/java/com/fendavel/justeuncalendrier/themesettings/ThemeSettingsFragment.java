/*
 * Shows and edits the settings of one display theme, chosen by the themeId argument.
 * loadThemePreferences points the preference manager at that theme's own file, inflates the theme
 * screen, then wires the detail entries and the reset, export and import actions, each behind a
 * yes/cancel dialog. With a themeId of zero no screen is loaded. While resumed, the fragment is
 * registered as a change listener on the theme's display preferences.
 */
package com.fendavel.justeuncalendrier.themesettings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceHelper;
import com.fendavel.justeuncalendrier.settings.bo.ThemeConstants;
import com.fendavel.justeuncalendrier.settings.bo.ThemeTransfer;
import com.fendavel.justeuncalendrier.settings.theme.detail.PreferenceThemeDetail;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class ThemeSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Zero means no theme was given; the value is also passed to the detail entries and to export
     * and import.
     */
    private int themeId = 0;

    /**
     * The screen must be built before findPreferenceGroups, since the walk starts from the current
     * screen; in debug builds the entry keyed "pref_theme_detail_ferie" is then removed from its
     * group.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            themeId = bundle.getInt("themeId", 0);
        }
        if(themeId != 0) {
            loadThemePreferences();
        }
        Map<String, PreferenceGroup> prefs = findPreferenceGroups();
        if(AppUtils.isDebug()) {
            removeThemePreference(prefs, "pref_theme_detail_ferie");
        }
    }

    /**
     * Unregisters from the same preferences registered in onResume; any exception, such as one
     * from a missing activity, is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            SharedPreferences preferences = CalendarUtils.getDisplayPreferences(getActivity().getApplicationContext(), themeId);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = CalendarUtils.getDisplayPreferences(getActivity().getApplicationContext(), themeId);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Finds the group recorded for the key and removes the entry from it; any failure, such as a
     * key absent from the map, is swallowed so the screen still opens.
     */
    private void removeThemePreference(Map<String, PreferenceGroup> prefs, String prefKey) {
        try {
            PreferenceGroup group = prefs.get(prefKey);
            Preference pref = group.findPreference(prefKey);
            if (group != null) {
                group.removePreference(pref);
            }
        } catch (Exception e) {}
    }

    /**
     * Does nothing when the entry is absent. After a yes, the current activity and themeId go to
     * ThemeTransfer.exportTheme; returning false from the click handler reports the click as
     * unhandled.
     */
    private void setupExportPreference() {
        Preference p = findPreference("pref_export_theme");
        if(p != null) {
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.pref_theme_confirm_export)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    ThemeTransfer.exportTheme(getActivity(), themeId);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    // nothing to do
                                }
                            });
                    AlertDialog popin = builder.create();
                    popin.show();
                    return false;
                }
            });
        }
    }

    /**
     * Same pattern as export, but yes starts ThemeTransfer.promptImportTheme for this theme.
     */
    private void setupImportPreference() {
        Preference p = findPreference("pref_import_theme");
        if(p != null) {
            p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.pref_theme_confirm_import)
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    ThemeTransfer.promptImportTheme(getActivity(), themeId);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id) {
                                    // nothing to do
                                }
                            });
                    AlertDialog popin = builder.create();
                    popin.show();
                    return false;
                }
            });
        }
    }

    /**
     * Yes clears every value in the theme's file and rebuilds the screen so the entries show their
     * defaults again.
     */
    private void setupResetPreference() {
        Preference p = findPreference("pref_reset_theme");
        p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.pref_theme_confirm_delete)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                // Uses the manager's current file, which loadThemePreferences set
                                // to this theme's name.
                                getPreferenceManager().getSharedPreferences().edit().clear().apply();
                                loadThemePreferences();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                // nothing to do
                            }
                        });
                AlertDialog popin = builder.create();
                popin.show();
                return false;
            }
        });
    }

    /**
     * Drops the current screen first, since adding a resource merges into an existing screen and a
     * reload would otherwise duplicate the entries. If setup or inflation throws, the method
     * returns with no screen and no actions wired.
     */
    private void loadThemePreferences() {
        setPreferenceScreen(null);
        try{
            PreferenceManager prefMgr = getPreferenceManager();
            // The file name must be set before inflating so the entries read and write this
            // theme's file.
            prefMgr.setSharedPreferencesName(PreferenceHelper.getThemePrefsName(themeId));
            prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);
            addPreferencesFromResource(R.xml.preferences_theme);
        } catch (Exception e) {
            return;
        }
        // Each detail entry present in the screen receives the theme id in its extras before
        // refreshTheme; keys not in the screen are skipped.
        for(int i=0; i<ThemeConstants.themeDetailKeys.length; i++) {
            PreferenceThemeDetail pref = (PreferenceThemeDetail) findPreference(ThemeConstants.themeDetailKeys[i]);
            if(pref != null) {
                pref.getExtras().putInt("themeId", themeId );
                pref.refreshTheme();
            }
        }
        setupResetPreference();
        setupExportPreference();
        setupImportPreference();
    }

    /**
     * Required by the listener interface; changes cause no action here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
    }

    /**
     * Uses an explicit stack in place of recursion; a nested group is recorded under its own key
     * and also becomes the parent of its children. A key seen twice keeps the last group visited.
     */
    private Map<String, PreferenceGroup> findPreferenceGroups() {
        Map<String, PreferenceGroup> result = new HashMap<>();
        Stack<PreferenceGroup> stack = new Stack<>();
        // Without a theme id no screen is loaded, and there is nothing to walk.
        if(getPreferenceScreen() != null)
            stack.add(getPreferenceScreen());
        // Walks the preference tree, mapping each key to its parent group
        while(!stack.isEmpty()) {
            PreferenceGroup node = stack.pop();
            for(int i=0; i< node.getPreferenceCount(); i++) {
                Preference nodePref = node.getPreference(i);
                result.put(nodePref.getKey(), node);
                if(nodePref instanceof PreferenceGroup) {
                    stack.push((PreferenceGroup)nodePref);
                }
            }
        }
        return result;
    }
}
