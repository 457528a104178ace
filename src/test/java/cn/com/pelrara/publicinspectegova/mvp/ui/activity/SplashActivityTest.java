/*
 * Drives SplashActivity and ChooseCityActivity through privacy consent, a cached city with and
 * without a newer apk, the first-run guide and picking a city. A CityServerRule shared by the
 * class serves the configuration, and setUp points the package's meta-data at it and grants
 * storage. Tests seed and read app state through the shared PreferenceStore. Since Robolectric
 * only records activity starts, they inspect the recorded intents or build the next activity from
 * one. The splash timer and server replies arrive asynchronously, so waitFor and waitForDialog
 * poll while idling the main looper.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import cn.com.pelrara.publicinspect.lib.PresenterHolder;
import cn.com.pelrara.publicinspect.lib.bean.CityBean;
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore;
import cn.com.pelrara.publicinspect.lib.util.StoragePaths;
import cn.com.pelrara.publicinspectegova.CityServerRule;
import cn.com.pelrara.publicinspectegova.R;
import cn.com.pelrara.publicinspectegova.mvp.presenter.SplashPresenter;
import com.google.gson.Gson;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * A class rule starts the server once for every test here, not once per test.
     */
    @ClassRule
    public static final CityServerRule server = new CityServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.preferenceHelper;

    /** The configuration and share servers are the one started here; storage is granted. */
    @Before
    public void setUp() {
        // Puts the storage root under Robolectric's external storage directory, which is where the
        // download test looks for apk/haidong.apk.
        StoragePaths.rootDir = Environment.getExternalStorageDirectory() + "/PublicInspect";
        // Writes into the application metaData of the package Robolectric has installed, so code
        // reading this app's manifest meta-data finds these values.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("selfServerUrl", server.url());
        meta.putString("shareServerUrl", server.url() + "share/");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void privacyRightButtonLeadsOnAndLeftQuits() {
        // Two separate activities are needed because the left button finishes its own activity.
        SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashActivity accepted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyButton(declined, R.id.left_btn).performClick();
        assertTrue(declined.isFinishing());
        privacyButton(accepted, R.id.right_btn).performClick();
        // get() is given true as its default, so reading false proves the value was stored as
        // false and was not simply missing.
        assertFalse(prefs.get(app, "IS_SHOW_PRIVACY_AGREEMENT", true));
        // on to the bundled default city
        assertFalse(prefs.get(app, "hasChooseCity", true));
    }

    @Test
    public void cachedCityWithNewerApkShowsUpdateDialogWhoseDownloadInstalls() throws Exception {
        cache(630200);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the latest dialog contains the update tips; the release notes checked next
        // come from the server's reply.
        View dialog = waitForDialog(app.getString(R.string.update_apk_tips));
        assertTrue(find(dialog, "新增人脸注册") != null);
        find(dialog, app.getString(R.string.btn_download)).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The recorded start carries the apk MIME type, meaning an install intent was sent for the
        // downloaded file checked next.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertTrue(new File(StoragePaths.getRootDir(), "apk/haidong.apk").isFile());
    }

    @Test
    public void cachedCityWithoutNewerApkEntersCityPage() throws Exception {
        cache(630200);
        // Raising the installed versionName to 9.0 is what makes the served apk not newer here, so
        // the splash moves straight on to the city page.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.0";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("?cityCode=630200&cityName=" + URLEncoder.encode("海东", "utf-8")));
        // The cached JSON carried no entry count, so 1 shows the bean was re-saved with one entry
        // recorded.
        assertEquals(1, new Gson().fromJson(prefs.get(app, "CURRENT_CITY_BEAN", ""), CityBean.class).getEnterTimes());
        // the city page reports it has loaded
        EventBus.getDefault().post(true, "H5_LOAD_FINISH");
        // Runs any main-thread work the event queued before the finish is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noCityAndNoGuideFlagShowsGuideWhoseButtonOpensChooser() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The presenter sits in PresenterHolder's private mPresenter field, so reflection reads
        // it; it must be edited before the consent click, which is what moves on to the city.
        Field presenter = PresenterHolder.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        // a build whose bundled configuration lacks its default city
        ((SplashPresenter) presenter.get(activity)).getCityConfigs().removeIf(c -> "haidong".equals(c.getCityKey()));
        privacyButton(activity, R.id.right_btn).performClick();
        // With no default city and no first-enter flag stored, the guide pager shows and the
        // welcome view is hidden.
        assertEquals(View.VISIBLE, activity.getViewPager().getVisibility());
        assertEquals(View.GONE, activity.getWelcome().getVisibility());

        // Jumps without animation to page index 3 and idles so the page change settles before the
        // next button is clicked.
        activity.getViewPager().setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getBtnNext().performClick();
        // As above, the default true means false was actually written by the button.
        assertFalse(prefs.get(app, "IS_FIRST_ENTER_APP", true));
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserPickEntersThatCity() throws Exception {
        // Storing the flag as false lets the splash built later skip the privacy dialog.
        prefs.put(app, "IS_SHOW_PRIVACY_AGREEMENT", false);
        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        // Clicks the second row, whose city is expected to be saved with code 630100.
        shadowOf((ListView) chooser.findViewById(R.id.city_list)).performItemClick(1);
        assertEquals(630100, new Gson().fromJson(prefs.get(app, "CURRENT_CITY_BEAN", ""), CityBean.class).getCityCode());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        // 西宁 has its own client app: offered while it is not installed, opened once it is
        waitForDialog("西宁版全新上线");
        PackageInfo own = new PackageInfo();
        own.packageName = "cn.com.pelrara.publicinspectxining";
        // Registering a package under that name in Robolectric's package manager makes the second
        // splash find the city's app installed, so it offers to open it.
        shadowOf(app.getPackageManager()).installPackage(own);
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        waitForDialog(app.getString(R.string.go_city_apk_tips));
    }

    private void cache(int cityCode) {
        prefs.put(app, "IS_SHOW_PRIVACY_AGREEMENT", false);
        // Writes JSON with the bean's serialized keys cc and cn; cache(630200) stores
        // {"cc":630200,"cn":"海东"}.
        prefs.put(app, "CURRENT_CITY_BEAN", "{\"cc\":" + cityCode + ",\"cn\":\"海东\"}");
    }

    private static View privacyButton(SplashActivity activity, int id) {
        // Idling first lets the privacy DialogFragment attach; if it is not showing,
        // findFragmentByTag gives null and the cast result throws NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_privacy_dialog")).getDialog().findViewById(id);
    }

    private static View waitForDialog(String text) throws InterruptedException {
        waitFor(() -> {
            // Only the most recent dialog is checked, so an older one with the text never
            // satisfies the wait.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
        });
        // Returns the latest dialog's decor view, the one the condition just matched unless
        // another dialog opened in between.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        // Android's text search matches case-insensitively on text that contains the query, so a
        // view with longer release notes around "新增人脸注册" is still found.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : views.get(0);
    }

    /** Lets the splash timer, the requests to the server and the main looper run, at most 30 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass tests done, fails with "timed out" once 30000 ms are up, idles the main
        // looper, then sleeps 50 ms; an already true condition returns without idling.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
