/*
 * Sets up app-wide services once at process start. These are logging, thread helpers, the
 * AppComponent that getAppComponent hands out, page routes, push, and the WeChat API kept in the
 * static wxApi field. Settings are read from the manifest meta-data through metaData.
 */
package cn.com.pelrara.publicinspect.lib;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import cn.com.pelrara.library.util.ThreadUtils;
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.ChooseCityActivity;
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.H5WebViewActivity;
import cn.com.pelrara.publicinspectegova.mvp.ui.activity.SelfTestingActivity;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.jess.arms.base.App;
import com.jess.arms.di.component.AppComponent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import timber.log.Timber;

/**
 * 应用入口：初始化日志、线程工具、AppComponent、页面路由与推送、微信等第三方服务
 */
public class PublicApp extends Application implements App {

    /**
     * 微信接口，AppID取自meta-data "WX_APP_ID"
     */
    public static IWXAPI wxApi;

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Plants the debug tree only when none is planted yet, so log lines are not printed twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        ThreadUtils.init(this);
        // 未选择城市前，请求发往应用自己的服务器
        String baseUrl = metaData("selfServerUrl");
        // A missing or empty selfServerUrl falls back to the one-argument AppComponent
        // constructor.
        appComponent = baseUrl == null || baseUrl.isEmpty()
                ? new AppComponent(this) : new AppComponent(this, baseUrl, new Gson());
        ARouter.init(this);
        // These route names let other code open the web page, city choice and self-test screens
        // without referring to their classes.
        ARouter.getInstance().register("/app/h5", H5WebViewActivity.class);
        ARouter.getInstance().register("/app/choosecity", ChooseCityActivity.class);
        ARouter.getInstance().register("/app/selftest", SelfTestingActivity.class);
        JPushInterface.init(this);
        String wxAppId = metaData("WX_APP_ID");
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
    }

    private String metaData(String key) {
        try {
            // Returns null when the app has no meta-data or the key is absent. It also returns
            // null when the value is not a string, because Bundle.getString gives null for other
            // types.
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public AppComponent getAppComponent() {
        return appComponent;
    }
}
