/* Stand-in for Facebook's app events logger: each call is logged with its values under the tag "AppEventsLogger". */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private static final String TAG = "AppEventsLogger";

	/**
	 * The context goes unused; each call just returns a new logger that only logs.
	 */
	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i(TAG, "activateApp " + applicationId);
	}

	public static void deactivateApp(Context context, String applicationId) {
		Log.i(TAG, "deactivateApp " + applicationId);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.i(TAG, "logEvent " + eventName + " " + parameters);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		Log.i(TAG, "logPurchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
	}
}
