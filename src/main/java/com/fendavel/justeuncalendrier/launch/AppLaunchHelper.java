/*
 * Handles launch-time work: counting runs, deciding when to show a rating dialog, and setting
 * holiday preferences and default calendars from the locale. The static ratingDialog is shared by
 * checkRatingPrompt and showRatingDialog; while it holds a dialog, no new prompt opens, and each
 * button, cancel or dismiss clears it. The rating state lives in the "apprater" preferences under
 * dontshowagain, date_firstlaunch and date_min_next_launch, while the run count lives in the app
 * preferences passed to onAppLaunch.
 */
package com.fendavel.justeuncalendrier.launch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.justeuncalendrier.JusteUnCalendrierActivity;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.download.DownloadCalendarPreferences;
import com.fendavel.justeuncalendrier.error.ExceptionLogger;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppLaunchHelper {
    /**
     * Held weakly so the dialog and its context can be collected. A live referent means a prompt
     * is already up.
     */
    private static WeakReference<AlertDialog> ratingDialog;

    public static void autoImportForCountry(final JusteUnCalendrierActivity context, Locale defaultLocale,
                                            boolean isFirstLaunch) {
        SharedPreferences sharedPreferences = CalendarUtils.getSettingsPreferences(context, Context.MODE_PRIVATE);
        // A fr_FR locale turns on zone B and leaves zones A and C as they were. Any other locale
        // turns off every French-specific display option.
        if (HolidayUtils.isFranceLocale(defaultLocale)) {
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_VACANCES_ZONE_B", true).apply();
        } else {
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_VACANCES_ZONE_A", false).apply();
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_VACANCES_ZONE_B", false).apply();
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_VACANCES_ZONE_C", false).apply();
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_FETES", false).apply();
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_JOURS_FERIES", false).apply();
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_JOURS_SPECIAUX", false).apply();
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_FR_CHANGEMENT_HEURE", false).apply();
        }
        // Italy needs exactly it_IT, while Spain is matched by country alone, so ca_ES also turns
        // on the Spanish names.
        if (HolidayUtils.isItalyLocale(defaultLocale)) {
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_FETES_IT", true).apply();
        }
        if (HolidayUtils.isSpanishCountry(defaultLocale)) {
            sharedPreferences.edit().putBoolean("PREF_DISPLAY_FETES_ES", true).apply();
        }

        // Calendars imported automatically, keyed by country or COUNTRY-LANGUAGE
        Map<String, List<String>> map = new HashMap<>();
        map.put("FR", Arrays.asList("12382592", "42339332", "62176044"));
        map.put("IT", Arrays.asList("21927281"));
        map.put("US", Arrays.asList("52261216"));

        map.put("ES", Arrays.asList("17123847"));

        map.put("DE", Arrays.asList("32704726"));
        map.put("BE", Arrays.asList("83211316"));
        map.put("HU", Arrays.asList("45029490"));
        map.put("FI", Arrays.asList("49050492"));
        map.put("CI", Arrays.asList("21763705"));
        // Matched as country plus '-' plus language in upper case, so a fr_CA locale builds
        // "CA-FR".
        map.put("CA-FR", Arrays.asList("92030983"));
        map.put("GB", Arrays.asList("65917089"));
        map.put("BR", Arrays.asList("22616986"));
        map.put("MQ", Arrays.asList("67981238"));
        map.put("GP", Arrays.asList("88215393"));
        map.put("GY", Arrays.asList("22040268"));
        map.put("YT", Arrays.asList("44970563"));
        map.put("NC", Arrays.asList("19061570"));
        map.put("PF", Arrays.asList("89976631"));
        map.put("RE", Arrays.asList("12350034"));
        map.put("PM", Arrays.asList("97391770"));


        String country = defaultLocale.getCountry();
        String language = defaultLocale.getLanguage();
        // A locale with no country imports nothing and leaves the flag unset.
        if (!TextUtils.isEmpty(country)) {
            boolean hasUpdatedAnyConfig = false;
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                String localeKey = entry.getKey();
                List<String> calendarKeys = entry.getValue();
                if (!TextUtils.isEmpty(localeKey) && calendarKeys != null && !calendarKeys.isEmpty()) {
                    // fr_FR matches through "FR" directly, since "FR-FR" is not a key, while fr_CA
                    // only matches through "CA-FR". The calendars of every matching key are
                    // marked.
                    if (country.equals(localeKey) || (country + '-' + language).toUpperCase().equals(localeKey)) {
                        for (String calendarKey : calendarKeys) {
                            if (!TextUtils.isEmpty(calendarKey)) {
                                // A true result counts as a change; calendars that return false do
                                // not set the flag.
                                if (DownloadCalendarPreferences.markDownloaded(context, calendarKey, 0)) {
                                    hasUpdatedAnyConfig = true;
                                }
                            }
                        }
                    }
                }
            }
            // Nothing further happens unless at least one calendar was marked.
            if (hasUpdatedAnyConfig) {
                AnalyticsTracker.getInstance().trackEvent("calendrier", "import",
                        "auto " + country);
                if (isFirstLaunch) {
                    DownloadCalendarPreferences.refreshDownloadedCalendars(context, isFirstLaunch);
                    context.runOnUiThread(() -> Toast.makeText(context, R.string.first_launch_msg_initialise_app,
                            Toast.LENGTH_LONG).show());
                    // Posts through the calling thread's Looper, then restarts the activity on the
                    // UI thread 3000 ms later, after the toast has had time to show.
                    new Handler().postDelayed(() -> context.runOnUiThread(context::restart), 3000);
                }
            }
        }
    }

    /**
     * Each launch bumps the stored count first, so the prompt check sees the count that includes
     * this run.
     */
    public void onAppLaunch(final JusteUnCalendrierActivity context,
            SharedPreferences appPreferences, boolean isNetwork) {
        int numberRunApplication = incrementRunCount(appPreferences);
        checkRatingPrompt(context, numberRunApplication);
    }

    /**
     * Show the rating dialog if the user has run the app at least 100 times,
     * at least 8 days have passed since first launch and the next allowed
     * display date has been reached.
     */
    public static void checkRatingPrompt(Context context, int numberRunApplication) {
        try {
            // Returns without touching preferences while an earlier dialog is still referenced.
            if (ratingDialog != null && ratingDialog.get() != null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            // Set by the rate or no buttons; once set, the prompt never returns.
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }
            // Collects this call's writes and is applied once below, whether or not the dialog
            // shows; the dialog buttons reuse it to save dontshowagain.
            SharedPreferences.Editor editor = prefs.edit();

            if (numberRunApplication >= 100) {
                // The first-launch date comes from the stored value, else the package install
                // time, else now. Only the last of these is written back.
                long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
                if (dateFirstLaunch == 0) {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        dateFirstLaunch = packageInfo.firstInstallTime;
                    } catch (PackageManager.NameNotFoundException e) {
                        // ignore
                    }
                    // Stays 0 only if the package lookup failed or reported no time.
                    if (dateFirstLaunch == 0) {
                        dateFirstLaunch = System.currentTimeMillis();
                        editor.putLong("date_firstlaunch", dateFirstLaunch);
                    }
                }
                long minLaunchTimeStamp = prefs.getLong("date_min_next_launch", 0);
                // The first check at 100 runs or more sets the threshold 8 days ahead. For
                // example, an app installed 10 days ago on its 100th run gets now + 8 days, so the
                // test below fails and the first prompt waits 8 more days.
                if (minLaunchTimeStamp == 0) {
                    minLaunchTimeStamp = System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 8);
                    editor.putLong("date_min_next_launch", minLaunchTimeStamp);
                }
                // Wait at least 8 days before opening
                if (System.currentTimeMillis() >= dateFirstLaunch +
                        (DateUtils.DAY_IN_MILLIS * 8)
                        && System.currentTimeMillis() > minLaunchTimeStamp) {
                    // The threshold moves 8 days past now, so a "later" answer waits 8 days.
                    editor.putLong("date_min_next_launch", System.currentTimeMillis() + (DateUtils.DAY_IN_MILLIS * 8));
                    // The moved threshold is saved by the apply below, along with any first-launch
                    // date.
                    showRatingDialog(context, editor);
                }
            }

            editor.apply();
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so a launch never fails because of the prompt.
            ExceptionLogger.logException(context, ex);
        }
    }

    /**
     * The dialog has three buttons. Rate opens the market URI and sets dontshowagain, later only
     * clears the reference so the 8-day threshold set by checkRatingPrompt governs, and no sets
     * dontshowagain.
     */
    public static void showRatingDialog(final Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Resources res = context.getResources();
        final String appName = res.getString(R.string.app_name);
        builder.setTitle(appName);

        builder.setMessage(res.getString(R.string.launch_vote_app_popin_msg, appName));
        builder.setPositiveButton(res.getString(R.string.launch_vote_app_popin_bt_rate, appName), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String appMarketUri = res.getString(R.string.app_market_uri);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appMarketUri)));
                // Clearing the referent lets a later check open a new dialog.
                ratingDialog.clear();
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                AnalyticsTracker.getInstance().trackEvent("popin_note_app", "note");
            }
        });
        builder.setNeutralButton(res.getString(R.string.launch_vote_app_popin_bt_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ratingDialog.clear();
                        AnalyticsTracker.getInstance().trackEvent("popin_note_app", "later");
                    }
                });
        builder.setNegativeButton(res.getString(R.string.launch_vote_app_popin_bt_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                ratingDialog.clear();
                AnalyticsTracker.getInstance().trackEvent("popin_note_app", "no");
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ratingDialog.clear();
            }
        });
        // The builder's dismiss listener exists only from API 17. On older devices only the
        // buttons and cancel clear the reference.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ratingDialog.clear();
                }
            });
        }
        // show() builds and displays the dialog; only a weak handle to it is kept.
        ratingDialog = new WeakReference<>(builder.show());
    }

    /**
     * Reads the count, adds one, writes it back asynchronously and returns the new value, so a
     * first run returns 1.
     */
    private int incrementRunCount(SharedPreferences appPreferences) {
        int numberRunApplication = appPreferences.getInt("numberRunApplication", 0);
        numberRunApplication++;
        appPreferences.edit().putInt("numberRunApplication", numberRunApplication).apply();
        return numberRunApplication;
    }
}
