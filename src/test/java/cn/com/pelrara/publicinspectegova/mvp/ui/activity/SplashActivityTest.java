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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.pelrara.publicinspect.lib.PresenterHolder;
import cn.com.pelrara.publicinspect.lib.bean.CityBean;
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore;
import cn.com.pelrara.publicinspect.lib.util.StoragePaths;
import cn.com.pelrara.publicinspectegova.R;
import cn.com.pelrara.publicinspectegova.mvp.presenter.SplashPresenter;
import com.google.gson.Gson;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static Process server;
    private static int port;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.preferenceHelper;

    @BeforeClass
    public static void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/CityServer.java",
                String.valueOf(port)).inheritIO().start();
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** The app's configuration server is the one started here; storage is granted. */
    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("selfServerUrl", "http://127.0.0.1:" + port + "/");
        meta.putString("shareServerUrl", "http://127.0.0.1:" + port + "/share/");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void privacyRightButtonLeadsOnAndLeftQuits() {
        SplashActivity declined = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SplashActivity accepted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        privacyButton(declined, R.id.left_btn).performClick();
        assertTrue(declined.isFinishing());

        privacyButton(accepted, R.id.right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.get(app, "IS_SHOW_PRIVACY_AGREEMENT", true));
        assertEquals(View.VISIBLE, accepted.getWelcome().getVisibility());
        // the bundled default city is entered: its configuration from the server brings the update dialog
        waitForDialog(app.getString(R.string.update_apk_tips));
    }

    @Test
    public void cachedCityWithNewerApkShowsUpdateDialogWhoseDownloadInstalls() {
        cache(630200);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog dialog = waitForDialog(app.getString(R.string.update_apk_tips));
        assertTrue(texts(dialog).contains("新增人脸注册"));
        find(dialog.getWindow().getDecorView(), app.getString(R.string.btn_download)).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(StoragePaths.getRootDir(), "apk/haidong.apk").isFile());
    }

    @Test
    public void cachedCityWithoutNewerApkEntersCityPage() throws Exception {
        cache(630200);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.0";
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("?cityCode=630200&cityName=" + URLEncoder.encode("海东", "utf-8")));
        assertEquals(1, new Gson().fromJson(prefs.get(app, "CURRENT_CITY_BEAN", ""), CityBean.class).getEnterTimes());
    }

    @Test
    public void noCityAndNoGuideFlagShowsGuideWhoseButtonOpensChooser() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Field presenter = PresenterHolder.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        // a build whose bundled configuration lacks its default city
        ((SplashPresenter) presenter.get(activity)).getCityConfigs().removeIf(c -> "haidong".equals(c.getCityKey()));
        privacyButton(activity, R.id.right_btn).performClick();
        assertEquals(View.VISIBLE, activity.getViewPager().getVisibility());
        assertEquals(View.GONE, activity.getWelcome().getVisibility());

        activity.getViewPager().setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getBtnNext().performClick();
        assertFalse(prefs.get(app, "IS_FIRST_ENTER_APP", true));
        assertEquals(ChooseCityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chooserPickEntersThatCity() {
        prefs.put(app, "IS_SHOW_PRIVACY_AGREEMENT", false);
        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.city_list);
        shadowOf(list).performItemClick(1);
        assertEquals(630100, new Gson().fromJson(prefs.get(app, "CURRENT_CITY_BEAN", ""), CityBean.class).getCityCode());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, next).setup();
        // 西宁 has its own client app
        waitForDialog(app.getString(R.string.go_city_apk_tips));
    }

    private void cache(int cityCode) {
        prefs.put(app, "IS_SHOW_PRIVACY_AGREEMENT", false);
        CityBean city = new CityBean();
        city.setCityCode(cityCode);
        city.setCityName("海东");
        prefs.put(app, "CURRENT_CITY_BEAN", new Gson().toJson(city));
    }

    private View privacyButton(SplashActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_privacy_dialog")).getDialog().findViewById(id);
    }

    private static Dialog waitForDialog(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static View find(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /** Lets the splash timer, the request to the server and the main looper run, at most 10 s. */
    private static void waitFor(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
