package vn.zalvonor.sdk.log;

import android.util.Log;

/**
 * The SDK's log: written only while isDebug is on (SGN.setLogEnabled).
 */
public class Logger {

	public static boolean isDebug = false;

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, msg);
		}
	}
}
