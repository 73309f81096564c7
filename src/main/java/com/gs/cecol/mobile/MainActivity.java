/*
 * Hosts the Cordova web view: it loads the launch URL, adds an app-version token to the WebView
 * user agent, and then gets READ_PHONE_STATE so the device identifier can be stored in private
 * shared preferences. Cordova page messages drive a waiting overlay. A page start for an
 * http-prefixed URL adds an inflated view to the window manager, and a finish or error for such a
 * URL removes it. The isWaiting flag and waitView are shared by both paths. The identifier is
 * saved either straight after the permission check or later from the permission-result callback.
 */
package com.gs.cecol.mobile;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gs.cecol.mobile.util.MobileInfoUtil;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends CordovaActivity 
{
	/**
	 * TrackPlugin reads the stored identifier through this same key and preferences name.
	 */
	public static final String PREFERENCE_KEY_IMEI = "setting.IMEI";
	/**
	 * Inflated lazily on first show and set back to null after removal, so the next show inflates
	 * a fresh view.
	 */
	private View waitView;
	/**
	 * Guards showWaiting so that repeated page starts don't add the same view to the window
	 * manager twice.
	 */
	private boolean isWaiting = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
		
		// Stays empty if the package lookup fails, so the user agent then ends in "CECAPPAndroid/"
		// with no version.
		String appVersion = "";
		
		try {
			
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = pInfo.versionName;

			Log.d(TAG, "App Version: " + appVersion);
			
		} catch (PackageManager.NameNotFoundException e) {
	        Log.e(TAG, "Excepction encounter when loading request...", e);
		}

		// The cast assumes the system WebView engine. For example, a version name of 1.2 turns
		// "Mozilla/5.0 ..." into "Mozilla/5.0 ... CECAPPAndroid/1.2".
		String defaultUA = ((WebView)super.appView.getEngine().getView()).getSettings().getUserAgentString();
		((WebView)super.appView.getEngine().getView()).getSettings().setUserAgentString(defaultUA+" CECAPPAndroid/"+appVersion);

		checkPermission();
	}

	/**
	 * With isBlur the overlay is full screen and dims what is behind it by half. Otherwise it is
	 * not touchable or focusable, so input still reaches the page underneath.
	 */
	private void showWaiting(boolean isBlur) 
	{
		if( !isWaiting ){
			isWaiting = true;
			
			try{
				WindowManager.LayoutParams lp;
				
				if( isBlur )
				{
					lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
														WindowManager.LayoutParams.WRAP_CONTENT, 
														WindowManager.LayoutParams.TYPE_APPLICATION,
														WindowManager.LayoutParams.FLAG_FULLSCREEN
																| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
																| WindowManager.LayoutParams.FLAG_DIM_BEHIND,	// 窗口后面的背景变暗
														PixelFormat.TRANSLUCENT);
			
					lp.dimAmount = 0.5f;
				}
				else 
				{
					lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
														WindowManager.LayoutParams.WRAP_CONTENT, 
														WindowManager.LayoutParams.TYPE_APPLICATION,
														WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
																| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
																| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
														PixelFormat.TRANSLUCENT);
				}

				WindowManager mWindowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
				if( waitView == null ){
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					waitView = layoutInflater.inflate(R.layout.waiting_layout, null);
				}
				// If addView throws, the catch clears isWaiting so a later page start can try
				// again.
				mWindowManager.addView(waitView, lp);
			}catch (Throwable e) {
				isWaiting = false;
				Log.e(TAG, "[showWaiting]");
			}
		}
	}

	/**
	 * Clears the flag unconditionally, even when no view is attached.
	 */
	private void hideWaiting() 
	{
			isWaiting = false;
			try{
				if( waitView != null ){
					WindowManager mWindowManager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.removeView(waitView);
					waitView = null;
				}
			} catch (Throwable e) {
				Log.e(TAG, "[showWaiting]", e);
			}
	}

	@Override
	public Object onMessage(String id, Object data) 
	{
		Log.d(TAG, "onMessage: "+id+", "+data);

		try {
			if( "onPageStarted".equals(id) && data.toString().indexOf("http") == 0 ) {
				Log.d(TAG, "onPageStarted: "+data);
				showWaiting(true);
			}
			else if( "onPageFinished".equals(id) && data.toString().indexOf("http") == 0 ) {
				Log.d(TAG, "onPageFinished: "+data);
				hideWaiting();
			}
			else if("onReceivedError".equals(id)) {
				// If data is not a JSONObject or has no "url", the exception is caught below and
				// the message still reaches super.
				JSONObject errorData = (JSONObject) data;
				if (errorData.getString("url").indexOf("http") == 0) {
					Log.d(TAG, "onReceivedError: "+data);
					hideWaiting();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Excepction encounter when loading request...", e);
		}

		// Every message is forwarded to Cordova, whichever branch ran above.
		return super.onMessage(id,data);
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) 
	{
		Log.e(TAG, "onReceivedError errorCode="+errorCode+", description="+description+", failingUrl="+failingUrl );
		
		super.onReceivedError(errorCode, description, failingUrl);
	}

	private void checkPermission() 
	{
		// Runtime permission requests exist only from API 23. Below that, the permission is
		// granted at install, so the identifier is read at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			int phonePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.READ_PHONE_STATE);
			// The request answers asynchronously, through onRequestPermissionsResult, which calls
			// readIMEI on a grant.
			if (phonePermission != PackageManager.PERMISSION_GRANTED) {
				// 申请READ_PHONE_STATE权限
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },
						MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
			} else {
				readIMEI();
			}
		} 
		else {
			readIMEI();
		}
	}

	private void readIMEI()
	{
		// Returns an empty string rather than null when the permission is missing.
		String iMei = MobileInfoUtil.getIMEI(getApplicationContext());
		saveIMEI(iMei);
	}

	private void saveIMEI(String imei)
	{
		SharedPreferences pref = getSharedPreferences("", android.content.Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFERENCE_KEY_IMEI, imei);
		// apply writes to disk in the background, but the in-memory value is visible at once to
		// readers in this process.
		editor.apply(); // 不用commit

		pref.getString(PREFERENCE_KEY_IMEI, "NA");
	}

	//---------申请读取手机状态权限 begin-----------
	private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 103;
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
			// permissions and grantResults are parallel arrays. When the request is cancelled they
			// are empty and the loop does nothing.
			for (int i = 0; i < permissions.length; i++) {
				if ((Manifest.permission.READ_PHONE_STATE.equals(permissions[i]))
						&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Log.i(TAG, "grant READ_PHONE_STATE done.");
					readIMEI();
				} else {
					Log.i(TAG, "grant READ_PHONE_STATE not done.");
				}
			}
			// If request is cancelled, the result arrays are empty.
			break;
		}
		}
		// Passing the result on lets Cordova plugins receive it too.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	//---------申请读取手机状态权限 end-----------

}
