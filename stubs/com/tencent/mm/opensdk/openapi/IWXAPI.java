package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for WeChat's open SDK API object (not served on Maven Central). Whether WeChat is
 * installed comes from the package manager; a request opens WeChat with the request's type and
 * transaction as extras (WeChat's answer comes back through the app's own broadcast).
 */
public class IWXAPI {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Context context;
    private String appId;

    IWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendReq(BaseReq req) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT_PACKAGE);
        if (intent == null) {
            return false;
        }
        intent.putExtra("_wxapi_command_type", req.getType());
        intent.putExtra("_wxapi_basereq_transaction", req.transaction);
        intent.putExtra("_wxapi_appid", appId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
