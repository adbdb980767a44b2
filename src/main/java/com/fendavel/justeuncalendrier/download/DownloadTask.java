/*
 * Downloads a zipped remote file in the background, decrypts it, checks it and saves it to the
 * app's private storage, recording a timestamp for each outcome in settings preferences.
 * Subclasses supply the URL and file-name templates (with __CODE__ replaced by the code given to
 * setup), the decryption key and IV, the preference prefix and an extra validation. setup must be
 * called before execute, since doInBackground uses the context at once. Results reach the caller
 * through the optional DownloadListener and toasts, and a successful per-code download reloads the
 * calendar data.
 */
package com.fendavel.justeuncalendrier.download;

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
import com.fendavel.common.crypto.AesDecrypter;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.error.CalendrierException;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;

import app.foot.FootConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipInputStream;

public abstract class DownloadTask extends AsyncTask<String, Integer, String> implements PrefixProvider {

    private Context context;
    /**
     * Set by the first failing step of doInBackground; every later step runs only while it is
     * still null, and onPostExecute reads it to decide whether to reload.
     */
    private ErrorEnum error = null;

    private boolean showToast;
    /**
     * Calendar code substituted for __CODE__; empty for the list download, which also keeps it out
     * of preference keys.
     */
    private String code;
    private DownloadListener listener;

    /**
     * Builds prefix_code_keyName, or prefix_keyName when there is no code. For example,
     * CalendarDataTask with code abc gives calendar_data__abc_ followed by the key name.
     */
    private String buildPrefKey(String keyName) {
        String key = getPrefix();
        if (!TextUtils.isEmpty(code)) {
            key += "_" + code;
        }
        key += "_" + keyName;
        return key;
    }

    public void setup(Context context, boolean showToast, String code) {
        this.context = context;
        this.showToast = showToast;
        this.code = code;
    }

    protected String getCode() {
        return code;
    }

    /**
     * A template that needs a code but has none throws, and doInBackground turns this into that
     * error instead of fetching the raw template.
     */
    public String getUrl() throws CalendrierException {
        String url = getUrlTemplate();
        if (!TextUtils.isEmpty(getCode())) {
            url = url.replace("__CODE__", code);
        }
        else if (url.contains("__CODE__")) {
            throw new CalendrierException(ErrorEnum.DOWNLOAD_NO_CODE_TO_DOWNLOAD);
        }
        return url;
    }
    /**
     * calendar___CODE__.txt with code abc gives calendar_abc.txt.
     */
    public String getFileName() {
        String fileName = getFileNameTemplate();
        if (!TextUtils.isEmpty(getCode())) {
            fileName = fileName.replace("__CODE__", code);
        }
        return fileName;
    }

    /**
     * Lines are joined without separators. A missing or unreadable file is logged and yields an
     * empty string.
     */
    public String readLocalFile() {
        StringBuffer strContent = new StringBuffer("");
        try (FileInputStream fIn = context.openFileInput(getFileName())) {
            InputStreamReader isr = new InputStreamReader(fIn);
            BufferedReader buffreader = new BufferedReader(isr);
            String readString = buffreader.readLine();
            while (readString != null) {
                strContent.append(readString);
                readString = buffreader.readLine();
            }
        } catch (Exception ssError) {
            Log.e("DOWNLOAD", "erreur lecture fichier data local", ssError);
        }
        return strContent.toString();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String s) {
        // A calendar file just saved shows at once: the year cache is dropped and the months redrawn
        if (error == null && !TextUtils.isEmpty(code)) {
            ((GlobalDataApplication) context.getApplicationContext()).getCalendarState(null).getDataLoader().reload();
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    protected abstract String getUrlTemplate();

    protected abstract String getFileNameTemplate();

    protected abstract String getDecryptKey();
    protected abstract String getDecryptIv();

    protected abstract ErrorEnum validate();

    // Downloads the zip, reads its entries, decrypts and saves the content locally
    @Override
    protected String doInBackground(String... strings) {
        // The start timestamp is stored before any network work, so an attempt is recorded even if
        // it later fails.
        long now = AppUtils.toTimestamp(null);
        SharedPreferences prefCalendar = CalendarUtils.getSettingsPreferences(context, 0);
        prefCalendar.edit().putLong(buildPrefKey(FootConstants.lastStartDownloadKey), now).apply();

        String fileContent = "";
        long startTime = new Date().getTime();
        try (ZipInputStream zin = new ZipInputStream(new URL(getUrl()).openStream())) {
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // All zip entries are appended to one buffer, so a zip with several entries yields
            // their concatenated text, which is then trimmed.
            while (zin.getNextEntry() != null) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = zin.read(buffer, 0, 1024)) >= 0) {
                    content.write(buffer, 0, len);
                }
            }
            fileContent = content.toString().trim();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            error = ErrorEnum.DOWNLOAD_FILE_MALFORMEDURLEXCEPTION;
            error.setException(e);
        } catch (CalendrierException e) {
            e.printStackTrace();
            error = e.getError();
            error.setException(e);
        } catch (Exception e) {
            e.printStackTrace();
            error = ErrorEnum.DOWNLOAD_FILE_EXCEPTION;
            error.setException(e);
        }
        long duration = 0;
        // Steps are chained on error: validate, then decrypt, then the empty check, then the save.
        // Each is skipped once an earlier step has failed.
        if (error == null) {
            error = validate();
        }
        if (error == null) {
            fileContent = decrypt(fileContent);
        }
        if (error == null && TextUtils.isEmpty(fileContent)) {
            error = ErrorEnum.DOWNLOAD_FILE_NO_DATA;
        }
        if (error == null) {
            AnalyticsTracker.getInstance().trackEvent("download", "file", getFileName());
            duration = new Date().getTime() - startTime;
            Log.d("DOWNLOAD", "File download " + getFileName() + " en " + duration + "ms, " + "size=" + fileContent.length());
            error = saveToFile(context, fileContent);
        } else {
            // fileContent can be null here after a failed decrypt, hence the null check.
            Log.d("DOWNLOAD", "File download " + getFileName() + " error (" + error.id + "), size=" + (fileContent != null ? fileContent.length() : 0));
        }

