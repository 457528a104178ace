package com.sina.weibo.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for Weibo's WBAPIFactory (see IWBAPI).
 */
public class WBAPIFactory {

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI();
    }
}
