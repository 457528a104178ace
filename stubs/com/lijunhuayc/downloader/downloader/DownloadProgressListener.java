package com.lijunhuayc.downloader.downloader;

/**
 * Stand-in for the downloader's listener (see WolfDownloader). All calls come on the main thread.
 */
public interface DownloadProgressListener {

    /** Stopped; the parts are deleted. */
    void onStopDownload();

    /** Paused; the parts are kept for a later resume. */
    void onPauseDownload();

    /** Failed. */
    void onDownloadFailed();

    /** Progress: bytes downloaded, percent done, speed in KB/s. */
    void updateDownloadProgress(int downloadedBytes, float percent, float speed);

    /** Completed, with the saved file's path. */
    void onDownloadSuccess(String savedPath);

    /** The file's total size in bytes. */
    void onDownloadTotalSize(int totalSize);
}
