/*
 * Builds a settings screen from R.xml.preferences, either for the whole app or for one home-screen
 * widget, trims its entries according to the widget id and AppUtils.isDebug(), and keeps titles
 * and summaries in step with the stored values. onCreate chooses the shared-preferences name from
 * the widget id, inflates the XML, and indexes every preference's parent group so PreferenceHelper
 * can remove entries by key; the index must exist before any removal. onResume registers the
 * change listener and refreshes summaries for every stored key, onSharedPreferenceChanged
 * refreshes the single changed key, and onPause unregisters and pushes the new settings out by
 * reloading the app's calendar data or broadcasting a widget update.
 */
package com.fendavel.justeuncalendrier.settings.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import app.foot.settings.FootPreferences;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.PermissionUtils;
import com.fendavel.justeuncalendrier.common.filter.IntRangeInputFilter;
import com.fendavel.justeuncalendrier.download.DownloadCalendarPreferences;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.settings.bo.PreferenceHelper;
import com.fendavel.justeuncalendrier.settings.theme.liste.PreferenceChoixTheme;
import com.fendavel.justeuncalendrier.widget.CalendarWidgetProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as its own SharedPreferences listener; it is registered only between onResume and onPause,
 * so changes made while paused are picked up by the full summary refresh on the next resume.
 */
