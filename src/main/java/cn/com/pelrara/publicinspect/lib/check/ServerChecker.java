/*
 * Checks one server by requesting its URL and records the outcome in a result map.
 */
package cn.com.pelrara.publicinspect.lib.check;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 访问服务器地址，报告名称、地址与应答或错误；地址为空时没有结果
 */
public class ServerChecker implements CheckItem {

    private static final int TIMEOUT = 5000;

    private final String url;
    private final String name;

    public ServerChecker(String url, String name) {
        this.url = url;
        this.name = name;
    }

    @Override
    public HashMap<String, String> result() {
        HashMap<String, String> map = new HashMap<>();
        // A null or empty URL gives an empty map, so this item has nothing to report.
        if (url == null || url.isEmpty()) {
            return map;
        }
        map.put(NAME, name);
        map.put(ADDRESS, url);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any response counts as passed, whatever its status. A 404 still gives the passed
            // state with a message such as HTTP 404 Not Found. Only an exception gives failed,
            // with the exception text as the message; examples are a 5000 ms timeout or a
            // malformed URL.
            int code = conn.getResponseCode();
            map.put(STATE, PASSED);
            map.put(MESSAGE, "HTTP " + code + " " + conn.getResponseMessage());
        } catch (IOException | RuntimeException e) {
            map.put(STATE, FAILED);
            map.put(MESSAGE, e.toString());
        } finally {
            if (conn != null) {
                // Runs on both the success and the failure path, once the connection object
                // exists.
                conn.disconnect();
            }
        }
        return map;
    }
}
