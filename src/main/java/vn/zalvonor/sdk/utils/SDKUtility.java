/*
 * Runs the SDK's automatic login in the background: initialize posts the device id and the saved
 * server token to the auto-login address, turns a 200 answer into a User, saves that user's token
 * and answers the listener on the UI thread. The static sAutoLogin holds the pending task from
 * initialize until its answer, which lets unRegisterSDK cancel it. The token saved here is the one
 * that the next call sends.
 */
package vn.zalvonor.sdk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

import vn.zalvonor.sdk.interfaces.AutoLoginListener;

public class SDKUtility {

	/**
	 * Holds only the most recently started task; it is cleared when that task's answer arrives or
	 * when it is cancelled.
	 */
	private static AsyncTask<Void, Void, User> sAutoLogin;

	/**
	 * Logs in to the SDK server with the device id and the saved token, saves the token it
	 * returns and answers the listener on the UI thread.
	 */
	public static void initialize(final Activity activity, final AutoLoginListener listener) {
		// Preferences and the device id are read on the calling thread, and the background task
		// works only with these final copies.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		final String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		sAutoLogin = new AsyncTask<Void, Void, User>() {
			@Override
			protected User doInBackground(Void... params) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(Webconfig.AUTO_LOGIN);
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				// A missing device id goes out as an empty string; with no saved token,
				// access_token is empty as well.
				nameValuePair.add(new BasicNameValuePair("device_id", deviceId == null ? "" : deviceId));
				nameValuePair.add(new BasicNameValuePair("access_token", prefs.getString("ACCESS_TOKEN_SERVER_RETURN", "")));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
					HttpResponse response = httpClient.execute(httpPost);
					String body = EntityUtils.toString(response.getEntity());
					// Any status other than 200 returns null, as do I/O errors and JSON lacking
					// user_id or access_token, which makes User throw; every one of these ends in
					// listener.onFail.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return new User(body);
					}
				} catch (IOException e) {
					// String.valueOf writes "null" when the exception carries no message.
					Log.e("AutoLogin", String.valueOf(e.getMessage()));
				} catch (JSONException e) {
					Log.e("AutoLogin", String.valueOf(e.getMessage()));
				}
				return null;
			}

			@Override
			protected void onPostExecute(User user) {
				sAutoLogin = null;
				if (user == null) {
					listener.onFail();
					return;
				}
				user.save(activity);
				listener.onSucceed(user);
			}
		};
		sAutoLogin.execute();
	}

	/** Drops a pending auto-login, whose answer then reaches nobody. */
	public static void unRegisterSDK() {
		if (sAutoLogin != null) {
			// cancel(true) interrupts the request thread, and a cancelled AsyncTask skips
			// onPostExecute, so the listener hears neither success nor failure.
			sAutoLogin.cancel(true);
			sAutoLogin = null;
		}
	}
}
