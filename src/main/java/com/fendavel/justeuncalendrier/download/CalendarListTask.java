/*
 * Download settings for the single calendar list file. Its URL has no __CODE__ placeholder, so it
 * works without a code. It uses the default AesDecrypter key and IV, and validate always returns
 * null, so no extra check runs after the download.
 */
package com.fendavel.justeuncalendrier.download;

import com.fendavel.common.AppConstants;
import com.fendavel.common.ErrorEnum;
import com.fendavel.common.crypto.AesDecrypter;

public class CalendarListTask extends DownloadTask {


    @Override
    protected String getUrlTemplate() {
        return AppConstants.downloadUrl + "calendar_list.zip";
    }

    @Override
    protected String getFileNameTemplate() {
        return CalendarFileNames.listFileName;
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
        return "calendar_list";
    }

    @Override
    protected ErrorEnum validate() {
        return null;
    }

}
