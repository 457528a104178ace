package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's UMConfigure (analytics service, not served on Maven Central): the init and its
 * channel are written to the log instead of starting Umeng.
 */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init " + context.getPackageName() + ", channel " + channel + ", device type " + deviceType);
    }
}
