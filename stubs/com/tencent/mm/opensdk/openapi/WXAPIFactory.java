package com.tencent.mm.opensdk.openapi;

import android.content.Context;

/**
 * Stand-in for WeChat's WXAPIFactory (see IWXAPI).
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }
}
