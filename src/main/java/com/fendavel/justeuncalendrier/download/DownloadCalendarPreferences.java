/*
 * Connects the settings screens for downloadable calendars to the stored data. Codes of downloaded
 * calendars are kept as a string set in store 0, and the codes checked for each widget in that
 * widget's store. The downloaded-calendars screen is rebuilt from those sets and the cached
 * calendar list, with one checkbox or colour preference per code that updates the sets on change
 * or removal. The search activity gets the calendar list downloaded, parsed and sorted for its
 * adapter. Separate entry points refresh the data of every downloaded calendar and record a newly
 * downloaded code.
 */
package com.fendavel.justeuncalendrier.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import app.foot.FootConstants;

import com.fendavel.common.AppUtils;
import com.fendavel.common.ErrorEnum;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.calendarview.widget.ColorLongClickPreference;
import com.fendavel.justeuncalendrier.calendarview.widget.LongClickCheckPreference;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.settings.main.MainSettingsFragment;
import com.fendavel.justeuncalendrier.settings.main.PreferencesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadCalendarPreferences {


    /**
     * Only attaches listeners. The downloaded-calendars screen is filled when it is clicked, and
     * again when the search activity returns, so calendars added there appear.
     */
    public static void bindPreferences(MainSettingsFragment fragment) {
        Preference bSearch = fragment.findPreference("pref_download_calendars_search");
        PreferenceScreen downloadedCalScreen = (PreferenceScreen) fragment.findPreference("pref_screen_download_calendars");
        if(bSearch != null) {
            bSearch.setOnPreferenceClickListener(preference -> {
                if(fragment.getActivity() instanceof PreferencesActivity) {
                    Intent intent = new Intent(fragment.getActivity(), CalendarDownloadActivity.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, fragment.widgetId);
                    (((PreferencesActivity)(fragment.getActivity()))).startActivityWithCallback(intent, 516165, result -> {
                        if (downloadedCalScreen != null) {
                            populateDownloadedCalendars(fragment.getActivity(), fragment.widgetId, downloadedCalScreen);
                        }
                    });
                }
                // Returning false leaves the click to the default preference handling as well.
                return false;
            });
        }
        fragment.getActivity().getApplicationContext().setTheme(android.R.style.Theme_Black_NoTitleBar);



        // Liste des Calendriers téléchargés
        if (downloadedCalScreen != null) {
            // The screen is rebuilt on every open, so codes added or removed elsewhere show up.
            downloadedCalScreen.setOnPreferenceClickListener(preference -> {
                populateDownloadedCalendars(fragment.getActivity(), fragment.widgetId, downloadedCalScreen);
                return true;
            });
        }
    }

    /**
     * Does nothing for empty JSON. An empty parse is replaced by a single "no calendar found" item
     * under key "". Items are sorted by label ignoring case, with null labels first; "beta",
     * "Alpha" and null end up as null, "Alpha", "beta". Adapter and country updates are posted to
     * the UI thread. The adapter gets a copy, and populateCountriesFromItems gets the sorted list
     * itself.
     */
    private static void populateSearchResults(CalendarDownloadActivity activity, String jsonToDecode, CalendarSearchAdapter adapter) {
        if(!TextUtils.isEmpty(jsonToDecode)) {
            Context context = activity.getApplicationContext();
            Map<String, CalendarItem> calendars = parseCalendarList(context, jsonToDecode);
            if(calendars.isEmpty()) {
                calendars.put("", new CalendarItem("", activity.getString(R.string.download_calendar_list_no_cal_found),""));
            }
            List<CalendarItem> calCollection = new ArrayList<>(calendars.values());
            Collections.sort(calCollection, (o1, o2) -> {
                if (o1.getLabel() == null) {
                    return (o2.getLabel() == null ? 0 : -1);
                }
                return (o2.getLabel() == null ? 1 : o1.getLabel().toLowerCase().compareTo(o2.getLabel().toLowerCase()));
            });
            activity.runOnUiThread(() -> {
                adapter.setItems(new ArrayList<>( calCollection));
                adapter.notifyDataSetChanged();
                activity.populateCountriesFromItems(calCollection);
            });

        }
    }



    // Ajout des preferences correspondant au fichiers Calendar_data_xxx téléchargés
    private static void populateDownloadedCalendars(Activity activity, int widgetId, PreferenceScreen downloadedCalScreen) {
        List<Preference> listPrefs = new ArrayList<>();

        Context context = activity.getApplicationContext();

        // Set de code des calendriers deja téléchargés
        SharedPreferences settingsPreferences = CalendarUtils.getSettingsPreferences(context, 0);
        SharedPreferences settingsWidPreferences = CalendarUtils.getSettingsPreferences(context, widgetId);

        // This stored set is only read here, never modified.
        Set<String> downloadedCodes = settingsPreferences.getStringSet("DOWNLOADED_CAL_CODES", new HashSet<>());
        Set<String> calCodesCheck = getCheckedCodes(settingsWidPreferences);

        // Informations sur les calendriers telechargés
        CalendarDownloader calendarListDownloader = new CalendarListDownloader();
            // loadCachedContent gives "" when no list file can be read. The screen then gets a
            // notice category once, found again by its key, and entries fall back to their bare
            // codes.
            String jsonToDecode = calendarListDownloader.loadCachedContent(context);

            if(TextUtils.isEmpty(jsonToDecode)) {
                if(downloadedCalScreen.findPreference("pref_error_list_calendar_file_not_yet_dl")==null ) {
                    PreferenceCategory pref = new PreferenceCategory(context);
                    pref.setKey("pref_error_list_calendar_file_not_yet_dl");
                    pref.setTitle(R.string.download_calendar_list_calendar_file_not_yet_dl);
                    downloadedCalScreen.addPreference(pref);
                }
            }
            // An empty string fails to parse and gives an empty map, so every lookup below misses.
            Map<String, CalendarItem> calendars = parseCalendarList(context, jsonToDecode);

            // Creation du preference List
            for (String code : downloadedCodes) {
                if (!TextUtils.isEmpty(code)) {
                    String keyLabel = "pref_key_downloaded_cal_" + code;
                    Preference pref = downloadedCalScreen.findPreference(keyLabel);
                    if (pref != null) {
                        downloadedCalScreen.removePreference(pref);
                    }
                    final String label;
                    final String desc;
                    final int type;
                    final String bgColor;

                    // Summary example: detail "Ligue 1" and code "l1" give "Ligue 1\nl1"; without
                    // a detail it is just "l1". A code missing from the list uses the code as
                    // label, type 0 and no colour.
                    if (!TextUtils.isEmpty(jsonToDecode) && calendars != null && calendars.get(code)!=null) {
                        CalendarItem item = calendars.get(code);
                        label = item.getLabel();
                        String tmpDesc = "";
                        if(!TextUtils.isEmpty(item.getDetail())) {
                            tmpDesc += item.getDetail();
                        }
                        if(!TextUtils.isEmpty(tmpDesc)) {
                            tmpDesc+= "\n";
                        }
                        tmpDesc += code;
                        type = item.getType();
                        desc = tmpDesc;
                        bgColor = item.getBgColor();
                    } else {
                        label = code;
                        desc = "";
                        type = 0;
                        bgColor = null;
                    }
                    // The key is built by hand to match CalendarDataDownloader's
                    // buildPreferenceKey: prefix "calendar_data_" plus "_" + code + "_" + key.
                    // Changing either prefix or format breaks the date shown here.
                    long lastDl = CalendarUtils
                            .getSettingsPreferences(context, 0)
                            .getLong("calendar_data__" + code + "_" + FootConstants.lastDownloadKey, 0);
                    String lastDate = "";
                    // 0 is the getLong default and means no download was recorded, so no date line
                    // is added.
                    if(lastDl!=0) {
                        Date d = AppUtils.parseDate(lastDl);
                        if(d!=null) {
                            lastDate += "\n" + context.getString(R.string.item_dc_date_last_dl) + " : " + DateUtils.formatDateTime(context,
                                    d.getTime(),
                                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
                        }
                    }
                    // Type 2 gets a colour preference. A colour saved earlier by the user
                    // (non-zero) wins over the list's bgcolor.
                    if(type == 2)    {
                        ColorLongClickPreference  cPref = new ColorLongClickPreference(activity);
                        pref = cPref;
                        int newColor = CalendarUtils.parseColorString(bgColor);
                        int oldColor = CalendarDataParser.getDownloadedBgColor(settingsPreferences, code);
                        if(oldColor!=0) {
                            newColor = oldColor;
                        }
                        cPref.setColor(newColor);

                    } else {
                        LongClickCheckPreference cPref = new LongClickCheckPreference(context);
                        pref = cPref;
                    }

                    // The cast requires both preference classes to be CheckBoxPreference
                    // subclasses.
                    CheckBoxPreference cbPref = (CheckBoxPreference) pref;
                    cbPref.setTitle(label);
                    cbPref.setSummary(desc + lastDate);
                    cbPref.setChecked(calCodesCheck.contains(code));
                    cbPref.setKey(keyLabel);
                    cbPref.setPersistent(false);
                    // listener à la sélection de checkbox
                    cbPref.setOnPreferenceChangeListener((ppref, value) -> {
                        // Any non-Boolean value counts as unchecked.
                        Boolean checked = value instanceof Boolean  && (Boolean) value;
                        // ValueSet: Lecture des valeurs sélectionnées
                        Set<String> calCodes = new HashSet<>(getCheckedCodes(settingsWidPreferences));
                        if(Boolean.TRUE.equals(checked)) {
                            if(!calCodes.contains(code)){
                                calCodes.add(code);
                            }

                        } else {
                            calCodes.remove(code);
                        }
                        // ValueSet: sauvegarde des valeurs selectionnées
                        settingsWidPreferences.edit()
                                .putStringSet("DOWNLOADED_CAL_CODES_CHECKED", calCodes)
                                .apply();
                        // Clears the calendar state after the selection changes;
                        // removeDownloadedCalendar does the same.
                        CalendarUtils.clearCalendarState(activity);
                        return true;
                    });
                    // Both preference kinds open the same removal confirmation on long click; only
                    // the colour kind also saves colour changes.
                    if(cbPref instanceof LongClickCheckPreference) {
                        ((LongClickCheckPreference)cbPref).setLongClickListener(p -> {
                            confirmRemoveCalendar(activity, widgetId, downloadedCalScreen, cbPref, label, code);
                            return true;
                        });
                    } else if (cbPref instanceof ColorLongClickPreference) {
                        ((ColorLongClickPreference)cbPref).setLongClickListener(p -> {
                            confirmRemoveCalendar(activity, widgetId, downloadedCalScreen, cbPref, label, code);
                            return true;
                        });
                        ((ColorLongClickPreference)cbPref).setOnColorChangedListener((preference, newColor) -> {
                            CalendarDataParser.setDownloadedBgColor(settingsPreferences, code, newColor);
                            return true;
                        } );
                    }

                    listPrefs.add(cbPref);

                }

            }

        // Tri alphabetique
        Collections.sort(listPrefs, (o1, o2) -> {
            if (o1.getTitle() == null) {
                return (o2.getTitle() == null ? 0 : -1);
            }
            return (o2.getTitle() == null ? 1 : o1.getTitle().toString().toLowerCase().compareTo(o2.getTitle().toString().toLowerCase()));
        });
        for(Preference pref : listPrefs) {

            downloadedCalScreen.addPreference(pref);
        }
        // The category preference must exist in the screen's XML. A stored set holding only empty
        // codes still counts as non-empty here and gets the "existing calendars" title.
        Preference categoryPref = downloadedCalScreen.findPreference("pref_download_calendars_category_existing_cal");
        if(downloadedCodes.isEmpty()) {
            categoryPref.setTitle(R.string.pref_download_calendars_category_existing_no_cal);
        } else {
            categoryPref.setTitle(R.string.pref_download_calendars_category_existing_cal);
        }
    }


    public static  Set<String> getCheckedCodes(SharedPreferences wPref) {
        return wPref.getStringSet("DOWNLOADED_CAL_CODES_CHECKED", new HashSet<>());
    }


    /**
     * Removal happens only on the positive button; cancel does nothing.
     */
    private static void confirmRemoveCalendar(Activity activity, int widgetId, PreferenceScreen downloadedCalScreen, Preference cbPref, String label, String code) {
        Context context = activity.getApplicationContext();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.download_calendar_remove_cal_dialog_title)
                .setIcon(R.drawable.ic_file_download_black_24dp)
                .setMessage(context.getString(R.string.download_calendar_existing_item_remove_question, label))
                .setPositiveButton(R.string.download_calendar_existing_item_remove_bt_ok,
                        (dialog, which) -> removeDownloadedCalendar(activity, widgetId, downloadedCalScreen, cbPref, code))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // DO NOTHING
                })
                .show();
    }

    /**
     * Only the code set in store 0, the checked set in the widget's store and the screen entry
     * are changed. Both sets are copied before editing, as SharedPreferences requires.
     */
    private static void removeDownloadedCalendar(Activity activity, int widgetId, PreferenceScreen downloadedCalScreen, Preference pref, String code) {
        SharedPreferences settingsPreferences = CalendarUtils.getSettingsPreferences(activity, 0);
        SharedPreferences settingsWidPreferences = CalendarUtils.getSettingsPreferences(activity, widgetId);

        Set<String> downloadedCodes = new HashSet<>(settingsPreferences.getStringSet("DOWNLOADED_CAL_CODES", new HashSet<>()));
        Set<String> calCodes = new HashSet<>(settingsWidPreferences.getStringSet("DOWNLOADED_CAL_CODES_CHECKED", new HashSet<>()));
        // On enleve le calendrier de la liste
        downloadedCodes.remove(code);
        calCodes.remove(code);
        // On enregistre
        settingsPreferences.edit().putStringSet("DOWNLOADED_CAL_CODES", downloadedCodes).apply();
        settingsWidPreferences.edit().putStringSet("DOWNLOADED_CAL_CODES_CHECKED", calCodes).apply();
        // Done after both sets are written, so a later rebuild sees the removal.
        CalendarUtils.clearCalendarState(activity);
        if(pref!=null) {
            downloadedCalScreen.removePreference(pref);
        }
    }


    // Téléchargement de la liste des calendriers disponible
    public static void downloadCalendarList(CalendarSearchAdapter adapter, CalendarDownloadActivity activity, boolean showInfo) {
        CalendarDownloader downloader = new CalendarListDownloader();
        boolean networkAvailable = AppUtils.isNetworkAvailable(activity);
        downloader.setListener(new DownloadTask.DownloadListener() {
            @Override
            public void onFinished() {
                if(showInfo) {
                    activity.showStatus(activity.getString(R.string.download_calendar_download_started));
                }
            }
            @Override
            public void onSuccess(String code, String result) {
                populateSearchResults(activity, result, adapter);
                if(showInfo) {
                    activity.showStatus(activity.getString(R.string.download_calendar_download_completed));
                }
            }
            @Override
            public void onError(String code, ErrorEnum error) {
                activity.showError(error);
            }
        });
        // The network state is passed as startTask, so without network only the decision is made.
        if (downloader.downloadIfNeeded(activity, showInfo, showInfo, networkAvailable)) {
            if(!networkAvailable) {
                activity.showError(ErrorEnum.DOWNLOAD_FILE_NO_INTERNET);
            }
        }

        String calendarList = downloader.loadCachedContent(activity);
        populateSearchResults(activity, calendarList, adapter);
    }

    // Extrait la liste des calendriers disponibles depuis le fichier Json
    public static Map<String, CalendarItem> parseCalendarList(Context context, String jsonStr) {
                long time = new Date().getTime();
                Map<String, CalendarItem> calendars = new HashMap<>();
                try {
                    JSONObject obj = new JSONObject(jsonStr);
                    JSONArray list = obj.getJSONArray("list");
                    for(int i = 0; i<list.length(); i++) {
                        try {
                            JSONObject jsonCal = list.getJSONObject(i);
                            CalendarItem calendarItem = new CalendarItem(context, jsonCal);
                            calendars.put(calendarItem.getCode(), calendarItem);
                        } catch (JSONException e) {
                            Log.d("CALENDAR","Parse json list calendar", e);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("CALENDAR","Parse json list calendar", e);
                }
                Log.i("CALENDAR", "Parse json list calendar in "+(new Date().getTime() - time)+" ms");
                return calendars;
    }

    /**
     * Nothing happens unless withError is true. The flag then reaches downloadIfNeeded as
     * startTask, so every refresh from here can start a task.
     */
    public static void refreshDownloadedCalendars(Context context, boolean withError) {
        if(withError) {
            Set<String> downloadedCodes = CalendarUtils.getSettingsPreferences(context, 0)
                    .getStringSet("DOWNLOADED_CAL_CODES", new HashSet<>());
            for (String code : downloadedCodes) {
                refreshCalendar(context, code, withError);
            }
        }
    }

    /**
     * forceDownload and showTempMessage are false, so only a never-started calendar, an elapsed
     * 30-day interval or a missing last download after the retry minutes cause a download.
     */
    private static void refreshCalendar(Context context, String code, boolean withError) {
        CalendarDownloader downloader = new CalendarDataDownloader();
        downloader.setCalendarCode(code);
        downloader.downloadIfNeeded(context, false, false, withError);
    }


    /**
     * Returns false for an empty code and true otherwise. The code is added to store 0's
     * downloaded set and to the widget's checked set. Each set is copied first and written only
     * when the code was missing, so repeated calls change nothing.
     */
    public static boolean markDownloaded(Activity activity, String calendarCode, int widgetId) {
        if(TextUtils.isEmpty(calendarCode)) {
            return false;
        }
        Set<String> codes;

        SharedPreferences sharedPref = CalendarUtils.getSettingsPreferences(activity, 0);
        codes = new HashSet<>(sharedPref.getStringSet("DOWNLOADED_CAL_CODES", new HashSet<>()));
        if(!codes.contains(calendarCode)) {
            codes.add(calendarCode);
            sharedPref.edit().putStringSet("DOWNLOADED_CAL_CODES", codes).apply();
        }

        // sélection du calendrier dans le widget courant
        SharedPreferences wPref = CalendarUtils.getSettingsPreferences(activity, widgetId);

        codes = new HashSet<>(wPref.getStringSet("DOWNLOADED_CAL_CODES_CHECKED", new HashSet<>()));
        if(!codes.contains(calendarCode)) {
            codes.add(calendarCode);
            wPref.edit().putStringSet("DOWNLOADED_CAL_CODES_CHECKED", codes).apply();
        }
        return true;
    }
}
