/*
 * Downloads the zipped football data in the background, checks it, and passes it to
 * FootDownloader.saveFile, which writes the private data file. The start time is stored before any
 * network work, so downloadIfDue measures its interval from attempts, not from successes; the
 * outcome is then stored under either the success key or the failure key. All archive entries are
 * joined into one text, trimmed, and accepted only if it starts with START and ends with END. When
 * showMessage is set, a toast with the result or the error id appears on the main thread after one
 * second.
 */
package app.foot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.AppUtils;
import com.fendavel.common.ErrorEnum;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipInputStream;

/**
 * The returned string is the text that was read, which stays empty if the connection or the read
 * threw.
 */
public class FootDownloadTask extends AsyncTask<String, Integer, String> {

    private final String url;
    private final Context context;
    /**
     * This flag only controls whether the success or failure toast is shown.
     */
    private final boolean showMessage;

    public FootDownloadTask(Context context, String url, boolean showMessage) {
        this.url = url;
        this.context = context;
        this.showMessage = showMessage;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {
        long timestampRequest = AppUtils.toTimestamp(null);

        SharedPreferences trackingAppPref = CalendarUtils.getSettingsPreferences(this.context, Context.MODE_PRIVATE);
        // The start time is saved before downloading, so a failed or unfinished attempt still
        // counts toward downloadIfDue's interval.
        trackingAppPref.edit().putLong(FootConstants.lastStartDownloadKey, timestampRequest).apply();

        Long startTime = new Date().getTime();

        ErrorEnum error = null;
        String contents = "";
        ZipInputStream zin = null;
        try {
            URL url = new URL(this.url);

            zin = new ZipInputStream(url.openStream());

            // Bytes are gathered first and decoded once, so a character split between two reads
            // stays whole.
            ByteArrayOutputStream responseOutput = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;

            // The inner loop reads the current entry until read returns -1 at its end, then
            // getNextEntry moves on, so every entry's bytes are appended in archive order.
            while(zin.getNextEntry() != null){
                while((len = zin.read(buffer, 0, 1024)) >= 0) {
                    responseOutput.write(buffer, 0, len);
                }
            }

            // The bytes are decoded with the platform default charset; trim removes a trailing
            // newline so it can't break the END check.
            contents = responseOutput.toString().trim();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = ErrorEnum.DOWNLOAD_FILE_MALFORMEDURLEXCEPTION;
            error.setException(e);
        } catch (Exception e) {
            e.printStackTrace();
            error = ErrorEnum.DOWNLOAD_FILE_EXCEPTION;
            error.setException(e);
        } finally {
            // Closing the zip stream also closes the connection's stream under it.
            if (zin != null) {
                try { zin.close(); } catch (Exception e) {}
            }
        }

        // These checks run only if nothing threw, so the error reported is the first one found.
        if(error == null && !contents.startsWith("START")) {
            error = ErrorEnum.DOWNLOAD_FILE_INCORRECT_VALIDATION;
            String logExtrait = contents.length() > 20 ? contents.substring(0, 19) : contents;
            Log.d("FOOT", "début fichier (" + contents.length() + "o) = " + logExtrait);

        }

        if(error == null && !contents.endsWith("END")) {
            error = ErrorEnum.DOWNLOAD_FILE_INCORRECT_VALIDATION_END;
            String logExtrait = contents.length() > 20 ? contents.substring(contents.length()-20, contents.length()) : contents;
            Log.d("FOOT", "fin fichier (" + contents.length() + "o) = " + logExtrait);

        }

        if(error == null) {

            AnalyticsTracker.getInstance().trackEvent("download","file");
            Log.d("FOOT", "File download en " + (new Date().getTime() - startTime) + "ms, size=" + contents.length());

            // A save failure replaces the null error, so the failure key and the failure toast
            // below also cover saving.
            ErrorEnum errorEnumSave = FootDownloader.saveFile(this.context, contents);

            if(errorEnumSave != null) {
                error = errorEnumSave;
            }

        } else {
            Log.d("FOOT", "File download error (" + error.id + "), size=" + contents.length());
        }

        final Resources resources = this.context.getResources();

        if(error == null) {
            trackingAppPref.edit().putLong(FootConstants.lastDownloadKey, timestampRequest).apply();

            if (this.showMessage) {
                // doInBackground runs off the main thread, so the toast is posted through a
                // Handler on the main looper with a 1000 ms delay.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FootDownloadTask.this.context, resources.getString(R.string.foot_file_download_done), Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }

        } else {
            trackingAppPref.edit().putLong(FootConstants.lastFailDownloadKey, timestampRequest).apply();

            if (this.showMessage) {
                final ErrorEnum errorCopy = error;
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String endText = "";
                        // Only the general download exception appends the
                        // foot_file_download_fail_verif_internet text; URL, validation and save
                        // errors show just the error id.
                        if (ErrorEnum.DOWNLOAD_FILE_EXCEPTION.equals(errorCopy)) {
                            endText = resources.getString(R.string.foot_file_download_fail_verif_internet);
                        }
                        Toast.makeText(FootDownloadTask.this.context, resources.getString(R.string.foot_file_download_fail) + " (" + errorCopy.id + ")." + endText, Toast.LENGTH_LONG).show();
                    }
                }, 1000);
            }

        }

        return contents;
    }

    @Override
    protected void onPostExecute(String result) {
        boolean isLoaded = !TextUtils.isEmpty(result); // si result = contenu => ok (et donc result.length() > 0)
    }

}
