/*
 * Holds the shared logic for deciding when a download is due. A subclass supplies the task class,
 * the key prefix and two minute thresholds. downloadIfNeeded compares the current time with the
 * last-start and last-download timestamps stored in store 0 under keys from buildPreferenceKey. If
 * a download is due, it creates the task by reflection and runs it. Otherwise it reports an empty
 * success to the listener. setCalendarCode and setListener must be called before downloadIfNeeded
 * or loadCachedContent, because both read those fields when they build keys or set up the task.
 */
package com.fendavel.justeuncalendrier.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.foot.FootConstants;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.error.ExceptionLogger;

public abstract class CalendarDownloader implements PrefixProvider {

    /**
     * Used by startDownload, and by downloadIfNeeded when no download is due; null means nobody is
     * notified.
     */
    private DownloadTask.DownloadListener listener;
    /**
     * The calendar code is optional: when it is empty, keys carry only the prefix, as for the
     * calendar list.
     */
    private String calendarCode;

    /**
     * Must name a class with a public no-argument constructor, because both startDownload and
     * loadCachedContent call newInstance() on it.
     */
    protected abstract Class<? extends DownloadTask> getTaskClass();

    private void startDownload(Context context) {

        try {
            // Any failure here, from reflection to setup or execute, is caught below and only
            // logged, so the listener then gets neither onFinished nor an error.
            DownloadTask task = getTaskClass().newInstance();
            task.setup(context, false, this.calendarCode);
            task.setListener(listener);
            task.execute();
            // onFinished is called once execute() has returned without throwing;
            // downloadCalendarList uses it to show the "download started" status.
            if(listener != null) {
                listener.onFinished();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(context, e);
        }
    }


    /**
     * With prefix "calendar_data_" and code "fr", key "k" becomes "calendar_data__fr_k"; with
     * prefix "calendar_list" and no code it becomes "calendar_list_k".
     */
    protected String buildPreferenceKey(String key) {
        String prefixWithCode =  getPrefix();
        if(!TextUtils.isEmpty(calendarCode)) {
            prefixWithCode+= "_"+ calendarCode;
        }
        return prefixWithCode+"_"+key;
    }

    /**
     * Returns whether a download was due, whether or not one is started. The branches are tested
     * in order and the first match wins. A download is due when: a start was never recorded; the
     * download isn't forced and more than the interval has passed; no download was ever recorded
     * and more than the retry minutes have passed; it is forced and more than the retry minutes
     * have passed; or showTempMessage is set. With startTask false, only the decision is made and
     * the listener is not called.
     */
    public boolean downloadIfNeeded(Context context, boolean forceDownload, boolean showTempMessage,
                                    boolean startTask) {

        long lastDownload = 0;
        long lastStart = 0;
        long todayTimeStamp = AppUtils.toTimestamp(null);
        long differenceMinutesDepuisLastStart;
        long differenceMinutesDepuisLastDownload;

        SharedPreferences sharedPref = CalendarUtils.getSettingsPreferences(context, 0);
        lastStart = sharedPref.getLong(buildPreferenceKey(FootConstants.lastStartDownloadKey),0);
        lastDownload = sharedPref.getLong(buildPreferenceKey(FootConstants.lastDownloadKey),0);
        differenceMinutesDepuisLastStart = AppUtils.minutesBetween(todayTimeStamp, lastStart);
        differenceMinutesDepuisLastDownload = AppUtils.minutesBetween(todayTimeStamp, lastDownload);

        boolean demandDownload = false;
        // A stored 0 is the default from getLong, so a calendar that was never started is always
        // due.
        if(lastStart == 0) {
            Log.d("DOWNLOAD", "Download demandé ("+calendarCode+") : nouveau download");
            demandDownload = true;
        } else if(!forceDownload && differenceMinutesDepuisLastStart> getMinIntervalMinutes()) {
            Log.d("DOWNLOAD", "Download demandé ("+calendarCode+") : plus de " + getMinIntervalMinutes() + " minutes passées depuis " +lastStart+" (forceDownload="+forceDownload+")");

            demandDownload = true;
        }
        else if (lastDownload == 0 && differenceMinutesDepuisLastStart> getMinRetryMinutes()){
            Log.d("DOWNLOAD", "Download demandé ("+calendarCode+") : dernier dl réussi plus de " + getMinRetryMinutes() + " minutes passées depuis " +lastDownload+" (forceDownload="+forceDownload+")");
            demandDownload = true;

        }
        else if (forceDownload && differenceMinutesDepuisLastStart>getMinRetryMinutes()) {
            Log.d("DOWNLOAD", "Download demandé ("+calendarCode+") : plus de " + getMinRetryMinutes() + " minutes passées depuis " +lastStart+" (forceDownload="+forceDownload+")");
            demandDownload = true;

        }
        else if(showTempMessage) {
            Log.d("DOWNLOAD", "Download demandé ("+calendarCode+") sans vérification délai minimum");
            demandDownload = true;
        } else {
            Log.d("DOWNLOAD", "Pas de Download demandé ("+calendarCode+") : moins de " + getMinIntervalMinutes() + " minutes passées depuis " +lastStart+" (forceDownload="+forceDownload+", differenceMinutesDepuisLastDownload="+differenceMinutesDepuisLastStart+")");

        }
        if(startTask) {
            if(demandDownload) {
                startDownload(context);
            } else if(listener != null) {
                // An empty result tells the listener nothing new was fetched;
                // populateSearchResults ignores empty strings, so cached content loaded elsewhere
                // stays as it is.
                listener.onSuccess(calendarCode, "");
            }
        }
        return demandDownload;
    }

    public void setCalendarCode(String code) {
        calendarCode = code;
    }

    public void setListener(DownloadTask.DownloadListener listener) {
        this.listener = listener;
    }

    /*
        Renvoi le contenu du dernier fichier calendrier téléchargé
     */
    public String loadCachedContent(Context context) {
        try {
            DownloadTask task = getTaskClass().newInstance();
            task.setup(context, false, this.calendarCode);
            return  task.readLocalFile();

        } catch (Exception e) {
            ExceptionLogger.logException(context, e);
        }
        return "";
    }


    protected abstract long getMinIntervalMinutes();

    protected abstract long getMinRetryMinutes();
}
