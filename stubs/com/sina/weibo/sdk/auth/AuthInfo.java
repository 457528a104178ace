package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for Weibo's app registration data (see IWBAPI).
 */
public class AuthInfo {

    final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
