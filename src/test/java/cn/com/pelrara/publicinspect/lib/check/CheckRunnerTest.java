/*
 * Runs CheckRunner and ServerChecker against real loopback sockets. runAll steps a CheckList
 * through start, currentItem, next and isFinished and keeps only results with content. One test
 * answers HTTP 200 from the JDK's built-in HttpServer; the other points a checker at a port that
 * was just freed.
 */
package cn.com.pelrara.publicinspect.lib.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckRunnerTest {

    /** Runs the list the way the self test screen does, keeping only non-empty results. */
    private static List<HashMap<String, String>> runAll(CheckList list) {
        List<HashMap<String, String>> results = new ArrayList<>();
        CheckRunner runner = new CheckRunner(list);
        runner.start();
        while (!runner.isFinished()) {
            HashMap<String, String> result = runner.currentItem().result();
            // A null or empty map means the item had nothing to report; the first test relies on
            // this to drop the checker with an empty address.
            if (result != null && result.size() != 0) {
                results.add(result);
            }
            runner.next();
        }
        return results;
    }

    @Test
    public void skipsEmptyResultAndReportsAnsweringServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Length -1 sends the headers with no body, which is enough for a 200 status.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            CheckList list = new CheckList();
            list.add(new ServerChecker("", "城市服务器"));
            list.add(new ServerChecker(url, "Acme服务器"));

            List<HashMap<String, String>> results = runAll(list);

            // Only the checker with a real address yields a result; the empty-address checker is
            // dropped by runAll.
            assertEquals(1, results.size());
            HashMap<String, String> r = results.get(0);
            assertEquals("Acme服务器", r.get(CheckItem.NAME));
            assertEquals(url, r.get(CheckItem.ADDRESS));
            assertEquals(CheckItem.PASSED, r.get(CheckItem.STATE));
            assertTrue(r.get(CheckItem.MESSAGE).startsWith("HTTP 200"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closedPortIsReportedAsFailed() throws Exception {
        int port;
        // Binding to port 0 and closing at once leaves a port with no listener, so the connection
        // is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        HashMap<String, String> r = new ServerChecker("http://127.0.0.1:" + port + "/", "城市服务器").result();

        assertEquals(CheckItem.FAILED, r.get(CheckItem.STATE));
        // The failure message is expected to name the connect error.
        assertTrue(r.get(CheckItem.MESSAGE).contains("Connect"));
    }
}
