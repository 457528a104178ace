package com.lijunhuayc.downloader.downloader;

import android.app.Activity;

import java.io.File;

/**
 * Stand-in for the downloader's configuration (see WolfDownloader): thread count, URL, target folder,
 * listener, then the activity, which gives the downloader.
 */
public class DownloaderConfig {

    int threads = 1;
    String url;
    File folder;
    DownloadProgressListener listener;

    public DownloaderConfig setThreadNum(int threads) {
        this.threads = Math.max(1, threads);
        return this;
    }

    public DownloaderConfig setDownloadUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloaderConfig setSaveDir(File folder) {
        this.folder = folder;
        return this;
    }

    public DownloaderConfig setDownloadListener(DownloadProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public WolfDownloader buildWolf(Activity activity) {
        return new WolfDownloader(this, activity);
    }
}
