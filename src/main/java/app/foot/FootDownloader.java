/*
 * Saves downloaded football data and decides when a new download should start. downloadIfDue reads
 * the last start time recorded by FootDownloadTask and calls startDownload when there was no
 * earlier attempt or enough minutes have passed. startDownload runs a FootDownloadTask on the
 * first configured address, and that task calls saveFile with the checked text. saveFile
 * overwrites the private file that FootDataLoader tries first, and records the time under a
 * success key or a failure key.
 */
package app.foot;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fendavel.common.AppUtils;
import com.fendavel.common.ErrorEnum;
import com.fendavel.justeuncalendrier.common.CalendarUtils;

import java.io.FileOutputStream;

public class FootDownloader {

    public static ErrorEnum saveFile(Context context, String fileContentString) {

        ErrorEnum error = null;

        // Null or empty content writes nothing, leaves the preferences unchanged, and returns
        // null, just as a successful save does.
        if(!TextUtils.isEmpty(fileContentString)) {

            try (FileOutputStream outputStream = context.openFileOutput(FootConstants.dataFileName, context.MODE_PRIVATE)) {
                // getBytes uses the platform default charset, the same one the task uses to decode
                // and the loader's reader uses to read back.
                outputStream.write(fileContentString.getBytes());

            } catch (Exception e) {
                e.printStackTrace();
                error = ErrorEnum.DOWNLOAD_FILE_SAVE_INTERNAL_STORAGE;
                error.setException(e);
            }

            // MÀJ prefs statut download
            SharedPreferences trackingAppPref = CalendarUtils.getSettingsPreferences(context, Context.MODE_PRIVATE);
            long timestampNow = AppUtils.toTimestamp(null);
            if (error == null) {
                Log.d("FOOT", "File saved, size=" + fileContentString.length());
                trackingAppPref.edit().putLong(FootConstants.lastSaveFileKey, timestampNow).apply();

            } else {
                Log.e("FOOT", "File save error, size=" + fileContentString.length());
                trackingAppPref.edit().putLong(FootConstants.lastFailSaveFileKey, timestampNow).apply();
            }

        }

        return error;
    }

    public static void startDownload(Context context, boolean showResultMessage) {
        String urlStr = FootConstants.downloadUrls[0];
        // execute is called on the task straight away, so each call starts a new background
        // download.
        new FootDownloadTask(context, urlStr, showResultMessage).execute();
    }

    /**
     * forceDownload shortens the waiting interval from 240 minutes to 1 minute and turns on the
     * result toast.
     */
    public static void downloadIfDue(Context context, boolean forceDownload) {

        long timestampNow = AppUtils.toTimestamp(null);
        long timestampLastAttempt = CalendarUtils.getSettingsPreferences(context, Context.MODE_PRIVATE).getLong(FootConstants.lastStartDownloadKey, 0L);

        Long differenceMinutesDepuisLastDownload = AppUtils.minutesBetween(timestampNow, timestampLastAttempt);

        // Zero is the default for the preference read above, which means no download has ever been
        // started.
        if(timestampLastAttempt == 0) {
            Log.d("FOOT", "Download demandé : nouveau download");
            FootDownloader.startDownload(context, forceDownload);

        } else {

            // For example, if the last start was 300 minutes ago, 300 > 240 and a silent download
            // begins; at 200 minutes nothing starts unless the download is forced, and a forced
            // one needs more than 1 minute.
            if (!forceDownload && differenceMinutesDepuisLastDownload > (1 * 60 * 4)) { // tous les 4h
                Log.d("FOOT", "Download demandé : plus de " + (1 * 60 * 4) + " minutes passées depuis " + timestampLastAttempt + " (forceDownload=" + forceDownload + ")");
                FootDownloader.startDownload(context, forceDownload);

            } else if (forceDownload && differenceMinutesDepuisLastDownload > 1) {
                Log.d("FOOT", "Download demandé : plus de " + 1 + " minutes passées depuis " + timestampLastAttempt + " (forceDownload=" + forceDownload + ")");
                FootDownloader.startDownload(context, forceDownload);

            } else {
                Log.d("FOOT", "Pas de Download demandé : moins de " + (1 * 60 * 4) + " minutes passées depuis " + timestampLastAttempt + " (forceDownload=" + forceDownload + ", differenceMinutesDepuisLastDownload=" + differenceMinutesDepuisLastDownload + ")");
            }
        }
    }

}
