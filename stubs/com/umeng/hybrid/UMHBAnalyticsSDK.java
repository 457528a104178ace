package com.umeng.hybrid;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for Umeng's hybrid analytics bridge (not served on Maven Central): the events a page sends
 * as "umanalytics:" links are written to the log instead of being sent to Umeng.
 */
public class UMHBAnalyticsSDK {

    private static UMHBAnalyticsSDK instance;

    public static synchronized UMHBAnalyticsSDK getInstance(Context context) {
        if (instance == null) {
            instance = new UMHBAnalyticsSDK();
        }
        return instance;
    }

    public void execute(String url, View webView) {
        Uri uri = Uri.parse(url);
        Log.d("UMHBAnalyticsSDK", "event " + uri.getSchemeSpecificPart());
    }
}
