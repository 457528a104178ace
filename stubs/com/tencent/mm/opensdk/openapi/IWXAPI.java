package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for WeChat's open SDK API object (not served on Maven Central). Whether WeChat is
 * installed comes from the package manager; a request opens WeChat with the request's type and
 * transaction as extras. WeChat answers by starting the app's own wxapi.WXEntryActivity with the
 * request's type, its result code and text and, for a sign-in, the granted code as extras, which
 * handleIntent reads back.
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

    /** Hands WeChat's answer in the intent to the handler; false when the intent holds none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        BaseResp resp;
        switch (intent.getIntExtra("_wxapi_command_type", 0)) {
            case 1:
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra("_wxapi_sendauth_resp_code");
                resp = auth;
                break;
            case 2:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
        resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
        handler.onResp(resp);
        return true;
    }
}
