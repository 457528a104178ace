/*
 * Checks the self-test page with one city server that answers and one domain pointed at a port
 * where nothing is expected to listen. The page is opened through ARouter, built from the intent
 * it sent, and polled until its progress bar hides. Then its three result rows are read.
 */
package cn.com.pelrara.publicinspectegova.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrara.publicinspect.lib.bean.CityBean;
import cn.com.pelrara.publicinspect.lib.config.AppSysConfig;
import cn.com.pelrara.publicinspectegova.CityServerRule;
import cn.com.pelrara.publicinspectegova.R;
import com.alibaba.android.arouter.launcher.ARouter;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfTestingActivityTest {

    @Rule
    public final CityServerRule server = new CityServerRule();

    /**
     * Renders the adapter's view for the position with no view to recycle and casts it to
     * TextView, so any row that is not a TextView throws ClassCastException.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsNetworkAndBothServersWithTheUnreachableOneFailed() throws Exception {
        CityBean city = new CityBean();
        // The stored city's server is the local server, so its row is expected to report HTTP 200.
        city.setServerUrl(server.url() + "city/haidong");
        AppSysConfig.INSTANCE.setCity(city);
        // Maps the "zy" domain to a port from freePort(), where nothing is expected to answer; row
        // 1 is therefore expected to read failed.
        RetrofitUrlManager.getInstance().putDomain("zy", "http://127.0.0.1:" + CityServerRule.freePort() + "/");

        // opened as the page's excuteSelfTest does
        ARouter.getInstance().build("/app/selftest").navigation();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records activity starts, so the intent ARouter sent is taken from the
        // application and the activity is built from it, extras included.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SelfTestingActivity activity = Robolectric.buildActivity(SelfTestingActivity.class, started).setup().get();
        View progress = activity.findViewById(R.id.update_progress_bar);
        // Polls for at most 200 × 50 ms = 10 s until the progress bar is GONE, idling the main
        // looper each pass so callbacks from the background checks run; the asserts still run
        // after a timeout.
        for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ListView list = activity.findViewById(R.id.list_test_result);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(row(list, 0).startsWith("网络连接：正常"));
        assertTrue(row(list, 1).startsWith("Acme服务器：失败"));
        // The message argument prints the actual row on failure; the expected text puts status,
        // URL and HTTP code on separate lines.
        assertTrue(row(list, 2), row(list, 2).startsWith("城市服务器：正常\n" + server.url() + "city/haidong\nHTTP 200"));
    }
}
