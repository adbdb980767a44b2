/*
 * Supplies the prefix that DownloadTask puts at the start of each of its preference keys.
 */
package com.fendavel.justeuncalendrier.download;

public interface PrefixProvider {

    String getPrefix();
}
