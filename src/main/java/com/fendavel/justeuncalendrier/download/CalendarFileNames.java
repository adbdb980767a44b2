/*
 * Local file names for the list and per-calendar downloads, with __CODE__ replaced by the calendar
 * code.
 */
package com.fendavel.justeuncalendrier.download;

public class CalendarFileNames {

    public static String listFileName = "calendar_list.txt";
    public static String dataFileName = "calendar___CODE__.txt";
}
