/*
 * Builds one month column in code: a themed TextView header followed by a CalendarDayView for the
 * given year and 0-based month. The theme id comes from the settings preferences of appId and its
 * colors from that theme's display preferences, so the application and each widget can show
 * different themes. The header width is read from the application's CalendarState once, at
 * construction, so a new column width needs a new panel, which MonthAdapter builds on every bind.
 */
package com.fendavel.justeuncalendrier.calendarview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendavel.common.AppUtils;
import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.GlobalDataApplication;
import com.fendavel.justeuncalendrier.theme.ThemeColors;

/**
 * Une colonne mois : l'entête (nom du mois, aux couleurs "mois" du thème) puis les jours
 * (CalendarDayView), sur la largeur de colonne calculée par CalendarUtils.applyCalendarLayout.
 */
public class MonthPanel extends LinearLayout {

    /** appId : 0 pour l'application, sinon l'identifiant du widget (préférences et thème lus) */
    public MonthPanel(int appId, Context context, int year, int month) {
        super(context);
        setOrientation(VERTICAL);

        CalendarState calendarState = ((GlobalDataApplication) context.getApplicationContext()).getCalendarState(null);
        int themeId = CalendarUtils.getSettingsPreferences(context, appId).getInt("pref_theme_id", AppUtils.getDefaultTheme());
        ThemeColors theme = CalendarUtils.buildTheme(themeId, CalendarUtils.getDisplayPreferences(context, themeId));

        TextView header = new TextView(context);
        header.setText(CalendarUtils.getMonthName(context.getResources(), month));
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.setTextColor(theme.textMonth);
        header.setBackgroundColor(theme.bgMonth);
        // 4 dp converted to pixels, e.g. 8 px above and below the month name at density 2.0.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        header.setPadding(0, padding, 0, padding);
        addView(header, new LayoutParams(calendarState.getColumnWidth(), LayoutParams.WRAP_CONTENT));

        addView(new CalendarDayView(context, year, month, true, true));
    }
}
