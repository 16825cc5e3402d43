package vn.zalvonor.sdk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the SDK server, read from its JSON.
 */
public class User implements Serializable {

	private final String userId;
	private final String accessToken;
	private final boolean guest;

	public User(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		userId = object.getString("user_id");
		accessToken = object.getString("access_token");
		guest = object.optBoolean("is_guest");
	}

	public String getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isGuest() {
		return guest;
	}

	/** Keeps the user's token as the one the SDK sends to its server. */
	public void save(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("ACCESS_TOKEN_SERVER_RETURN", accessToken).commit();
	}

	public static String getFacebookName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("FACEBOOK_NAME_CACHE", null);
	}
}
