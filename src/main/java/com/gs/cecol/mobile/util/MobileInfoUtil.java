/*
 * Returns the telephony device identifier, or an empty string when READ_PHONE_STATE isn't granted
 * or none is reported, so callers never receive null.
 */
package com.gs.cecol.mobile.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class MobileInfoUtil 
{

    private static final String TAG = "EZ_MobileInfoUtil";

	public static final String getIMEI(Context context) 
	{
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iMei = "";
        
        // The check is repeated here so getDeviceId is only reached with the permission held.
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            return iMei;
        }else{
        	iMei = telephonyManager.getDeviceId();
        	if( iMei == null ) iMei = "";
        }
        
        return iMei;
    }

}
