package vn.zalvonor.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class WelcomeForm {

	/** The Google account name of the last Google sign-in, else the Facebook one. */
	public static String getAccountName(Context context) {
		String googleName = PreferenceManager.getDefaultSharedPreferences(context).getString("GOOGLE_NAME_CACHE", null);
		if (googleName != null) {
			return googleName;
		}
		return User.getFacebookName(context);
	}
}
