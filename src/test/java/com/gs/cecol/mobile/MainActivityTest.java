/*
 * Robolectric tests of MainActivity. Each test builds a fully set-up activity, finds its web view
 * by id 100 and takes Cordova's WebViewClient from the shadow. The tests then call the client's
 * callbacks and the activity's permission handler directly and check the results through shadows:
 * the loaded URL and user agent, the device id stored in private preferences, and the overlay as
 * an extra window in the window manager.
 */
package com.gs.cecol.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for every test method, so each test starts from its own freshly
     * launched activity.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // CordovaActivity gives its web view the id 100.
    private final WebView webView = (WebView) activity.findViewById(100);
    private final WebViewClient client = shadowOf(webView).getWebViewClient();

    /**
     * The overlay is added as a window, so the number of views the shadowed window manager holds
     * tells whether it is showing.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns null when the activity never stored a device id.
     */
    private String savedImei(MainActivity activity) {
        return activity.getSharedPreferences("", Context.MODE_PRIVATE).getString(MainActivity.PREFERENCE_KEY_IMEI, null);
    }

    @Test
    public void launchLoadsStartPageWithAppUserAgent() {
        // The start page is on localhost:8797, and the app's agent text is appended to the
        // platform default rather than replacing it.
        assertEquals("http://localhost:8797/", shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.getDefaultUserAgent(activity) + " CECAPPAndroid/1.0",
                webView.getSettings().getUserAgentString());
    }

    @Test
    public void deviceIdIsSavedOnlyWhenPhoneStateIsGranted() {
        String[] phoneState = { Manifest.permission.READ_PHONE_STATE };
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The id is set before any result arrives so that the granted path has a value to read.
        shadowOf(telephony).setDeviceId("356938035643809");
        // Launch has already asked for READ_PHONE_STATE with request code 103, because the
        // permission was not held at setup.
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(phoneState, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A denied result must leave nothing saved.
        activity.onRequestPermissionsResult(103, phoneState, new int[] { PackageManager.PERMISSION_DENIED });
        assertNull(savedImei(activity));

        // The permission is granted in the application as well, so the relaunch below finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(phoneState);
        activity.onRequestPermissionsResult(103, phoneState, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("356938035643809", savedImei(activity));

        // Granted already: read at launch, with no request.
        shadowOf(telephony).setDeviceId("490154203237518");
        // A second activity with the permission held reads the new id during setup without making
        // a request.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(relaunched).getLastRequestedPermission());
        assertEquals("490154203237518", savedImei(relaunched));
    }

    @Test
    public void pageEventsShowAndHideTheOverlay() {
        int before = windows().size();
        // An asset page does not bring up the overlay.
        client.onPageStarted(webView, "file:///android_asset/www/index.html", null);
        assertEquals(before, windows().size());

        // Two starts in a row still add only one window, so the overlay is not stacked.
        client.onPageStarted(webView, "http://localhost:8797/a", null);
        client.onPageStarted(webView, "http://localhost:8797/b", null);
        assertEquals(before + 1, windows().size());
        // Finishing a page other than the one that showed the overlay leaves it up.
        client.onPageFinished(webView, "file:///android_asset/www/index.html");
        assertEquals(before + 1, windows().size());

        client.onPageStarted(webView, "http://localhost:8797/c", null);
        // Starting and finishing the same site page removes the overlay, taking the count back to
        // its value before the test.
        client.onPageFinished(webView, "http://localhost:8797/c");
        assertEquals(before, windows().size());
    }

    @Test
    public void pageErrorHidesTheOverlayAndReachesCordova() {
        // An https address on the same host also shows the overlay.
        client.onPageStarted(webView, "https://localhost:8797/", null);
        // The newest window is taken to be the overlay just shown.
        View overlay = windows().get(windows().size() - 1);
        // The error must both remove the overlay and reach Cordova, which shows an alert whose
        // message has the form "description (url)".
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "https://localhost:8797/");

        assertFalse(windows().contains(overlay));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("refused (https://localhost:8797/)", shadowOf(dialog).getMessage().toString());
    }
}
