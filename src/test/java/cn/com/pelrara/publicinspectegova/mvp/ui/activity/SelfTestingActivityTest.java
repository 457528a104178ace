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
import cn.com.pelrara.publicinspectegova.R;
import com.alibaba.android.arouter.launcher.ARouter;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelfTestingActivityTest {

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsNetworkAndBothServersWithTheUnreachableOneFailed() throws Exception {
        int port = freePort();
        String java = System.getProperty("java.home") + "/bin/java";
        Process server = new ProcessBuilder(java, new File("stubs/server/CityServer.java").getPath(), "" + port)
                .redirectErrorStream(true).start();
        try {
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            CityBean city = new CityBean();
            city.setServerUrl("http://127.0.0.1:" + port + "/city/haidong");
            AppSysConfig.INSTANCE.setCity(city);
            RetrofitUrlManager.getInstance().putDomain("zy", "http://127.0.0.1:" + freePort() + "/");

            // opened as the page's excuteSelfTest does
            ARouter.getInstance().build("/app/selftest").navigation();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            SelfTestingActivity activity = Robolectric.buildActivity(SelfTestingActivity.class, started).setup().get();
            View progress = activity.findViewById(R.id.update_progress_bar);
            for (int i = 0; i < 200 && progress.getVisibility() != View.GONE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            ListView list = activity.findViewById(R.id.list_test_result);
            assertEquals(3, list.getAdapter().getCount());
            assertTrue(row(list, 0).startsWith("网络连接：正常"));
            assertTrue(row(list, 1).startsWith("Acme服务器：失败"));
            assertTrue(row(list, 2), row(list, 2).startsWith("城市服务器：正常\nhttp://127.0.0.1:" + port + "/city/haidong\nHTTP 200"));
        } finally {
            server.destroy();
        }
    }
}
