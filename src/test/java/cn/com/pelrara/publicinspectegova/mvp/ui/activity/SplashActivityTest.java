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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import cn.com.pelrara.publicinspect.lib.bean.CityBean;
import cn.com.pelrara.publicinspect.lib.util.PreferenceStore;
import cn.com.pelrara.publicinspectegova.R;
import com.google.gson.Gson;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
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
        app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
                .putString("selfServerUrl", "http://127.0.0.1:" + port + "/");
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
        assertEquals(View.VISIBLE, accepted.welcome.getVisibility());
        // the bundled default city is entered: its configuration from the server brings the update dialog
        waitForDialog(app.getString(R.string.update_apk_tips));
    }

    @Test
    public void cachedCityWithNewerApkShowsUpdateDialog() {
        cache(630200);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitForDialog(app.getString(R.string.update_apk_tips)).contains("新增人脸注册"));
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
    public void noCityAndNoGuideFlagShowsGuideWhoseButtonOpensChooser() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activity.mPresenter.getCityConfigs().removeIf(c -> "haidong".equals(c.getCityKey()));
        privacyButton(activity, R.id.right_btn).performClick();
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(View.GONE, activity.welcome.getVisibility());

        activity.viewPager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.btnNext.performClick();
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
        prefs.put(app, "CURRENT_CITY_BEAN", new Gson().toJson(city));
    }

    private View privacyButton(SplashActivity activity, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("tag_privacy_dialog")).getDialog().findViewById(id);
    }

    private String waitForDialog(String text) {
        StringBuilder texts = new StringBuilder();
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            texts.setLength(0);
            if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), texts);
            return texts.toString().contains(text);
        });
        return texts.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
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
