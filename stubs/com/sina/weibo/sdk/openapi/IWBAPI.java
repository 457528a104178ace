package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Stand-in for Weibo's open SDK API (not served on Maven Central). Sign-in and sharing open the
 * Weibo app for a result: sign-in (request 32973) answers "access_token" and "uid"; a share answers
 * "_weibo_resp_errcode" (0 done, 1 cancelled, else failed). Results without those extras are not
 * Weibo's and are left alone.
 */
public class IWBAPI {

    public static final int REQUEST_AUTH = 32973;
    public static final int REQUEST_SHARE = 10001;
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private String appKey;
    private WbAuthListener authListener;

    public void registerApp(Context context, AuthInfo authInfo) {
        this.appKey = authInfo.getAppKey();
    }

    public void authorize(Activity activity, WbAuthListener listener) {
        // Without the Weibo app, this stub reports an error at once, while Weibo's SDK falls back
        // to sign-in in a web page.
        if (!open(activity, REQUEST_AUTH, null)) {
            listener.onError(new UiError(-1, "未安装新浪微博客户端", null));
            return;
        }
        authListener = listener;
    }

    public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
        WbAuthListener listener = authListener;
        if (requestCode != REQUEST_AUTH || listener == null) {
            return;
        }
        authListener = null;
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            listener.onComplete(new Oauth2AccessToken(token, data.getStringExtra("uid")));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "授权失败", null));
        }
    }

    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
        StringBuilder text = new StringBuilder();
        if (message.textObject != null) {
            text.append(message.textObject.text);
        }
        if (message.mediaObject != null) {
            text.append(' ').append(message.mediaObject.actionUrl);
        }
        // The clientOnly flag is ignored, and a missing Weibo app gets no callback, while Weibo's
        // SDK shares through a web page when clientOnly is false.
        open(activity, REQUEST_SHARE, text.toString().trim());
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || !data.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = data.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onComplete();
        } else if (code == 1) {
            callback.onCancel();
        } else {
            callback.onError(new UiError(code, data.getStringExtra("_weibo_resp_errstr"), null));
        }
    }

    private boolean open(Activity activity, int requestCode, String text) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
        if (intent == null) {
            return false;
        }
        intent.putExtra("appKey", appKey);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
