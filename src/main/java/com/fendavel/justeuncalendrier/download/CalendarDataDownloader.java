/*
 * Sets the timing for downloading one calendar's data. Routine downloads come at least 30*24*60 =
 * 43200 minutes (30 days) apart, retries after 1 minute, and the keys are prefixed
 * "calendar_data_".
 */
package com.fendavel.justeuncalendrier.download;

public class CalendarDataDownloader extends  CalendarDownloader {

    @Override
    protected Class<? extends DownloadTask> getTaskClass() {
        return CalendarDataTask.class;
    }

    @Override
    public String getPrefix() {
        return "calendar_data_";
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
