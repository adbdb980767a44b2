/*
 * Holds one calendar entry of the downloadable list: its code, label, detail, country codes,
 * numeric type and background colour. Entries are built either directly for placeholder rows or
 * from one JSON object of the list file.
 */
package com.fendavel.justeuncalendrier.download;

import android.content.Context;

import com.fendavel.justeuncalendrier.error.ExceptionLogger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarItem {
    private String code;

    private String label;
    private String detail;
    private List<String> countries;
    /**
     * The type stays 0 when the JSON has no "type"; the preferences screen treats 2 as a calendar
     * with a colour.
     */
    private int type = 0;
    private String bgColor;

    public CalendarItem(String code, String label, String desc) {
        this.code = code;
        this.label = label;
        this.detail = desc;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getLabel() {
        return label;
    }

    public List<String> getCountries() {
        return countries;
    }

    public int getType() {
        return type;
    }

    /**
     * Only a missing or non-string "code" escapes as an exception, so the caller drops the whole
     * entry. A failure on "libelle" is logged and leaves label null. A failure on "detail" is
     * ignored. "liste_pays" is split on ';', so "FR;BE" gives [FR, BE], in a fixed-size list.
     */
    public CalendarItem(Context context, JSONObject jsonCal) throws JSONException {
            code = (String)jsonCal.get("code");
            try {
                label = (String)jsonCal.get("libelle");
            } catch(Exception e) {
                ExceptionLogger.logExceptionWithNote(context, e, "json calendar libelle for "+code);
            }
            try {
                if(jsonCal.has("detail")) {
                    detail = (String)jsonCal.get("detail");
                }
            } catch (Exception e) {
            }
            if(jsonCal.has("liste_pays")) {
                String strCountries = (String)jsonCal.get("liste_pays");
                if (strCountries != null) {
                    countries = Arrays.asList(strCountries.split(";"));
                }
            }
            if(jsonCal.has("type")) {
                type = jsonCal.getInt("type");
            }
            if(jsonCal.has("bgcolor")) {
                bgColor = jsonCal.getString("bgcolor");
            }
    }
}