public class MainSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Maps each preference key to the group that directly contains it, built once by
     * buildGroupIndex and passed to PreferenceHelper and FootPreferences for lookups and removals.
     */
    private Map<String, PreferenceGroup> preferenceGroups;
    /**
     * Stays at 0 when there are no arguments; AppWidgetManager.INVALID_APPWIDGET_ID is also 0, so
     * both cases select the app-wide settings rather than a widget's.
     */
    public int widgetId = 0;

    private void refreshPreferences(){
        // Hands the whole group index to FootPreferences so it can add or remove entries itself;
        // it is only called when AppUtils.isDebug() is true, from onCreate, onResume and each
        // preference change.
        FootPreferences.applyFootPreferences(getActivity(), widgetId, this, preferenceGroups);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is read again in onResume and onSharedPreferenceChanged, so every lifecycle
        // step applies the same branch as long as isDebug() returns the same value.
        boolean isPro = AppUtils.isDebug();

        Bundle extras = getArguments();
        if (extras != null) {
            // A missing extra falls back to INVALID_APPWIDGET_ID, so a fragment opened without a
            // widget id edits the app-wide settings.
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        try {
            //Nom des préférénces partagées :
            PreferenceManager pMgr = getPreferenceManager();
            // The preference file name depends on the widget id, so each widget and the app itself
            // store their settings separately; the name must be set before
            // addPreferencesFromResource, because inflation binds preferences to the current file.
            pMgr.setSharedPreferencesName(PreferenceHelper.getPrefsName(widgetId));
            pMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);

            // Load the preferences from an XML resource
            addPreferencesFromResource(R.xml.preferences);
        }catch (Exception e){
            // If naming or inflation throws, onCreate stops here: no group index is built, no
            // entries are removed and no click handlers or version summary are set.
            return;
        }

        // The index is built only after inflation, because it walks the preference screen that
        // addPreferencesFromResource creates.
        if(preferenceGroups == null)
            preferenceGroups = buildGroupIndex();

        // A widget has neither the notification screen nor the vertical calendar option, whichever
        // branch follows.
        if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_notification");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_is_mode_calendrier_vertical");
        }

        // The two branches remove different sets of keys; several keys, such as the calendar list
        // and the vertical mode, are removed in both branches, so they never appear whatever the
        // flag.
        if(isPro){
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_largeur_bande_verticale");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_par_pays");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_infos_aff");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_calendar_list");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_display_mode_agenda");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "PREF_DISPLAY_FR_CHANGEMENT_HEURE");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_display_evt_bg_full_cellule");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_calendar_no_permission");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_calendar_no_found");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_group_calendar");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_is_mode_calendrier_vertical");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_main_backup");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_install_version_pro");

            // Runs after the removals so FootPreferences works on the already pruned hierarchy.
            refreshPreferences();
        }
        else {
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_group_foot");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "info_app_last_start_update");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "info_app_last_done_update");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_theme");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_calendar_list");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_display_mode_agenda");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_display_evt_bg_full_cellule");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_calendar_no_permission");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_calendar_no_found");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_dimensions");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_main_infos");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "PREF_DISPLAY_FR_CHANGEMENT_HEURE");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_IT");
            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_ES");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_screen_notification");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_main_backup");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_is_mode_calendrier_vertical");

            PreferenceHelper.removePreferenceByKey(preferenceGroups, "pref_group_calendar");
        }

        // Bound after pruning, so the download preferences are attached only to entries that
        // remain on screen.
        DownloadCalendarPreferences.bindPreferences(this);

        // The widget id travels in the preference extras so the theme chooser works on the same
        // settings target.
        Preference myPref = findPreference("pref_choix_theme");
        if(myPref!=null)
            myPref.getExtras().putInt("widgetId", widgetId);

        myPref = findPreference("pref_open_playstore");

        // Unlike the other lookups this result is not null-checked, so pref_open_playstore must
        // survive the removals above in both branches.
        myPref.setOnPreferenceClickListener(preference -> {
            try {
                Resources resources = getResources();
                // The store address comes from a string resource here, whereas the pro listing
                // below uses a fixed market URI.
                String appMarketUrl = resources.getString(R.string.app_market_uri);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appMarketUrl)));
                // Tracked only after startActivity returns; when no app can handle the URI,
                // ActivityNotFoundException skips the tracking and the click is silently ignored.
                AnalyticsTracker.getInstance().trackEvent("click", "playstore");
            } catch (ActivityNotFoundException anf) {
                // on catch, ignorer
            }
            // Returning false leaves the click unconsumed, so the framework still runs its default
            // handling for the preference.
            return false;
        });

        myPref = findPreference("pref_install_version_pro");
        if(myPref!=null){

            myPref.setOnPreferenceClickListener(preference -> {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fendavel.justeuncalendrier.pro")));
                    AnalyticsTracker.getInstance().trackEvent("click", "playstore_install_version_pro");
                } catch (ActivityNotFoundException anf) {
                    // on catch, ignorer
                }
                return false;
            });
        }

        myPref = findPreference("pref_calendar_no_permission");

        if(myPref!=null){

            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {


                    // Asks for calendar read access with request code 100, the code the permission
                    // result will carry back.
                    PermissionUtils.requestPermission(getActivity(), Manifest.permission.READ_CALENDAR, 100);

                    return false;
                }
            });

        }

        Activity fragAct = getActivity();
        // The application context outlives the activity and is enough for the package lookup in
        // showAppVersion.
        Context context = fragAct.getApplicationContext();

        showAppVersion(context,  this);
    }

    @Override
    public void onPause() {
        // Must be called first, as the framework requires for lifecycle overrides.
        super.onPause();

        try {
            Context context = getActivity().getApplicationContext();

            SharedPreferences prefs = CalendarUtils.getSettingsPreferences(context, widgetId);

            // Paired with the registration in onResume; both go through
            // CalendarUtils.getSettingsPreferences with the same widget id.
            prefs.unregisterOnSharedPreferenceChangeListener(this);

            // With no widget the in-app calendar reloads its data to pick up the new settings;
            // otherwise the matching widget is asked to redraw.
            if(widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                GlobalDataApplication global = (GlobalDataApplication) context.getApplicationContext();
                // getApplicationContext on an application context returns the Application object,
                // which is why the cast to GlobalDataApplication is made here.
                global.getCalendarState(null).getDataLoader().reload();
            }
            else {
                Intent intent = new Intent(context, CalendarWidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                // The data URI combines the current time text and the widget id, so consecutive
                // update intents for the same widget carry different data.
                intent.setData(Uri.fromParts("" + new Date(), String.valueOf(widgetId), null));
                context.sendBroadcast(intent);
            }
        }
        catch(Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the same preferences object that onPause unregisters from.
        SharedPreferences prefs = CalendarUtils.getSettingsPreferences(getActivity().getApplicationContext(), widgetId);
        prefs.registerOnSharedPreferenceChangeListener(this);

        Map<String, ?> prefsMap = prefs.getAll();

        if (prefsMap != null) {
            // Each stored key gets its summary refreshed; keys with no preference on screen, such
            // as removed ones, return early inside updatePreferenceSummary.
            for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
                updatePreferenceSummary(getResources(), prefs, entry.getKey());
            }
        }

        Log.d("onResumeonResume","onResumeonResume");

        // The cast assumes that pref_choix_theme, when present, is a PreferenceChoixTheme.
        PreferenceChoixTheme myPref = (PreferenceChoixTheme) findPreference("pref_choix_theme");
        if(myPref != null){
            myPref.getExtras().putInt("widgetId", widgetId);

            // Rebuilt on every resume, so the theme list reflects any change made while the screen
            // was in the background.
            myPref.rebuildList();
        }

        boolean isPro = AppUtils.isDebug();
        // Exactly one of the two title updates runs: the foot preferences with the flag set, the
        // holiday group title without it.
        if(isPro)
            refreshPreferences();
        else
            updateVacancesTitle();

        // Notification titles are refreshed after refreshPreferences, so they apply to whatever
        // hierarchy FootPreferences left in place.
        if(isPro)
            updateNotificationSummaries();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The listener can still be called after the fragment is detached, and getResources would
        // then throw IllegalStateException, so such calls are ignored.
        if(!isAdded())
            return;

        updatePreferenceSummary(getResources(), prefs, key);

        boolean isPro = AppUtils.isDebug();
        if(isPro)
            refreshPreferences();

        if(isPro)
            updateNotificationSummaries();

        // Analytics tracking.
        AnalyticsTracker.getInstance().trackEvent("preference", key);
    }

    private void updateNotificationSummaries(){
        SharedPreferences prefs = CalendarUtils.getSettingsPreferences(getActivity(), widgetId);

        // Both switches default to true, so a missing value displays the counts as active.
        boolean hoursActive = prefs.getBoolean("ALARM_NOTIFICATION_HOURS_IS_ACTIF",true);
        boolean daysActive = prefs.getBoolean("ALARM_NOTIFICATION_DAYS_IS_ACTIF",true);

        // Used as the default when no hour count is stored, and as the number shown if the stored
        // text is absent.
        long numHour = 2;

        Preference myPref = findPreference("ALARM_NOTIFICATION_NUMBER_HOURS");

        if(myPref != null){
            EditText edit = ((EditTextPreference)myPref).getEditText();
            // Input is limited to the range 1 to 48 hours; the preference must be an
            // EditTextPreference for this cast and getEditText to work.
            edit.setFilters(new InputFilter[]{new IntRangeInputFilter("1", "48")});

            if(hoursActive){
                try {
                    // The stored value is text; "5" gives 5 and the plural title with that number,
                    // "1" gives the singular title, and non-numeric text throws, which is caught
                    // and logged, leaving the title unchanged.
                    numHour = Long.valueOf(prefs.getString("ALARM_NOTIFICATION_NUMBER_HOURS", "" + numHour));
                    myPref.setSummary(R.string.pref_notification_number_hours_value_summary );
                    myPref.setTitle(numHour > 1 ? getString(R.string.pref_notification_number_hours_value_titleX, numHour)  : getString(R.string.pref_notification_number_hours_value_title0));
                }
                catch (Exception e){
                    Log.d("NOTIF", "pref notif", e);
                }
            }
            else{
                myPref.setTitle(R.string.pref_notification_number_hours_value_disabled  );
                // An empty summary hides the explanation while the hour reminder is off.
                myPref.setSummary("");
            }
        }

        myPref = findPreference("ALARM_NOTIFICATION_NUMBER_DAYS");

        if(myPref != null){
            EditText edit = ((EditTextPreference)myPref).getEditText();
            // The day count is limited to the range 1 to 14.
            edit.setFilters(new InputFilter[]{new IntRangeInputFilter("1", "14")});

            if(daysActive){
                try {
                    // Falls back to "2" when nothing is stored, so the default shows the plural
                    // day title with 2.
                    long numDays = Long.valueOf(prefs.getString("ALARM_NOTIFICATION_NUMBER_DAYS", "" + 2));
                    myPref.setSummary(R.string.pref_notification_number_days_value_summary );
                    myPref.setTitle(numDays > 1 ? getString(R.string.pref_notification_number_days_value_titleX, numDays) : getString(R.string.pref_notification_number_days_value_title0));
                }
                catch (Exception e){
                    Log.d("NOTIF", "pref notif", e);
                }
            }
            else{
                myPref.setTitle(R.string.pref_notification_number_days_value_disabled);
                myPref.setSummary("");
            }
        }
    }

    private void updateVacancesTitle(){
        Preference myPref = findPreference("pref_group_vacances");
        if(myPref != null){
            Resources resources = getResources();
            // The title joins three resource strings, giving the group name, a dash, the update
            // label and the last holiday update text.
            String title = resources.getString(R.string.pref_group_vacances) + " - " + resources.getString(R.string.pref_group_vacances_maj) + " " + resources.getString(R.string.franceDateDerniereMajVacances);
            String summary = resources.getString(R.string.pref_group_vacances_install_version_pro);
            // The summary text is appended to the title after a line break rather than set as the
            // summary.
            myPref.setTitle(title + "\n" + summary);
        }
    }

    /**
     * Static, so it reaches the preference through the fragment passed in; it is called once at
     * the end of onCreate.
     */
    private static void showAppVersion(Context context, MainSettingsFragment fragment) {
        Preference myPref = fragment.findPreference("info_app_version");

        if(myPref != null){
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

                // Shows the version name followed by the version code in brackets, for example
                // "2.3 (45)"; any lookup failure leaves the summary from the XML untouched.
                myPref.setSummary(info.versionName + " (" + info.versionCode + ")");
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Picks a summary from the current stored value of the given key; keys not handled below, or
     * not present on screen, keep their existing summary.
     */
    private void updatePreferenceSummary(Resources resources, SharedPreferences prefs, String key) {

        Preference myPref = findPreference(key);
        if (myPref == null)
            return;

        // Stays null for unhandled keys, so the final check leaves their summary unchanged.
        String summary=null;

        if (key.equals("PREF_DISPLAY_VACANCES_ZONE_A")) {
            // Every boolean display option here defaults to true, so a missing value shows the
            // "true" wording.
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_vacances_detail_zone_a_true);
            else
                summary = resources.getString(R.string.pref_vacances_detail_zone_a_false);
        }
        else if (key.equals("PREF_DISPLAY_VACANCES_ZONE_B")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_vacances_detail_zone_b_true);
            else
                summary = resources.getString(R.string.pref_vacances_detail_zone_b_false);
        }
        else if (key.equals("PREF_DISPLAY_VACANCES_ZONE_C")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_vacances_detail_zone_c_true);
            else
                summary = resources.getString(R.string.pref_vacances_detail_zone_c_false);
        }
        else if (key.equals("PREF_DISPLAY_FETES")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_general_detail_afficher_fetes_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_fetes_false);
        }
        else if (key.equals("PREF_DISPLAY_JOURS_FERIES")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_general_detail_afficher_feries_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_feries_false);
        }
        else if (key.equals("PREF_DISPLAY_JOURS_SPECIAUX")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_general_detail_afficher_speciaux_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_speciaux_false);
        }
        else if (key.equals("PREF_DISPLAY_NUM_WEEK")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_general_detail_afficher_num_week_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_num_week_false);
        }
        else if (key.equals("PREF_DISPLAY_QUANTIEME")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_general_detail_afficher_quantieme_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_quantieme_false);
        }
        else if (key.equals("pref_display_mode_agenda")) {
            if (prefs.getBoolean(key, true))
                summary = resources.getString(R.string.pref_general_detail_afficher_mode_agenda_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_mode_agenda_false);
        }
        else if (key.equals("pref_display_evt_bg_full_cellule")) {
            if (prefs.getBoolean(key, true))
                summary = resources.getString(R.string.pref_general_detail_afficher_evt_bg_full_cellule_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_evt_bg_full_cellule_false);
        }
        else if (key.equals("PREF_DISPLAY_MOON")) {
            if (prefs.getBoolean(key,true))
                summary = resources.getString(R.string.pref_general_detail_afficher_moon_true);
            else
                summary = resources.getString(R.string.pref_general_detail_afficher_moon_false);
        }
        else if (key.equals("PREF_DISPLAY_FR_CHANGEMENT_HEURE")) {
            if (prefs.getBoolean(key, true))
                summary = resources.getString(R.string.pref_general_detail_changement_heure_true);
            else
                summary = resources.getString(R.string.pref_general_detail_changement_heure_false);
        }
        else if (key.equals("PREF_FOOT_AFF_LIGUE")) {
            if (prefs.getBoolean(key, true))
                summary = resources.getString(R.string.pref_foot_detail_afficher_ligue_true);
            else
                summary = resources.getString(R.string.pref_foot_detail_afficher_ligue_false);
        }
        else if (key.equals("PREF_DISPLAY_ZODIAC")) {
            // A three-way choice stored as text: "true" and "true_texte" each have a wording, and
            // any other value, including the default "false", shows the hidden wording.
            String mode = prefs.getString(key,"false");

            if ("true".equals(mode))
                summary = resources.getString(R.string.pref_zodiac_detail_true);
            else if("true_texte".equals(mode))
                summary = resources.getString(R.string.pref_zodiac_detail_true_texte);
            else
                summary = resources.getString(R.string.pref_zodiac_detail_masquer);
        }
        else if (key.equals("PREF_DISPLAY_NOTIF_ON")) {
            // The three modes "all", "evt_synchro" and "info_perso" count as on; any other value,
            // including the default "false", counts as off.
            String mode = prefs.getString(key,"false");

            boolean isOn = false;
            if ("all".equals(mode)) {
                summary = resources.getString(R.string.pref_notif_on_detail_all);
                isOn = true;
            }
            else if("evt_synchro".equals(mode)) {
                summary = resources.getString(R.string.pref_notif_on_detail_evt_synchro);
                isOn = true;
            }
            else if("info_perso".equals(mode)) {
                summary = resources.getString(R.string.pref_notif_on_detail_info_perso);
                isOn = true;
            }
            else
                summary = resources.getString(R.string.pref_notif_on_detail_false);

            // Receives the on or off result of the notification mode just computed.
            setNotificationEnabled(isOn);
        }
        else if (key.equals("pref_is_mode_calendrier_vertical")) {
            // Unlike the other booleans this one defaults to false, and it also switches the icon
            // between vertical and horizontal arrows to match.
            if (prefs.getBoolean(key,false)) {
                summary = resources.getString(R.string.pref_is_mode_calendrier_vertical_true);
                myPref.setIcon(R.drawable.ic_swap_vert_white_24dp);
            }
            else {
                summary = resources.getString(R.string.pref_is_mode_calendrier_vertical_false);
                myPref.setIcon(R.drawable.ic_swap_horiz_white_24dp);
            }
        }

        if(myPref != null && summary != null)
            myPref.setSummary(summary);
    }

    private void setNotificationEnabled(boolean isEnable){
        // No-op.
    }

    /**
     * Walks the preference tree depth-first with an explicit stack, recording each child's key
     * against its direct parent; nested groups are pushed so their own children are indexed too.
     */
    private Map<String, PreferenceGroup> buildGroupIndex() {
        Map<String, PreferenceGroup> groups = new HashMap<>();
        Stack<PreferenceGroup> stack = new Stack<>();
        stack.add(this.getPreferenceScreen());
        while (!stack.isEmpty()) {
            PreferenceGroup current = stack.pop();
            for (int i=0, count=current.getPreferenceCount(); i < count; i++) {
                Preference child = current.getPreference(i);
                // A later duplicate key overwrites the earlier entry. For a category
                // "pref_group_foot" on the screen holding "PREF_FOOT_AFF_LIGUE", the index maps
                // the category key to the screen and the inner key to the category.
                groups.put(child.getKey(), current);
                if (child instanceof PreferenceGroup)
                    stack.push((PreferenceGroup) child);
            }
        }
        return groups;
    }

}
