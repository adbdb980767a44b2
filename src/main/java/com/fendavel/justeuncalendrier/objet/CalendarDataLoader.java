/*
 * Refreshes what a calendar shows after its settings change. The loader keeps the CalendarState it
 * was built with and reaches the pages through that state's PageNavigator. reload works in a fixed
 * order: it reapplies the holiday display from the settings preferences, then empties the shared
 * HolidayMoonCache, then asks the navigator to rebuild its adapters, so redrawn pages never read
 * stale cached days.
 */
package com.fendavel.justeuncalendrier.objet;

import android.content.Context;
import android.view.View;

import com.fendavel.justeuncalendrier.common.CalendarUtils;
import com.fendavel.justeuncalendrier.common.HolidayMoonCache;
import com.fendavel.justeuncalendrier.holidays.HolidayUtils;

/** Recharge les données affichées d'un calendrier après un changement de réglages. */
public class CalendarDataLoader {

    private final CalendarState calendarState;

    CalendarDataLoader(CalendarState calendarState) {
        this.calendarState = calendarState;
    }

    /**
     * Relit les plages de vacances des zones choisies, vide le cache des jours fériés et
     * calendriers téléchargés, puis redessine les pages affichées. Sans pages affichées, seul le
     * cache est vidé : l'écran relira tout à sa création.
     */
    public void reload() {
        PageNavigator navigator = calendarState.getPageNavigator();
        // The pager is used when both are set; the view only serves to reach a Context, and with
        // neither the holiday display is not reapplied.
        View view = navigator.pager != null ? navigator.pager : navigator.recyclerView;
        if (view != null) {
            Context context = view.getContext();
            HolidayUtils.applyHolidayDisplay(context.getResources(), CalendarUtils.getSettingsPreferences(context, 0),
                    CalendarUtils.getDefaultLocale(), calendarState);
        }
        // A null result means no cache exists yet, so there is nothing to empty.
        HolidayMoonCache holidayMoonCache = HolidayMoonCache.peekInstance();
        if (holidayMoonCache != null) {
            holidayMoonCache.clearCache();
        }
        navigator.refreshAdapters();
    }
}
