/*
 * Runs the city server script in its own JVM on a port from freePort, blocks in before until that
 * port accepts a connection, and kills the process in after.
 */
package cn.com.pelrara.publicinspectegova;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.rules.ExternalResource;

/** The city server stand-in (stubs/server/CityServer.java) on a free loopback port, for a test class or test. */
public class CityServerRule extends ExternalResource {
    public int port;
    private Process server;

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    @Override
    protected void before() throws Exception {
        port = freePort();
        // The .java file is run straight by the current JDK's launcher, from project.basedir or
        // the working directory, sharing the test's console.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/CityServer.java", "" + port)
                .directory(new File(System.getProperty("project.basedir", "."))).inheritIO().start();
        for (int i = 0; ; i++) { // at most 30 s
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // Gives up when the process has exited or the attempts run out, killing it and
                // rethrowing the last connect error.
                if (i > 300 || !server.isAlive()) {
                    server.destroy();
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        server.destroy();
    }
}
