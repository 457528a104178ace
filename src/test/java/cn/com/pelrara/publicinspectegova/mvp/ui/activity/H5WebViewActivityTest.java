/*
 * Drives H5WebViewActivity as its page would: open starts it on a fixed URL and takes the JsBridge
 * registered as jsInterface, and tests call bridge methods or hand the activity results,
 * broadcasts and wxapi answers, then read the page's answer as the javascript: URL last loaded.
 * Every test but virtualDeviceKeepsPageClosed installs system apps with Phone before open, since
 * without them the page is not loaded.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import cn.com.pelrara.publicinspect.lib.bean.CityBean;
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig;
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore;
import cn.com.pelrara.publicinspect.lib.util.StoragePaths;
import cn.com.pelrara.publicinspectegova.CityServerRule;
import cn.com.pelrara.publicinspectegova.Phone;
import cn.com.pelrara.publicinspectegova.wxapi.WXEntryActivity;
import cn.jpush.android.api.JPushInterface;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class H5WebViewActivityTest {
    /**
     * A class rule starts one server process for all tests here; only
     * updateInfoComesFromCityServer uses it.
     */
    @ClassRule
    public static final CityServerRule server = new CityServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<H5WebViewActivity> controller;
    private H5WebViewActivity activity;
    private H5WebViewActivity.JsBridge page;

    @Before
    public void setUp() {
        AppSysConfig.INSTANCE.setNeedChecking(true);
        // Camera is left out here and granted only in customCameraPhotosReachUpload.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open() {
        // Robolectric's WebView records a loaded URL rather than fetching it, so nothing has to
        // listen on port 1.
        Intent intent = new Intent(app, H5WebViewActivity.class).putExtra("url", "http://127.0.0.1:1/index.html").putExtra("isClearCache", true);
        controller = Robolectric.buildActivity(H5WebViewActivity.class, intent).setup();
        activity = controller.get();
        // The bridge is the object the activity registered under jsInterface, so calling its
        // methods does what a script call from the page would.
        page = (H5WebViewActivity.JsBridge) shadowOf(web()).getJavascriptInterface("jsInterface");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private android.webkit.WebView web() {
        return (android.webkit.WebView) controller.get().webView.getView();
    }

    /**
     * Polls up to 200 times 25 ms, about five seconds, idling the main looper, and returns the
     * last loaded URL once it starts with javascript: and the given text. Only the latest load is
     * seen, so passing part of the argument waits for one particular later call rather than
     * matching an earlier one.
     */
    private String awaitCall(String function) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(web()).getLastLoadedUrl();
            if (url.startsWith("javascript:" + function)) return url;
            Thread.sleep(25);
        }
        fail("no call of " + function + ", last " + shadowOf(web()).getLastLoadedUrl());
        return null;
    }

    @Test
    public void loadsUrlAndClearsCache() {
        Phone.installSystemApps();
        open();
        assertEquals("http://127.0.0.1:1/index.html", shadowOf(web()).getLastLoadedUrl());
        assertTrue(shadowOf(web()).wasClearCacheCalled());
    }

    @Test
    public void foreignLinkOpensInBrowserOwnLinkInPage() {
        Phone.installSystemApps();
        open();
        H5WebViewActivity.HybridWebViewClient client = activity.new HybridWebViewClient();
        // Both URLs return true: the outside address becomes an ACTION_VIEW intent and the page
        // stays put, while the address on the page's host loads into the WebView with no activity
        // started.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://example.com/news.html"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news.html", browser.getDataString());
        assertEquals("http://127.0.0.1:1/index.html", shadowOf(web()).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "http://127.0.0.1:1/report.html"));
        assertEquals("http://127.0.0.1:1/report.html", shadowOf(web()).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void virtualDeviceKeepsPageClosed() {
        open();
        // Without system apps the page URL is never loaded and a dialog is left showing.
        assertNull(shadowOf(web()).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Switches the GPS and network providers together, so both location sources are on or off as
     * one.
     */
    private LocationManager locationManager(boolean enabled) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        return manager;
    }

    /** The host's geocoding service, answering as a phone's would. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Returns one fixed address for any coordinates; the address expected in
         * locationFixReachesPage is built from its address line and feature name.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "中国青海省海东市平安区");
            address.setFeatureName("平安大道");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void locationFixReachesPage() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.5);
        fix.setLongitude(102.1);
        shadowOf(locationManager(true)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Phone.installSystemApps();
        open();
        // The first call starts the lookup and its return is not checked; the answer arrives
        // through callbackLocation, after which the same call returns the JSON directly.
        page.getLocationInfo();
        String expected = "{\"latitude\":36.5,\"longitude\":102.1,\"address\":\"青海省海东市平安区在平安大道附近\"}";
        assertEquals("javascript:callbackLocation(" + expected + ")", awaitCall("callbackLocation"));
        assertEquals(expected, page.getLocationInfo());
    }

    @Test
    public void failedFixReachesPageAsError() throws Exception {
        // Both providers are off and no last known location is set, so the page gets the error
        // object.
        locationManager(false);
        Phone.installSystemApps();
        open();
        page.getLocationInfo();
        assertEquals("javascript:callbackLocation({\"error\":\"定位失败\"})", awaitCall("callbackLocation"));
    }

    @Test
    public void pickedPhotoReachesUpload() {
        Phone.installSystemApps();
        open();
        Uri[] received = new Uri[1];
        activity.new HybridWebChromeClient().openFileChooser(uri -> received[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(233, picker.requestCode);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList("/sdcard/DCIM/a.jpg"));
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")), received[0]);
    }

    @Test
    public void customCameraPhotosReachUpload() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Phone.installSystemApps();
        open();
        // The bridge settings come first: with the custom camera on and images and video accepted,
        // the chooser shows a dialog whose option tagged 100 opens the camera screen.
        page.isUseCustomCamera(true);
        page.acceptType("image/*,video/*");
        Uri[] received = new Uri[1];
        activity.new HybridWebChromeClient().openFileChooser(uri -> received[0] = uri, "", "");
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(100).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(205, camera.requestCode);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList("/sdcard/DCIM/b.jpg"));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photos", photos).putExtra("cameraIds", new ArrayList<>(Collections.singletonList(1))));
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/b.jpg")), received[0]);
    }

    @Test
    public void faceResultReachesPage() throws Exception {
        Phone.installSystemApps();
        open();
        // faceLiveDetect starts a screen for a result; its face_image_base64 extra comes back to
        // the page wrapped in JSON under the same key.
        page.faceLiveDetect();
        ShadowActivity.IntentForResult face = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(500, face.requestCode);
        shadowOf(activity).receiveResult(face.intent, Activity.RESULT_OK, new Intent().putExtra("face_image_base64", "QUJD"));
        assertEquals("javascript:callbackFaceVerify({\"face_image_base64\":\"QUJD\"})", awaitCall("callbackFaceVerify"));
    }

    @Test
    public void shareInfoOpensSystemChooser() throws Exception {
        Phone.installSystemApps();
        open();
        // The shared text is expected to be the text field, a fixed separator and the url field,
        // in an intent wrapped by the system chooser.
        page.shareInfoToSystem("{\"text\":\"井盖破损\",\"url\":\"http://127.0.0.1/c/1\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("井盖破损，点击查看:http://127.0.0.1/c/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveUserInfoKeepsUser() {
        Phone.installSystemApps();
        open();
        // The bridge keeps the user both in the static AppSysConfig.userInfo and, as the raw JSON,
        // under USER_INFO in PreferenceStore.
        page.saveUserInfo("{\"userId\":7,\"username\":\"张三\"}");
        assertEquals(Integer.valueOf(7), AppSysConfig.userInfo.getUserId());
        assertEquals("张三", AppSysConfig.userInfo.getUsername());
        assertEquals("{\"userId\":7,\"username\":\"张三\"}", PreferenceStore.getString(app, "USER_INFO", ""));
    }

    @Test
    public void updateInfoComesFromCityServer() throws Exception {
        CityBean city = new CityBean();
        city.setServerUrl(server.url() + "city/haidong");
        AppSysConfig.INSTANCE.setCity(city);
        Phone.installSystemApps();
        open();
        page.getUpdateInfo("630200");
        String call = awaitCall("callbackCityUpdateInfo");
        // The success answer is the server's record for code 630200, checked by its short keys.
        assertTrue(call, call.contains("\"cc\":630200") && call.contains("\"av\":\"2.1.0\"") && call.contains("\"ap\":\"apk/haidong.zip\""));
        page.getUpdateInfo("1");
        // An unknown code gives the error object; the longer prefix keeps awaitCall from matching
        // the earlier successful answer.
        assertEquals("javascript:callbackCityUpdateInfo({\"error\":\"获取更新信息失败\"})", awaitCall("callbackCityUpdateInfo({\"error"));
        File apk = new File(StoragePaths.downloadDir(), "apk/haidong.apk");
        // mkdirs must create the directory for this to pass; once the file exists, the same
        // request is expected to show a dialog.
        assertTrue(apk.getParentFile().mkdirs() && apk.createNewFile());
        page.getUpdateInfo("630200");
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** WeChat's answer, as WeChat sends it to the app's wxapi entry. */
    private void weChatAnswers(int type, int code, String text) {
        // The extras carry the command type, error code and error text; setup runs the entry
        // activity, which passes the answer on to the page.
        Intent answer = new Intent(app, WXEntryActivity.class).putExtra("_wxapi_command_type", type)
                .putExtra("_wxapi_baseresp_errcode", code).putExtra("_wxapi_baseresp_errstr", text);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    @Test
    public void weChatShareAndCancelledSignInReachPage() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Phone.installSystemApps();
        open();
        // Type 2 is used for the share answers: code 0 gives only errorCode, and a non-zero code
        // adds the error text as errorMsg.
        weChatAnswers(2, 0, null);
        assertEquals("javascript:callbackShareNews({\"errorCode\":0})", awaitCall("callbackShareNews"));
        weChatAnswers(2, -2, "用户取消");
        assertEquals("javascript:callbackShareNews({\"errorCode\":-2,\"errorMsg\":\"用户取消\"})", awaitCall("callbackShareNews({\"errorCode\":-2"));
        // wxLogin returns an empty string at once; the sign-in outcome comes later through
        // callbackUserInfo.
        assertEquals("", page.wxLogin());
        // A type 1 answer with code -2 reaches the page as errorCode 2 with a fixed message, and
        // no toast with the asserted text is shown.
        weChatAnswers(1, -2, null);
        assertEquals("javascript:callbackUserInfo({\"errorCode\":2,\"errorMsg\":\"微信登录失败\"})", awaitCall("callbackUserInfo"));
        assertFalse(ShadowToast.showedToast("微信授权失败"));
    }

    private void push(String message) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
    }

    @Test
    public void pushMessageReachesOpenPageAtOnceElseOnItsNextLoad() throws Exception {
        // The first message is sent before the activity exists and is expected once the page
        // reports loadFinish; the second, sent while the page is open, arrives without another
        // loadFinish.
        push("{\"id\":1}");
        Phone.installSystemApps();
        open();
        page.loadFinish();
        assertEquals("javascript:jPushGetMessageCallback({\"id\":1})", awaitCall("jPushGetMessageCallback"));
        push("{\"id\":2}");
        assertEquals("javascript:jPushGetMessageCallback({\"id\":2})", awaitCall("jPushGetMessageCallback({\"id\":2"));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        Phone.installSystemApps();
        open();
        page.loadFinish();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back opens the two second window; after 2100 ms it has closed, so the second
        // back opens a new one and the third, inside it, finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
