/*
 * Static helpers for dates, resources, colors and connectivity. Dates travel as long numbers whose
 * decimal digits read yyyyMMddHHmm and are converted with SimpleDateFormat. toDate parses them in
 * UTC, while parseDate, toTimestamp and minutesBetween use the device's default time zone. Day
 * keys are ints built as year*10000 + month*100 + day.
 */
package com.fendavel.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;

import app.foot.FootConstants;

import com.fendavel.justeuncalendrier.settings.bo.ThemeConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppUtils {

	public static boolean isDebug() {
		return false;
	}

	public static int getDefaultTheme() {

		// isDebug always returns false, so callers get the theme constant.
		if (isDebug()) {
			return FootConstants.retryLimit;
		}
		return ThemeConstants.defaultThemeNumber;
	}



    /**
     * Parses the digits in UTC and returns null when parsing fails.
     */
    public static Date toDate(long timestamp) {
        try {
            // format of the date
            SimpleDateFormat jdf = new SimpleDateFormat("yyyyMMddHHmm");
            jdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return jdf.parse(timestamp + "");
        } catch (java.text.ParseException e) {
            return null;
        }
    }


    /**
     * The key is lowercased before lookup, and the result is 0 when no drawable has that name.
     */
    public static int getDrawableId(Context context, String key) {
        return context.getResources().getIdentifier(key.toLowerCase(), "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String key) {
        int id = getDrawableId(context, key);
        if (id != 0) {
            try {
                // From Lollipop on, the theme-aware getDrawable overload is used; an id of 0 or
                // any failure while loading yields null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return context.getResources().getDrawable(id, context.getTheme());
                } else {
                    return context.getResources().getDrawable(id);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    public static String toHexColor(int color) {
        // Formats as eight uppercase hex digits with alpha first, so -1 gives #FFFFFFFF and
        // 0xFF00FF00 gives #FF00FF00.
        return String.format("#%08X", 0xFFFFFFFF & color);
    }

    /**
     * Check Internet Connection
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network that is still connecting also counts as available; with no active network the
        // result is false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static String getStringResource(Context context, String key) {
        Resources resource = context.getResources();
        // An unknown key gives id 0, which makes getString throw NotFoundException, and that case
        // returns an empty string.
        int id = resource.getIdentifier(key, "string", context.getPackageName());
        try {
            return resource.getString(id);
        } catch (Resources.NotFoundException rnfe) {
            return "";
        }
    }

    public static String formatDate(Context context, Date dateDebut) {
        return DateUtils.formatDateTime(context, dateDebut.getTime(),
                DateUtils.FORMAT_SHOW_DATE);
    }

    public static String formatTime(Context context, Date dateDebut) {
        return DateUtils.formatDateTime(context, dateDebut.getTime(),
                DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * Joins date and time with a space. A time that formats exactly as "00:00" is dropped, so
     * whether midnight is hidden depends on the locale's time format. With showDate false, the
     * result starts with the space.
     */
    public static String formatDateAndTime(Context context, Date dateDebut, boolean showDate, boolean showTime) {
        String dateString = "";
        if (showDate) {
            dateString += formatDate(context, dateDebut);
        }
        if (showTime) {
            String timeString = formatTime(context, dateDebut);
            if (!"00:00".equals(timeString)) {
                dateString += " " + timeString;
            }
        }
        return dateString;
    }

    public static String formatTimestamp(Context context, long timestamp) {
        // The timestamp must parse, because a null from toDate makes getTime throw a
        // NullPointerException.
        Date date = toDate(timestamp);
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    public static Date parseDate(long timestamp) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyyMMddHHmm").parse(timestamp + "");
        } catch (java.text.ParseException e) {
            return null;
        }
        return date;
    }

    public static long toTimestamp(Date date) {

        // Null means the current moment.
        if (date == null) {
            date = new Date();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return Long.valueOf(sdf.format(date));
    }

    public static Integer toDateInt(Calendar cal) {
        Integer dd = 0;
        try {
            // Calendar.MONTH is zero-based, so January contributes 0 here, unlike encodeDate,
            // which uses the month as passed. Any exception yields 0.
            int dateint = cal.get(Calendar.YEAR) * 10000;
            dateint += cal.get(Calendar.MONTH) * 100;
            dateint += cal.get(Calendar.DATE);
            dd = dateint;
        } catch (Exception e) {
            dd = 0;
        }
        return dd;
    }

    public static long minutesBetween(long timestampFrom, long timestampTo) {
        // format of the date
        SimpleDateFormat jdf = new SimpleDateFormat("yyyyMMddHHmm");

        Date dateFrom = null;
        Date dateTo = null;
        try {
            dateFrom = jdf.parse(timestampFrom + "");
            dateTo = jdf.parse(timestampTo + "");
        } catch (java.text.ParseException e) {
            return 0;
        }
        // Argument order does not matter because the difference is absolute. Partial minutes are
        // truncated, and a parse failure returns 0.
        long diff = Math.abs(dateTo.getTime() - dateFrom.getTime());

        return TimeUnit.MILLISECONDS.toMinutes(diff);
    }


    public static int encodeDate(int year, int month, int day) {
        return (year * 10000 + month * 100 + day);
    }


}
