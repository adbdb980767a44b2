/*
 * Shared settings for the football data feature: how many retries to allow, where the data is
 * stored locally and where it is downloaded from, the preference keys for download and save
 * timestamps, and a read-only table of groups per country.
 */
package app.foot;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootConstants {

    public static int retryLimit = 50;

    public static String dataFileName = "data_foot.txt";

    public static String lastInfoShownAtStartKey = "LAST_INFO_SHOWN_AT_START";

    public static String[] downloadUrls = new String[]{"https://foot-data.example/dl/foot8f5g64htaaad.zip"};

    /**
     * The downloader and download task write timestamps under these keys; downloadIfDue compares
     * the current time against the value stored under lastStartDownloadKey.
     */
    public static String lastStartDownloadKey = "LAST_START_DOWNLOAD_YYYYMMDDHHMM";
    public static String lastDownloadKey = "LAST_DOWNLOAD_YYYYMMDDHHMM";
    public static String lastSaveFileKey = "LAST_SAVE_FILE_YYYYMMDDHHMM";
    public static String lastFailDownloadKey = "LAST_FAIL_DOWNLOAD_YYYYMMDDHHMM";
    public static String lastFailSaveFileKey = "LAST_FAIL_SAVE_FILE_YYYYMMDDHHMM";

    public final static Map<String, List<String>> groupsByCountry;
    static {
        Map<String, List<String>> aMap = new HashMap<String, List<String>>();

        aMap.put("FR", Arrays.asList(new String[]{"1", "2"}));

        // The map is wrapped read-only after it is filled, so a put on it throws; its single entry
        // maps FR to the list "1", "2".
        groupsByCountry = Collections.unmodifiableMap(aMap);
    }

}
