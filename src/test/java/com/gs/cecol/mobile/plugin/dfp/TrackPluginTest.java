/*
 * Runs stubs/SiteStub.java once per class as a separate java process. A daemon thread feeds every
 * line the process prints into a queue, and the tests poll that queue with timeouts to see what
 * the site received. One test calls TrackPlugin.execute directly with a result-capturing
 * CallbackContext. The other drives navigation through the web view's client and waits for the
 * site to print each device report.
 */
package com.gs.cecol.mobile.plugin.dfp;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.webkit.WebViewClient;

import com.gs.cecol.mobile.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class TrackPluginTest {

    /**
     * These fields are static because the site process and its output queue are shared by every
     * test in the class.
     */
    private static Process site;
    private static final BlockingQueue<String> siteOutput = new LinkedBlockingQueue<>();

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SystemWebView webView = (SystemWebView) activity.findViewById(100);

    /**
     * Keeps only the last result it was sent, so each assertion reads the answer to the execute
     * call just made.
     */
    private static class Answer extends CallbackContext {
        PluginResult result;

        Answer(CordovaWebView webView) {
            super("TrackPlugin0", webView);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }
    }

    // The site's stand-in from stubs/, on the port that config.xml's domainDesktop names.
    @BeforeClass
    public static void startSite() throws Exception {
        // The process is started with the java of the running JDK in source-file mode. Its error
        // stream is merged into its output, so a startup failure shows up in the queue instead of
        // the expected first line.
        site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SiteStub.java")
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(site.getInputStream())).lines()
                .forEach(siteOutput::add));
        // As a daemon, the reader thread does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
        // Waiting for the listening line ensures the server is bound before any test sends to it.
        // The 60-second limit allows for compiling the source.
        assertEquals("listening on http://localhost:8797", siteOutput.poll(60, SECONDS));
    }

    @AfterClass
    public static void stopSite() {
        site.destroy();
    }

    @Test
    public void trackToastsTheMessageAndAnswersIt() throws Exception {
        CordovaPlugin plugin = webView.getCordovaWebView().getPluginManager().getPlugin("TrackPlugin");
        Answer answer = new Answer(webView.getCordovaWebView());
        // For "track", execute returns true, shows the argument in a toast and answers OK with the
        // same string.
        assertTrue(plugin.execute("track", "[\"Saved\"]", answer));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(PluginResult.Status.OK.ordinal(), answer.result.getStatus());
        assertEquals("Saved", answer.result.getStrMessage());

        // An empty string is still handled, so execute returns true, but the answer is an ERROR.
        assertTrue(plugin.execute("track", "[\"\"]", answer));
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer.result.getStatus());
        assertEquals("Expected one non-empty string argument.", answer.result.getStrMessage());

        // An unknown action is not handled and returns false.
        assertFalse(plugin.execute("untrack", "[\"Saved\"]", answer));
    }

    @Test
    public void navigationReportsTheDeviceToTheSite() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The report is sent off the UI thread, so the test waits up to 20 seconds for the site to
        // print it. Before the permission is granted, imei is NA.
        client.shouldOverrideUrlLoading(webView, "http://localhost:8797/news");
        assertEquals("report appId=cecol-android imei=NA url=http://localhost:8797/news", siteOutput.poll(20, SECONDS));
        // The site splits its query on '&'. This URL only arrives whole if the app percent-encodes
        // it; otherwise page=2 would become a separate key and the url would end at q=a.
        client.shouldOverrideUrlLoading(webView, "http://localhost:8797/search?q=a&page=2");
        assertEquals("report appId=cecol-android imei=NA url=http://localhost:8797/search?q=a&page=2",
                siteOutput.poll(20, SECONDS));

        // The id is set and the permission granted before the result is delivered, so later
        // reports carry this id instead of NA.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(103, new String[] { Manifest.permission.READ_PHONE_STATE },
                new int[] { PackageManager.PERMISSION_GRANTED });

        client.shouldOverrideUrlLoading(webView, "http://localhost:8797/cart");
        assertEquals("report appId=cecol-android imei=356938035643809 url=http://localhost:8797/cart",
                siteOutput.poll(20, SECONDS));
    }
}
