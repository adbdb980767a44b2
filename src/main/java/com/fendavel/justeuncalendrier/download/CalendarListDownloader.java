/*
 * Sets the timing for downloading the list of available calendars. It uses prefix "calendar_list",
 * which has no trailing underscore, so keys read "calendar_list_<key>". It uses the same 30-day
 * interval and 1-minute retry as calendar data.
 */
package com.fendavel.justeuncalendrier.download;

public class CalendarListDownloader extends CalendarDownloader {
    @Override
    protected Class<? extends DownloadTask> getTaskClass() {
        return CalendarListTask.class;
    }

    @Override
    public String getPrefix() {
        return "calendar_list";
    }

    @Override
    protected long getMinIntervalMinutes() {
        return 30*24*60;
    }

    @Override
    protected long getMinRetryMinutes() {
        return 1;
    }
}
