/*
 * Static helpers that build CalendarContract Intents and hand them to start, which launches them
 * from any Context and logs, rather than throwing, when no application handles them.
 */
package com.fendavel.justeuncalendrier.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.util.Log;

import com.fendavel.justeuncalendrier.objet.CalendrierEvenement;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Opens the calendar application on an event, or on a new event for a day.
 */
public class EventActions {

    /**
     * Creates an event on the given day moved by dayOffset days (month is 0-based).
     */
    public static void createEventOnDay(Context context, int dayOffset, int year, int month, int day) {
        // Calendar.add carries across month and year ends, e.g. year 2024, month 0, day 31 with
        // dayOffset 1 begins on 1 February 2024 at local midnight.
        Calendar begin = new GregorianCalendar(year, month, day);
        begin.add(Calendar.DAY_OF_MONTH, dayOffset);
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin.getTimeInMillis());
        start(context, intent);
    }

    /**
     * Only events read from the calendar provider ("event" reference, id held in eventId) can be
     * opened.
     */
    public static void openEvent(Context context, CalendrierEvenement event) {
        if (event == null || !"event".equals(event.getReference())) {
            return;
        }
        long eventId;
        try {
            // A non-numeric or null eventId makes parseLong throw NumberFormatException, and
            // nothing is opened.
            eventId = Long.parseLong(event.getEventId());
        } catch (NumberFormatException e) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
        // Begin and end extras are optional; each is added only when that date is set.
        if (event.getStartDate() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartDate().getTime());
        }
        if (event.getEndDate() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndDate().getTime());
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a Context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d("CAL", "No calendar application", e);
        }
    }
}
