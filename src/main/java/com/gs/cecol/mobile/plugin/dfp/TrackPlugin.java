/*
 * Cordova plugin with two roles: a "track" action that shows its string argument as a toast and
 * echoes it back, and a navigation hook that reports each overridden URL load to a server. The
 * report runs on a new thread and carries the identifier MainActivity saved in shared preferences
 * plus config values.
 */
package com.gs.cecol.mobile.plugin.dfp;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.gs.cecol.mobile.MainActivity;
import com.gs.cecol.mobile.util.HttpUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class TrackPlugin extends CordovaPlugin
{
    private static final String TAG = "EZ_TrackPlugin";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException
    {
        // Returning false tells Cordova the action is unknown.
        boolean handled = false;

        if (action.equals("track"))
        {
            // Throws JSONException to Cordova when args is empty.
            String message = args.getString(0);
            this.track(message, callbackContext);
            handled = true;
        }

        return handled;
    }

    private void track(String message, CallbackContext callbackContext)
    {
        if (message != null && message.length() > 0)
        {
            Toast.makeText(cordova.getActivity(), message, Toast.LENGTH_LONG).show();
            callbackContext.success(message);
        }
        else
        {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

	@Override
	public Boolean shouldAllowRequest(String url) 
	{
		return super.shouldAllowRequest(url);
	}

	@Override
	public boolean onOverrideUrlLoading(String url) 
	{
        // The report is fired asynchronously and doesn't change the loading decision returned by
        // super.
        sendDeviceId(url);
		return super.onOverrideUrlLoading(url);
	}

	private void sendDeviceId(final String url) 
	{
		final Context ctx = cordova.getActivity().getApplicationContext();
		final String domainDesktop = preferences.getString("domainDesktop", "");
		final String deviceAppId = preferences.getString("deviceAppId", "");

		new Thread(new Runnable() {
			@Override
			public void run() {
				
	            // Falls back to "NA" if MainActivity never saved an identifier.
	            String iMei = ctx.getSharedPreferences("", android.content.Context.MODE_PRIVATE).getString(MainActivity.PREFERENCE_KEY_IMEI, "NA");
	            
	            String reportUrl = "%s/androidapp/api/deviceAction.do?appId=%s&imei=%s&url=%s";
	            
	            HttpUtil.request(String.format(reportUrl, domainDesktop, deviceAppId, iMei, Uri.encode(url)), "GET", false );
			}
		}).start();
	}
}
