package com.lijunhuayc.downloader.b;

import android.app.Activity;

import java.io.File;

/**
 * Stand-in for the downloader's builder (decompiled name kept; see g): thread count, URL, target
 * folder, listener, then the activity, which gives the downloader.
 */
public class c {

    int threads = 1;
    String url;
    File folder;
    a listener;

    public c a(int threads) {
        this.threads = Math.max(1, threads);
        return this;
    }

    public c a(String url) {
        this.url = url;
        return this;
    }

    public c a(File folder) {
        this.folder = folder;
        return this;
    }

    public c a(a listener) {
        this.listener = listener;
        return this;
    }

    public g a(Activity activity) {
        return new g(this, activity);
    }
}
