package com.gs.cecol.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric, the way Android starts it. Given -Durl=..., it then does
 * what the WebView does when the page navigates there: it hands the URL to Cordova's WebView client.
 * Not a test; it asserts nothing (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = System.getProperty("url");
        if (url != null) {
            WebView webView = (WebView) activity.findViewById(100);
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
            // TrackPlugin sends its report off the UI thread.
            Thread.sleep(2000);
        }
    }
}
