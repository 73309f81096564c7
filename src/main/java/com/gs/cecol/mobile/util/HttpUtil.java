/*
 * Sends one HTTP request with the given method and cache flag, reads the whole body into memory
 * and decodes it as UTF-8. Any IOException is logged and turns into null. That includes statuses
 * that make getInputStream throw, such as a 404.
 */
package com.gs.cecol.mobile.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil 
{

    private static final String TAG = "EZ_HttpUtil";

	// Returns the answer's body, or null when the request fails.
	public static String request(String url, String method, boolean useCaches) 
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setUseCaches(useCaches);

			// Calling getInputStream sends the request, so a failed connection or an error status
			// throws here and goes straight to the catch.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			Log.d(TAG, "request " + url + ": " + conn.getResponseCode());
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Exception encountered when sending request " + url, e);
			return null;
		} finally {
			// Runs on both the success and the failure path, once the connection has been opened.
			if (conn != null) conn.disconnect();
		}
	}

}
