/*
 * Keeps one CalendarState per calendar id for the life of the application process, creating each
 * one on first request.
 */
package com.fendavel.justeuncalendrier.objet;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class GlobalDataApplication extends Application {

    Map<Integer, CalendarState> calendarStates = new HashMap<>();

    public CalendarState getCalendarState(Integer calendarId) {
        // Later calls with the same id get the same instance back.
        if (calendarStates.get(calendarId)==null) {
            calendarStates.put(calendarId, new CalendarState());
        }
        return calendarStates.get(calendarId);
    }
}
