/*
 * Runs the leaderboard server from stubs/LeaderboardServer.java as its own java process on a free
 * port, and sends the app's HTTP traffic to it through the http.proxyHost and http.proxyPort
 * system properties. Once the server answers, the test builds the menu twice: first with no Name,
 * when no report may arrive, then with a Name, after which the score must show up in the page.
 * page always bypasses the proxy, so the test's own reads go straight to the server.
 */
package com.obberio.miningman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Score reports reach the leaderboard stand-in (stubs/LeaderboardServer.java) through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class SendGetTest {
    /**
     * Proxy.NO_PROXY keeps this read direct while the proxy properties point at the same port;
     * with no score parameter it only reads the table.
     */
    private static String page(int port) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port
                + "/api/puncher_leaderboard.php?user_mask=x&nickname=list55511").openConnection(Proxy.NO_PROXY);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void menuReportsScoreOnlyWithSavedName() throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket closes before the server binds, so
        // the port is only likely to still be free.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the source file with the current JVM's java launcher; the relative path needs the
        // project root as working directory.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/LeaderboardServer.java", "" + port).inheritIO().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        try {
            String page = null;
            // Retries every 200 ms for up to 30 s; connection errors mean the server is not
            // listening yet.
            for (long end = System.currentTimeMillis() + 30000; page == null; Thread.sleep(200)) {
                try {
                    page = page(port);
                } catch (java.io.IOException starting) {
                    assertTrue("stand-in did not start", System.currentTimeMillis() < end);
                }
            }
            SharedPreferences memory = RuntimeEnvironment.getApplication().getSharedPreferences("mem", Context.MODE_PRIVATE);
            memory.edit().putInt("MainScore", 5).apply();
            // With no Name, the score 5 must not be reported; the single row in the final page
            // shows it wasn't.
            Robolectric.buildActivity(IndexActivity.class).setup(); // no name: nothing is sent

            // Removing the mask makes this launch create a new one; "Bob & Co" must survive URL
            // encoding and come back HTML-escaped as Bob &amp; Co.
            memory.edit().putString("Name", "Bob & Co").putInt("MainScore", 77).remove("mask").apply();
            Robolectric.buildActivity(IndexActivity.class).setup();
            for (long end = System.currentTimeMillis() + 10000; !page.contains("77"); Thread.sleep(100)) {
                assertTrue("no report arrived", System.currentTimeMillis() < end);
                page = page(port);
            }
            // The extra wait lets any later duplicate report arrive before the exact comparison.
            Thread.sleep(300);
            assertEquals("<html><body><table>\n<tr><td>Bob &amp; Co</td><td>77</td></tr>\n</table></body></html>\n", page(port));
        } finally {
            // Cleared so the proxy settings do not affect later tests in the same JVM.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.destroy();
        }
    }
}
