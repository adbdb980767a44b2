/*
 * Opens the theme settings for one theme. onCreate copies the launching intent's themeId into a
 * fresh argument bundle, hands it to a new ThemeSettingsFragment, and shows that fragment in place
 * of the activity's content root.
 */
package com.fendavel.justeuncalendrier.screens.themes.editor;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.fendavel.justeuncalendrier.themesettings.ThemeSettingsFragment;

/**
 * Hosts ThemeSettingsFragment for the theme given by the int extra "themeId".
 */
public class ThemeEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreate (theme import) the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            PreferenceFragment fragment = new ThemeSettingsFragment();
            Bundle arguments = new Bundle();
            // An intent without the extra gives theme id 0.
            arguments.putInt("themeId", getIntent().getIntExtra("themeId", 0));
            fragment.setArguments(arguments);
            // commit only schedules the transaction, so the fragment appears after onCreate
            // returns.
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