        Resources res = context.getResources();
        if (error == null) {
            prefCalendar.edit().putLong(buildPrefKey(FootConstants.lastDownloadKey), now).apply();
            // Toasts are posted to the main looper with a one-second delay because this method
            // runs on a worker thread.
            if (showToast) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {
                    Toast.makeText(context, res.getString(R.string.foot_file_download_done), Toast.LENGTH_LONG).show();
                }, 1000);
            }
        } else {
            prefCalendar.edit().putLong(buildPrefKey(FootConstants.lastFailDownloadKey), now).apply();
            if (showToast) {
                Handler handler = new Handler(Looper.getMainLooper());
                final ErrorEnum errorEnumFinal = error;
                handler.postDelayed(() -> {
                    String messageSuffix = "";
                    // Only the generic download exception adds the hint to check the connection.
                    if (ErrorEnum.DOWNLOAD_FILE_EXCEPTION.equals(errorEnumFinal)) {
                        messageSuffix = res.getString(R.string.foot_file_download_fail_verif_internet);
                    }
                    Toast.makeText(context, res.getString(R.string.foot_file_download_fail) + " (" + errorEnumFinal.id + ")." + messageSuffix, Toast.LENGTH_LONG).show();
                }, 1000);
            }
            // Listener callbacks are called from this background thread, not the main thread.
            if (listener != null) {
                listener.onError(code, error);
            }
        }
        if (error == null && listener != null) {
            listener.onSuccess(code, fileContent);
        }

        return fileContent;
    }

    /**
     * With no key or IV the data is returned unchanged. A decryption exception sets
     * DOWNLOAD_FILE_DECRYPT and returns null, and doInBackground then skips the later steps
     * because error is set.
     */
    protected String decrypt(String data) {
        if (TextUtils.isEmpty(getDecryptKey()) || TextUtils.isEmpty(getDecryptIv())) {
            return data;
        }
        try {
            return AesDecrypter.decrypt(getDecryptKey(), data);
        } catch (Exception e) {
            error = ErrorEnum.DOWNLOAD_FILE_DECRYPT;
            return null;
        }
    }


    /**
     * Empty data writes nothing and returns null, with no timestamp stored. Otherwise the file in
     * private storage is overwritten, and a save or fail-save timestamp is stored. The result is
     * returned, not assigned to the error field.
     */
    public ErrorEnum saveToFile(Context context, String data) {
        ErrorEnum error = null;
        if (!TextUtils.isEmpty(data)) {
            try (FileOutputStream fOut = context.openFileOutput(getFileName(), Context.MODE_PRIVATE)) {
                fOut.write(data.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                error = ErrorEnum.DOWNLOAD_FILE_SAVE_INTERNAL_STORAGE;
                error.setException(e);
            }
            SharedPreferences prefCalendar = CalendarUtils.getSettingsPreferences(context, 0);
            long now = AppUtils.toTimestamp(null);
            if (error == null) {
                Log.d("DOWNLOAD", "File " + getFileName() + "  saved, " + "size=" + data.length());
                prefCalendar.edit().putLong(buildPrefKey(FootConstants.lastSaveFileKey), now).apply();
            } else {
                Log.e("DOWNLOAD", "File " + getFileName() + " save error, size=" + data.length());
                prefCalendar.edit().putLong(buildPrefKey(FootConstants.lastFailSaveFileKey), now).apply();
            }
        }
        return error;
    }

    public interface DownloadListener {

        void onError(String code, ErrorEnum error);

        void onSuccess(String code, String json);

        void onFinished();
    }

}
