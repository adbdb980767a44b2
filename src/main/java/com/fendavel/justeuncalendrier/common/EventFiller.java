/*
 * Turns holiday periods from a string-array resource into EventRange entries in the
 * CalendarState's dayEntries map, keyed by month. Each call picks a column one past the highest
 * already in use and gives every period of the zone that column and the given color.
 */
package com.fendavel.justeuncalendrier.common;

import android.content.res.Resources;

import com.fendavel.justeuncalendrier.objet.CalendarState;
import com.fendavel.justeuncalendrier.objet.EventRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/** Remplit les plages de jours (vacances scolaires) affichées en bandes verticales. */
public class EventFiller {

    /**
     * Ajoute les périodes d'une zone (tableau de "jj/mm/aaaa;jj/mm/aaaa", comme le lit
     * HolidayMoonCache.parseZone) dans CalendarState.getDayEntries(), sous la clé de chaque mois
     * touché (aaaa * 100 + mois de 1 à 12), avec des dates aaaammjj (mois de 1 à 12).
     * Toute la zone prend une même colonne, la suivante des zones déjà ajoutées.
     */
    public static void addVacationPeriods(Resources res, int arrayId, CalendarState calendarState, int color) {
        Map<Integer, List<EventRange>> dayEntries = calendarState.getDayEntries();
        // Stays 0 when the map is empty; with ranges already in columns 0 and 1, the new zone gets
        // column 2.
        int column = 0;
        for (List<EventRange> ranges : dayEntries.values()) {
            for (EventRange range : ranges) {
                column = Math.max(column, range.getColumn() + 1);
            }
        }
        for (String period : res.getStringArray(arrayId)) {
            // Each entry must hold two dates separated by ';'; with a single date, dates[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] dates = period.split(";");
            int start = toDate(dates[0]);
            int end = toDate(dates[1]);
            EventRange range = new EventRange(start, end, column, color);
            // un mois par clé, du mois de début au mois de fin
            Calendar cal = new GregorianCalendar(start / 10000, start / 100 % 100 - 1, 1);
            // Trace: 20/12/2023 to 05/01/2024 gives start 20231220 and end 20240105; the range
            // goes under 202312, the calendar moves to January so the key becomes 202401, then
            // 202402 exceeds 202401 and the loop ends. Both months' lists hold the same EventRange
            // instance.
            for (int cleMois = start / 100; cleMois <= end / 100; cal.add(Calendar.MONTH, 1),
                    cleMois = cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1) {
                List<EventRange> ranges = dayEntries.get(cleMois);
                if (ranges == null) {
                    ranges = new ArrayList<>();
                    dayEntries.put(cleMois, ranges);
                }
                ranges.add(range);
            }
        }
    }

    /** "jj/mm/aaaa" en aaaammjj */
    private static int toDate(String date) {
        // e.g. " 05/01/2024 " is trimmed and gives 2024 * 10000 + 1 * 100 + 5 = 20240105.
        String[] parts = date.trim().split("/");
        return Integer.parseInt(parts[2]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[0]);
    }
}
