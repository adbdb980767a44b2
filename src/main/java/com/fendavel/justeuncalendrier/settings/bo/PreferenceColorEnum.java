/*
 * Pairs each colour preference key with its default ARGB colour, first for the calendar theme and
 * then for the widget. The widget entries reuse the theme keys with darker, partly transparent
 * defaults, so a key alone does not tell the two apart.
 */
package com.fendavel.justeuncalendrier.settings.bo;

public enum PreferenceColorEnum {
    // clés à utiliser pour sauver les préférences de couleur
    // Theme
    BG_TODAY("color_bg_today", 0xff5ce25c),
    BG_DAY("color_bg_day", 0xffffffff),
    BG_FERIE("color_bg_ferie", 0xffff7f7f),
    BG_WEEKEND1("color_bg_weekend1", 0xffdfdfff),
    BG_WEEKEND2("color_bg_weekend2", 0xff75b0ff),
    BG_MONTH("color_bg_month", 0xfffafafa),
    BG_HEADER("color_bg_header", 0xffdddddd),
    TEXT_TODAY("color_text_today", 0xffffffff),
    TEXT_DAY("color_text_day", 0xff848484),
    TEXT_FERIE("color_text_ferie", 0xffffffff),
    TEXT_WEEKEND1("color_text_weekend1", 0xff000000),
    TEXT_WEEKEND2("color_text_weekend2", 0xffffffff),
    TEXT_MONTH("color_text_month", 0xff000000),
    TEXT_HEADER("color_text_header", 0xff000000),

    BG_APP("color_bg_app", 0xffffffff),
    /**
     * Same key as BG_MONTH; the 0x55 alpha byte makes this default partly transparent.
     */
    BG_MONTH_WIDGET("color_bg_month", 0x55000000),
    BG_HEADER_WIDGET("color_bg_header", 0x55000000),
    TEXT_MONTH_WIDGET("color_text_month", 0xffeeeeee),
    TEXT_HEADER_WIDGET("color_text_header", 0xffeeeeee),
    BG_APP_WIDGET("color_bg_app", 0x55000000);


    private String key;
    private int defaultColor;

    PreferenceColorEnum(String key, int defaultColor) {
        this.key = key;
        this.defaultColor = defaultColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public PreferenceColorEnum getFromKey(String key) {
        // Scans in declaration order and returns the first match, so "color_bg_month" gives
        // BG_MONTH and never BG_MONTH_WIDGET; an unknown key gives null.
        for (PreferenceColorEnum pce : values()) {
            if (pce.getKey().equals(key))
                return pce;
        }
        return null;
    }

    public String getKey() {
        return key;
    }
}
