/*
 * Turns cached downloaded calendar JSON into calendar entries for one year.
 * loadDownloadedCalendars goes through the codes the user checked, reads each calendar's cached
 * JSON and hands it to parseCalendarJson. When a SparseArray is given, parseCalendarJson fills it
 * with LabeledOption values keyed by date. Otherwise, for colour calendars (type 2), it registers
 * one PersoType in the CalendarState's custom filters and puts an InformationPerso event on each
 * of its days. A per-year list of codes in the CalendarState makes a second parse of the same
 * calendar for the same year a no-op, and a colour the user picked, stored per code, wins over the
 * JSON bgcolor.
 */
package com.fendavel.justeuncalendrier.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.error.ExceptionLogger;
import com.fendavel.justeuncalendrier.evenementperso.InformationPerso;
import com.fendavel.justeuncalendrier.evenementperso.InformationPersoRegistry;
import com.fendavel.justeuncalendrier.evenementperso.PersoType;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.LabeledOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDataParser {

    /**
     * Checked codes come from the preferences chosen by toShowIfChecked, while colours are read
     * from preferences 0. Empty codes are skipped, and each code runs in its own try, so a failing
     * calendar is logged and the rest still load.
     */
    public static void loadDownloadedCalendars(Context context, SparseArray<LabeledOption> sparse,
                                               CalendarState calendarState, int year, int toShowIfChecked) {

        SharedPreferences prefChecked = CalendarUtils.getSettingsPreferences(context, toShowIfChecked);
        SharedPreferences prefCalendar = CalendarUtils.getSettingsPreferences(context, 0);
        Set<String> choices = prefChecked.getStringSet("DOWNLOADED_CAL_CODES_CHECKED", new HashSet<>());
        for (String code : choices) {
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            try {
                CalendarDownloader downloader = new CalendarDataDownloader();
                downloader.setCalendarCode(code);
                String json = downloader.loadCachedContent(context);
                CalendarDataParser.parseCalendarJson(context, prefCalendar,
                        sparse, calendarState, year, code, json);
            } catch (Exception e) {
                ExceptionLogger.logException(context, e);
            }

        }

    }

    /**
     * Expects an object with a "cal" object (optional int type, optional bgcolor string) and a
     * "dates" array of entries with mmjj, optional mmjj_end, yyyy and yyyy_end. Empty JSON returns
     * at once. A missing cal or dates is logged by the outer catch, while a bad single entry is
     * logged by the inner catch, which skips only that entry.
     */
    public static void parseCalendarJson(Context context, SharedPreferences prefCalendar, SparseArray<LabeledOption> sparse, CalendarState calendarState, int yearToFilter, String code, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        long now = new Date().getTime();
        try {
            // Marks this code as parsed for yearToFilter before any parsing. If the code is
            // already in that year's list the method returns, so reloading a year adds no
            // duplicate entries.
            if (calendarState != null) {
                if (calendarState.getLabelsByMonth() == null) {
                    calendarState.setLabelsByMonth(new HashMap());
                }
                List<String> labels = calendarState.getLabelsByMonth().get(yearToFilter);
                if (labels == null) {
                    labels = new ArrayList<>();
                    calendarState.getLabelsByMonth().put(yearToFilter, labels);
                } else if (labels.contains(code)) {
                    return;
                }
                labels.add(code);
            }
            JSONObject mainObject = new JSONObject(json);
            JSONObject calObject = mainObject.getJSONObject("cal");
            int type = 0;
            if (calObject.has("type")) {
                type = calObject.getInt("type");
            }
            String defaultColor = null;
            if (calObject.has("bgcolor")) {
                defaultColor = calObject.getString("bgcolor");
            }
            JSONArray datesInput = mainObject.getJSONArray("dates");
            PersoType persoType = null;
            for (int i = 0; i < datesInput.length(); i++) {
                try {
                    JSONObject dateInput = datesInput.getJSONObject(i);
                    int mmjj = dateInput.getInt("mmjj");
                    int mmjj_end = 0;
                    if (dateInput.has("mmjj_end")) {
                        mmjj_end = dateInput.getInt("mmjj_end");
                    }
                    // Entries without yyyy recur every year and take yearToFilter as their year.
                    // Entries with yyyy are kept only when yearToFilter equals the start year or
                    // yyyy_end.
                    int startYear = yearToFilter;
                    int endYear = 0;
                    if (dateInput.has("yyyy")) {
                        startYear = dateInput.getInt("yyyy");
                        if (dateInput.has("yyyy_end")) {
                            endYear = dateInput.getInt("yyyy_end");
                        }
                        if (yearToFilter != startYear && yearToFilter != endYear) {
                            continue;
                        }
                    }
                    boolean isSimpleDate = true;
                    if (sparse != null) {
                        // Key as yyyyMMdd with a zero-based month; a colour calendar's label
                        // leaves a holiday already on that day in place
                        int key = startYear * 10000 + (mmjj - 100);
                        // For year 2024 and mmjj 1225 the key is 2024*10000 + 1125 = 20241125.
                        if (type != 2 || sparse.get(key) == null) {
                            sparse.append(key, new LabeledOption(dateInput, type));
                        }
                    } else if (type == 2) {
                        // one type for all the calendar's dates, so that they share one band
                        if (persoType == null) {
                            // The new id is one below the smallest existing key, which is at most
                            // 0, so downloaded calendars get negative ids that never clash with
                            // existing ones. A saved non-zero colour for this code overrides the
                            // JSON bgcolor.
                            persoType = new PersoType(findMinKey(calendarState.getCustomFilters()) - 1);
                            int checkedColor = getDownloadedBgColor(prefCalendar, code);
                            if (checkedColor != 0) {
                                persoType.setColor(checkedColor);
                            } else {
                                persoType.setColor(defaultColor);
                            }
                            persoType.setModel(false);
                            persoType.setCalendarCode(code);
                            calendarState.getCustomFilters().put(persoType.getTypeId(), persoType);
                        }
                        int newIdType = persoType.getTypeId();

                        // A range is expanded only when both end fields are set and the end comes
                        // after the start; otherwise isSimpleDate stays true and the entry is
                        // handled as a single day below.
                        if (endYear != 0 && mmjj_end != 0 && startYear * 10000 + mmjj < endYear * 10000 + mmjj_end) {
                            int dateKey = startYear * 10000 + mmjj;
                            int endKey = endYear * 10000 + mmjj_end;
                            GregorianCalendar calendar = new GregorianCalendar(startYear, mmjj / 100 - 1, mmjj % 100);
                            int counter = 0;
                            // Walks the range day by day, at most 365 days
                            while (dateKey < endKey && counter < 365) {
                                int yearDate = calendar.get(Calendar.YEAR);
                                // Only days in yearToFilter update dateKey and get an event, and
                                // the end day is included. For 20231230 to 20240102 filtered on
                                // 2024, the first two days are skipped and events go on 20240101
                                // and 20240102. Days past the filtered year no longer advance
                                // dateKey, so the counter is what ends the loop.
                                if (yearDate == yearToFilter) {
                                    dateKey = (yearDate * 10000) + (100 * (calendar.get(Calendar.MONTH) + 1)) + calendar.get(Calendar.DAY_OF_MONTH);
                                    InformationPerso infoPerso = new InformationPerso(newIdType);
                                    infoPerso.setTypeId(newIdType);
                                    InformationPersoRegistry.putEvent(calendarState, dateKey, infoPerso);
                                }
                                calendar.add(GregorianCalendar.DATE, 1);
                                counter++;
                            }
                            isSimpleDate = false;
                        }
                        // Single-day events are added only in the filtered year, keyed yyyyMMdd
                        // with the one-based month taken straight from mmjj.
                        if (isSimpleDate && startYear == yearToFilter) {
                            InformationPerso infoPerso = new InformationPerso(newIdType);
                            infoPerso.setTypeId(newIdType);
                            InformationPersoRegistry.putEvent(calendarState, startYear * 10000 + mmjj, infoPerso);
                        }
                    }
                } catch (JSONException e) {
                    ExceptionLogger.logExceptionWithNote(context, e, "Parse json list dates calendar " + code);
                }
            }
        } catch (JSONException e) {
            ExceptionLogger.logExceptionWithNote(context, e, "Parse json list dates calendar " + code);
        }
        // Logs how long the parse took for this code and year, including runs that stopped on a
        // JSON error.
        Log.i("CALENDAR", "Parse json list dates calendar " + code + " calendar, year " + yearToFilter + " in " + (new Date().getTime() - now) + " ms");
    }

    /**
     * Returns the smallest key, but never more than 0 because min starts at 0. Keys {3, -1, -4}
     * give -4, and a null or empty map gives 0, so the first downloaded type gets id -1.
     */
    private static int findMinKey(Map<Integer, PersoType> typeById) {
        if (typeById == null) {
            return 0;
        }
        int min = 0;
        for (Integer key : typeById.keySet()) {
            if (key < min) {
                min = key;
            }
        }
        return min;
    }

    /**
     * A value of 0 means no colour was chosen for this code, and parseCalendarJson then falls back
     * to the JSON bgcolor. setDownloadedBgColor writes the same key with apply().
     */
    public static int getDownloadedBgColor(SharedPreferences prefCalendar, String calendarCode) {
        return prefCalendar.getInt("downloaded_calendar_bgcolor_" + calendarCode, 0);
    }

    public static void setDownloadedBgColor(SharedPreferences prefCalendar, String calendarCode, int bgcolor) {
        prefCalendar.edit().putInt("downloaded_calendar_bgcolor_" + calendarCode, bgcolor).apply();
    }

}
