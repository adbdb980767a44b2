package com.fendavel.justeuncalendrier.error;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Utility class used to persist the latest exception to internal storage.
 */
public class ExceptionLogger {

    /**
     * Persists the given text into a private file in the application's internal storage.
     *
     * @param context the application context
     * @param filename the target filename
     * @param body the content to persist
     */
    private static void writeFile(Context context, String filename, String body) {
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
            // MODE_PRIVATE replaces any existing file, so only the most recent exception survives
            // on disk.
            outputStreamWriter.write(body);
        } catch (IOException e) {
            // A write failure is only logged; the caller is never told.
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Stores the stack trace and version information of the latest exception.
     *
     * @param context the application context
     * @param ex the exception to persist
     */
    public static void logException(Context context, Exception ex) {
        logExceptionWithNote(context, ex, null);
    }

    /**
     * Stores the stack trace and version information of the latest exception, preceded by an optional note.
     *
     * @param context the application context
     * @param ex the exception to persist
     * @param note optional human-readable note that will be included in the file
     */
    public static void logExceptionWithNote(Context context, Exception ex, String note) {
        try {
            // Save the last exception
            Calendar cal = Calendar.getInstance();
            // Fourteen digits, from year down to seconds, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateString = sdf.format(cal.getTime());
            // A null or empty note adds nothing; otherwise the note sits on its own line under the
            // timestamp.
            if (!TextUtils.isEmpty(note)) {
                dateString = dateString + "\n" + note;
            }

            // If this lookup throws, nothing is written and only the fallback log below runs.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            int versionNumber = pInfo.versionCode;
            String versionInfo = version + " (" + versionNumber + ")";

            StringWriter strWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(strWriter);
            ex.printStackTrace(printWriter);

            // File layout: timestamp, optional note, "versionName (versionCode)", then the full
            // stack trace.
            String content = dateString + "\n" + versionInfo + "\n" + strWriter.toString();

            String filename = "log_last_exception.txt";
            ExceptionLogger.writeFile(context, filename, content);
            Log.e("ERRCAL", "last exception", ex);

        } catch (Exception exception) {
            // Exceptions raised while building the report are logged here, not rethrown.
            Log.e("ERRCAL", "error saving last exception", exception);
        }
    }
}
