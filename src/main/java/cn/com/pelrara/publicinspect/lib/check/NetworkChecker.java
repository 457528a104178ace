/*
 * Reports whether the device has a connected active network, as one result map whose address and
 * message name the network type.
 */
package cn.com.pelrara.publicinspect.lib.check;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

/**
 * 检查网络是否连接及连接类型
 */
public class NetworkChecker implements CheckItem {

    private final Context context;

    public NetworkChecker(Context context) {
        // Keeps only the application context, so the checker does not hold on to the Activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    @Override
    public HashMap<String, String> result() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected. Either case gives
        // an empty address and the failed state.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        HashMap<String, String> map = new HashMap<>();
        map.put(NAME, "网络连接");
        map.put(ADDRESS, connected ? info.getTypeName() : "");
        map.put(STATE, connected ? PASSED : FAILED);
        map.put(MESSAGE, connected ? "已连接" + info.getTypeName() + "网络" : "未连接网络");
        return map;
    }
}
