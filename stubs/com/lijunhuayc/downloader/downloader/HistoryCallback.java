package com.lijunhuayc.downloader.downloader;

/**
 * Stand-in for the downloader's history callback (see WolfDownloader): before a resumed download goes
 * on, told the bytes already downloaded and the total size.
 */
public interface HistoryCallback {

    void onReadHistory(int downloadedBytes, int totalSize);
}
