/* Stand-in for the AppsFlyer tracking library: each call is logged with its values under the tag "AppsFlyer". */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyer";

	public static void sendTracking(Context context) {
		Log.i(TAG, "sendTracking");
	}

	public static void setAppsFlyerKey(String key) {
		Log.i(TAG, "setAppsFlyerKey " + key);
	}

	public static void setCurrencyCode(String currencyCode) {
		Log.i(TAG, "setCurrencyCode " + currencyCode);
	}

	public static void setDeviceTrackingDisabled(boolean disabled) {
		Log.i(TAG, "setDeviceTrackingDisabled " + disabled);
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue);
	}
}
