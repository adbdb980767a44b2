/*
 * Shares calendar colour themes through a web service. Export reads the chosen theme's colours,
 * increments a stored export counter and posts the colours as JSON; when the reply carries a "num"
 * code, that code is shown in a dialog with a copy button. Import asks for a numeric code, fetches
 * the matching JSON from the themes URL, writes each colour into that theme's display preferences
 * and recreates the activity. Errors end in showErrorDialog or a toast, and error dialogs and
 * successes are reported to analytics.
 */
package com.fendavel.justeuncalendrier.settings.bo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavel.common.AnalyticsTracker;
import com.fendavel.common.AppConstants;
import com.fendavel.common.AppUtils;
import com.fendavel.common.WebServiceTask;
import com.fendavel.justeuncalendrier.R;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.theme.ThemeColors;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeTransfer {

    private static void copyToClipboard(Activity activity, String numExport) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code serves as both the clip label and its text.
        ClipData clip = ClipData.newPlainText(numExport, numExport);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getString(R.string.export_number_copied)+" : "+numExport, Toast.LENGTH_LONG).show();
    }

    private static void showExportResult(final Activity activity, String result) {
        Resources resources = activity.getResources();
        try {
            // The reply must be JSON with a "num" field, and that field is read as a string.
            JSONObject jsonReponse = new JSONObject(result);

            if (!jsonReponse.has("num")) {
                showErrorDialog(activity, resources.getString(R.string.theme_export_error_read_json_no_num));
                return;
            }
            final String numExport = jsonReponse.getString("num");

            String message = resources.getString(R.string.theme_export_ok_1) + "\n\n";
            message += numExport + "\n\n";
            message += resources.getString(R.string.theme_export_ok_2) + "\n\n";
            message+=resources.getString(R.string.theme_export_ok_3)+" ";
            // The message is built as the first text, the code, the second text, then the third
            // text followed by the theme list address, with blank lines between the first three
            // parts.
            message += resources.getString(R.string.url_fendavel_liste_theme) + ".";

            final TextView etMessage = new TextView(activity);
            final SpannableString ss = new SpannableString(message);
            // Linkify turns the address into a clickable span, and LinkMovementMethod is what
            // makes taps on it open the link.
            Linkify.addLinks(ss, Linkify.WEB_URLS);
            etMessage.setText(ss);
            etMessage.setMovementMethod(LinkMovementMethod.getInstance());

            showExportDialog(activity, etMessage, numExport);
        } catch (Exception e) {
            // Any parse failure is tracked with the raw reply, and the reply is appended to the
            // error shown.
            AnalyticsTracker.getInstance().trackEvent("error export theme : retour", result);
            showErrorDialog(activity, resources.getString(R.string.theme_export_error_read_json) + " : " + result);
            return;
        }
    }

    private static void showErrorDialog(Activity activity, String message) {
        AlertDialog.Builder gdBuilder = new AlertDialog.Builder(activity);
        gdBuilder.setMessage(message);
        gdBuilder.create().show();
        // Each message shown here is also sent to analytics.
        AnalyticsTracker.getInstance().trackEvent("error import/export theme", message);
    }

    public static void promptImportTheme(final Activity activity, final int themeNumber) {
        final Resources resources = activity.getResources();
        // When offline, no input dialog opens; the error dialog is shown instead.
        if (!AppUtils.isNetworkAvailable(activity)) {
            showErrorDialog(activity, resources.getString(R.string.import_theme_error_no_internet));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.theme_import_title);
        final EditText input = new EditText(activity);

        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setRawInputType(Configuration.KEYBOARD_12KEY);

        builder.setView(input);

        builder.setPositiveButton(R.string.theme_import_bt_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The raw text goes on untrimmed; importThemeByCode trims it and checks it.
                String numTheme = input.getText().toString();
                importThemeByCode(activity, themeNumber, numTheme);
            }
        });
        // Cancel has no work of its own, because the AlertDialog button already dismisses the
        // dialog.
        builder.setNegativeButton(R.string.theme_import_bt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public static void exportTheme(final Activity activity, final int themeNumber) {
        final Resources resources = activity.getResources();
        if (!AppUtils.isNetworkAvailable(activity)) {
            showErrorDialog(activity, resources.getString(R.string.export_theme_error_no_internet));
            return;
        }
        // The colours come from the display preferences of the given theme number.
        ThemeColors theme = CalendarUtils.buildTheme(themeNumber, CalendarUtils.getDisplayPreferences(activity.getApplicationContext(), themeNumber));
        SharedPreferences sharedPref = CalendarUtils.getSettingsPreferences(activity, Context.MODE_PRIVATE);
        // The counter is saved before the request goes out, so a failed or aborted export still
        // counts: a stored 4 becomes 5, is saved and is sent as "n".
        Long nbExport = sharedPref.getLong("nb_export_theme", 0);
        nbExport++;
        sharedPref.edit().putLong("nb_export_theme", nbExport).apply();
        JSONObject jo = new JSONObject();
        try {
            jo.put("n", nbExport);
            JSONObject colors = new JSONObject();
            // putColorValue leaves out colours equal to 0, and import stores a missing key as
            // opaque white, so a 0 colour comes back as white after export and import.
            putColorValue(colors, "bgApp", theme.bgApp);
            putColorValue(colors, "bgDay", theme.bgDay);
            putColorValue(colors, "bgFerie", theme.bgFerie);
            putColorValue(colors, "bgHeader", theme.bgHeader);
            putColorValue(colors, "bgMonth", theme.bgMonth);
            putColorValue(colors, "bgToday", theme.bgToday);
            putColorValue(colors, "bgWeekend1", theme.bgWeekend1);
            putColorValue(colors, "bgWeekend2", theme.bgWeekend2);
            putColorValue(colors, "textDay", theme.textDay);
            putColorValue(colors, "textFerie", theme.textFerie);
            putColorValue(colors, "textHeader", theme.textHeader);
            putColorValue(colors, "textMonth", theme.textMonth);
            putColorValue(colors, "textToday", theme.textToday);
            putColorValue(colors, "textWeekend1", theme.textWeekend1);
            putColorValue(colors, "textWeekend2", theme.textWeekend2);
            jo.put("colors", colors);
        } catch (Exception e) {
            // Any JSON failure stops the export here, before anything is sent, but after the
            // counter has been saved.
            showErrorDialog(activity, resources.getString(R.string.theme_export_error_prepare_json));
            return;
        }
        Map<String, String> parameters = new HashMap<>();
        // The whole JSON object travels as one string in the "data" parameter.
        parameters.put("action", "cal_export_theme");
        parameters.put("data", jo.toString());

        new WebServiceTask(AppConstants.webServiceUrl, parameters, new WebServiceTask.Callback() {
            @Override
            public void onSuccess(String result) {
                // A null reply is dropped without any message.
                if (result!=null) showExportResult(activity, result);
            }

            @Override
            public void onFailure(final int code, final String error) {
                // The failure toast is posted through runOnUiThread and shows the status code and
                // the error text.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.theme_export_error_connection)+"(error " + code + ", " + error+")", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).execute();
    }

    private static void importThemeByCode(final Activity activity, final int theme, String code) {
        if (code != null) {
            // Trimming removes spaces around the code before validation and before the code goes
            // into the URL.
            code = code.trim();
        }
        // code is reassigned above, so this final copy is what the anonymous callback can capture.
        final String displayCode = code;

        // isNumeric accepts anything Double.parseDouble accepts, so "12" passes, and so do "1.5"
        // and "1e3", which go into the URL as typed.
        if (!isNumeric(code)) {
            Toast.makeText(activity, activity.getString(R.string.theme_import_saisie_incorrecte), Toast.LENGTH_LONG).show();
            return;
        }

        // No parameters are sent; the code itself is appended to the themes URL.
        Map<String, String> parameters = new HashMap<>();

        new WebServiceTask(AppConstants.themesUrl + code, parameters, new WebServiceTask.Callback() {
            @Override
            public void onSuccess(String result) {
                if (result!=null) applyThemeJson(activity, result, theme);
            }

            @Override
            public void onFailure(final int code, final String error) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // A 404 shows the not-found message with the code the user typed; any
                        // other failure shows the status and the error text.
                        if (code == 404) {
                            Toast.makeText(activity, activity.getString(R.string.theme_import_error_404)+"(" + displayCode + ")", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.theme_import_error_connection)+"(error " + code + ", " + error+")", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).execute();
    }

    private static void applyThemeJson(Activity activity, String result, int theme) {
        Resources resources = activity.getResources();
        try {
            JSONObject jsonReponse = new JSONObject(result);

            // The colours go to the display preferences of the target theme number, the same store
            // that exportTheme reads.
            SharedPreferences sharedPref = CalendarUtils.getDisplayPreferences(activity.getApplicationContext(), theme);
            // A reply without "colors" writes nothing and shows an error.
            if (!jsonReponse.has("colors")) {
                showErrorDialog(activity, resources.getString(R.string.import_theme_error_read_json_no_colors));
                return;
            }
            JSONObject colors = jsonReponse.getJSONObject("colors");
            // Each of the 15 theme colours is written whether present or not, because
            // applyColorSetting falls back to white; colours written before an exception stay
            // written.
            applyColorSetting(colors, "bgApp", PreferenceColorEnum.BG_APP, sharedPref);
            applyColorSetting(colors, "bgDay", PreferenceColorEnum.BG_DAY, sharedPref);
            applyColorSetting(colors, "bgFerie", PreferenceColorEnum.BG_FERIE, sharedPref);
            applyColorSetting(colors, "bgHeader", PreferenceColorEnum.BG_HEADER, sharedPref);
            applyColorSetting(colors, "bgMonth", PreferenceColorEnum.BG_MONTH, sharedPref);
            applyColorSetting(colors, "bgToday", PreferenceColorEnum.BG_TODAY, sharedPref);
            applyColorSetting(colors, "bgWeekend1", PreferenceColorEnum.BG_WEEKEND1, sharedPref);
            applyColorSetting(colors, "bgWeekend2", PreferenceColorEnum.BG_WEEKEND2, sharedPref);
            applyColorSetting(colors, "textDay", PreferenceColorEnum.TEXT_DAY, sharedPref);
            applyColorSetting(colors, "textFerie", PreferenceColorEnum.TEXT_FERIE, sharedPref);
            applyColorSetting(colors, "textHeader", PreferenceColorEnum.TEXT_HEADER, sharedPref);
            applyColorSetting(colors, "textMonth", PreferenceColorEnum.TEXT_MONTH, sharedPref);
            applyColorSetting(colors, "textToday", PreferenceColorEnum.TEXT_TODAY, sharedPref);
            applyColorSetting(colors, "textWeekend1", PreferenceColorEnum.TEXT_WEEKEND1, sharedPref);
            applyColorSetting(colors, "textWeekend2", PreferenceColorEnum.TEXT_WEEKEND2, sharedPref);

            // Recreate runs only after all fifteen writes have been issued, and the confirmation
            // toast follows it.
            recreateActivity(activity);

            Toast.makeText(activity, activity.getString(R.string.import_theme_done), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // The raw reply is both tracked and shown, so the payload that failed can be seen.
            AnalyticsTracker.getInstance().trackEvent("error import theme", result);
            showErrorDialog(activity, resources.getString(R.string.import_theme_error_read_json) + " : " + result);
            return;
        }
        // Reached only on success; both early returns skip it.
        AnalyticsTracker.getInstance().trackEvent("import theme", "ok");
    }

    private static void putColorValue(JSONObject colors, String key, int color) throws JSONException {
        // 0 is also fully transparent black, so that colour is never exported.
        if (color != 0) colors.put(key, AppUtils.toHexColor(color));
    }

    private static void showExportDialog(final Activity activity, final TextView etMessage, final String numExport) {
        AlertDialog.Builder gdBuilder = new AlertDialog.Builder(activity);
        // The message colours are fixed and do not follow the user's theme.
        etMessage.setBackgroundColor(0xffffffff);
        etMessage.setTextColor(0xff000000);
        etMessage.setPadding(10, 10, 10, 10);

        gdBuilder.setView(etMessage);

        // A null listener is given here so that the button exists; the real click handler is
        // attached once the dialog is shown.
        gdBuilder.setNeutralButton(R.string.export_bouton_copy_color, null);
        gdBuilder.setPositiveButton(R.string.export_bouton_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = gdBuilder.create();
        dialog.show();

        // getButton returns the button only after show(). A View listener set on it replaces the
        // dialog's own click handling, so the dialog stays open after copying.
        Button bCopy = dialog.getButton(Dialog.BUTTON_NEUTRAL);
        bCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(activity, numExport);
            }
        });
        // Tracked as a success as soon as the dialog appears.
        AnalyticsTracker.getInstance().trackEvent("export theme", "ok");
    }

    /**
     * Only NumberFormatException is caught, and parsing is the whole check: "007" and "3.0" both
     * return true.
     */
    public static boolean isNumeric(String str) {
        try {
            double d = Double.parseDouble(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private static void applyColorSetting(JSONObject colors, String colorName, PreferenceColorEnum prefKey, SharedPreferences sharedPref) throws JSONException {
        boolean initDefault = true;
        if (colors.has(colorName)) {
            // Color.parseColor reads forms such as "#RRGGBB" and "#AARRGGBB", so "#ff0000" is
            // stored as opaque red, 0xffff0000.
            String colorValue = colors.getString(colorName);
            if (!TextUtils.isEmpty(colorValue)) {
                try {
                    int color = Color.parseColor(colorValue);
                    sharedPref.edit().putInt(prefKey.getKey(), color).apply();
                    initDefault = false;
                } catch (Exception e) {
                }
            }
        }
        // A missing key, an empty value or unparseable text such as "red1" all store 0xffffffff,
        // opaque white, so every key is written on every import.
        if (initDefault) {
            sharedPref.edit().putInt(prefKey.getKey(), 0xffffffff).apply();
        }
    }

    private static void recreateActivity(Activity activity) {
        activity.recreate();
    }
}
