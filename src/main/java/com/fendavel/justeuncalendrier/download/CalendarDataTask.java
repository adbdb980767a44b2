/*
 * Download settings for one calendar, whose code replaces __CODE__ in both the zip URL and the
 * local file name. It uses the default AesDecrypter key and IV and the calendar_data_ preference
 * prefix. validate always returns null, so no extra check runs after the download.
 */
package com.fendavel.justeuncalendrier.download;

import com.fendavel.common.AppConstants;
import com.fendavel.common.ErrorEnum;
import com.fendavel.common.crypto.AesDecrypter;

public class CalendarDataTask extends DownloadTask {

    @Override
    protected String getUrlTemplate() {
        return AppConstants.downloadUrl + "cal/__CODE__.zip";
    }

    @Override
    protected String getFileNameTemplate() {
        return CalendarFileNames.dataFileName;
    }

    @Override
    protected String getDecryptKey() {
        return AesDecrypter.defaultKey;
    }

    @Override
    protected String getDecryptIv() {
        return AesDecrypter.defaultIv;
    }

    @Override
    public String getPrefix() {
        return "calendar_data_";
    }

    @Override
    protected ErrorEnum validate() {
        return null;
    }
}
