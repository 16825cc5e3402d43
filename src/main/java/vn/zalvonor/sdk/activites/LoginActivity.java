/*
 * Hosts the SDK's login web view full screen, with a progress spinner and a close icon layered
 * over it. The web view's LinkListener callbacks become broadcasts for SdkRecevier, restricted to
 * the app's own package, after which the activity finishes. When Google sign-in yields a token,
 * the activity builds the Google login URL from a server token kept in default SharedPreferences,
 * loads it in the same web view and caches the name and token. Activity results go to the web view
 * and the Facebook UiLifecycleHelper, and an OK result for the Google name-task request code runs
 * the Google account sync again.
 */
package vn.zalvonor.sdk.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;

import vn.zalvonor.sdk.R;
import vn.zalvonor.sdk.googleaccount.AbstractGetNameTask;
import vn.zalvonor.sdk.googleaccount.GoogleAccount;
import vn.zalvonor.sdk.interfaces.LinkListener;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;
import vn.zalvonor.sdk.utils.Webconfig.StatusCode;
import vn.zalvonor.sdk.widget.LoginWebView;

public class LoginActivity extends Activity {

	private LoginWebView mLoginWebView;
	private Context context;
	private ProgressBar mProgress;
	private GoogleAccount googleAccount;
	private SharedPreferences sharedPre;
	private SharedPreferences.Editor editor;
	private UiLifecycleHelper uiHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googleAccount = new GoogleAccount();
		context = this.getApplicationContext();
		sharedPre = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPre.edit();

		mBundle = savedInstanceState;

		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);

		mProgress = new ProgressBar(this);
		FrameLayout.LayoutParams lpprogress = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mProgress.setLayoutParams(lpprogress);
		// Children stack in the order they are added: the web view at the bottom, the spinner
		// centred over it, then the close icon on top at the right.
		FrameLayout view = new FrameLayout(this);
		addContentView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		mLoginWebView = new LoginWebView(this, null);
		FrameLayout.LayoutParams lpwebview = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		mLoginWebView.setLayoutParams(lpwebview);
		view.addView(mLoginWebView);
		view.addView(mProgress);

		Bundle bd = getIntent().getExtras();
		// With no extras, mSwitch_user keeps its initializer "1". If extras exist but lack the
		// key, Bundle.getString gives null and that null is passed on.
		if (bd != null)
			mSwitch_user = bd.getString("switch_user");

		// listenerLink is already non-null here because field initializers run when the activity
		// is constructed, before onCreate.
		mLoginWebView.setLinkAccount(this, mBundle, listenerLink, mSwitch_user);

		mLoginWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int pro) {
				// Shows the page and removes the spinner once loading passes 90 percent. Nothing
				// happens at 90 or below, so the spinner does not return on later page loads.
				if (pro > 90) {
					mLoginWebView.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
				}
			}
		});

		close_icon = new ImageView(this);

		FrameLayout.LayoutParams lpclose_icon = new FrameLayout.LayoutParams(
				convertDpToPixel(30, this), convertDpToPixel(30, this),
				Gravity.RIGHT);
		lpclose_icon.setMargins(0, convertDpToPixel(5, this),
				convertDpToPixel(10, this), 0);

		close_icon.setLayoutParams(lpclose_icon);
		close_icon.setImageResource(R.drawable.close_icon);

		view.addView(close_icon);

		close_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private String mSwitch_user = "1";
	private Bundle mBundle;
	private ImageView close_icon;
	/**
	 * Each callback except the two token ones broadcasts an intent limited to this package with
	 * setPackage and then closes the activity.
	 */
	private LinkListener listenerLink = new LinkListener() {

		@Override
		public void onUnLinkAccount(User user) {
			Intent it = new Intent(SdkRecevier.ACTION_UNLINK);
			it.putExtra("user_info", user);
			it.setPackage(getPackageName());
			sendBroadcast(it);
			finish();
		}

		@Override
		public void onLinkAccountSucceed(boolean switchuser, User user) {
			Log.e("LinkSuccess", "LinkSuccess : " + user.getUserId());
			Intent it = new Intent(SdkRecevier.ACTION_LINK_SUCCESS);
			// The extra key is spelled "swichuser", and a receiver must read it with that exact
			// key.
			it.putExtra("swichuser", switchuser);
			Bundle extras = new Bundle();
			extras.putSerializable("user_info", user);
			it.putExtras(extras);
			it.setPackage(getPackageName());
			sendBroadcast(it);
			finish();
		}

		@Override
		public void onFail(StatusCode statuscode) {
			// Only these three status codes raise a toast; any other code is still broadcast, just
			// without one.
			if (statuscode == StatusCode.NO_NETWORK) {
				Toast.makeText(context, "NO_NETWORK!", Toast.LENGTH_LONG).show();
			} else if (statuscode == StatusCode.ERROR_NETWORK) {
				Toast.makeText(context, "ERROR_NETWORK!", Toast.LENGTH_LONG).show();
			} else if (statuscode == StatusCode.NO_GOOGLE_ACCOUNT) {
				Toast.makeText(context, "NO_GOOGLE_ACCOUNT!", Toast.LENGTH_LONG).show();
			}
			Intent it = new Intent(SdkRecevier.ACTION_FAILED);
			it.putExtra("StatusCode", statuscode);
			it.setPackage(getPackageName());
			sendBroadcast(it);
			finish();
		}

		// Empty, so a Facebook token sends nothing and leaves the activity open.
		@Override
		public void onGetTokenFacebook(String token, String displayName) {
		}

		@Override
		public void onGetTokenGooglePlay(String googleAccessToken,
				String displayName) {
			// Empty if no server token was ever stored, in which case the server-token part of the
			// URL is empty.
			String access_token_server = sharedPre.getString(
					"ACCESS_TOKEN_SERVER_RETURN", "");
			final String url =  Webconfig.URL_GOOGLE_LOGIN
					+ access_token_server + "&gg_token=" + googleAccessToken;
			Log.e("CurrentContext", "CurrentContext : " + displayName);
			// The Thread is used only as a Runnable and is never started; runOnUiThread runs its
			// run() on the main thread, where WebView calls belong.
			runOnUiThread(new Thread(new Runnable() {

				@Override
				public void run() {
					mLoginWebView.loadUrl(url);
				}
			}));
			// Putting null for the Facebook name removes that key, so only the Google name stays
			// cached; commit writes synchronously.
			editor.putString("GOOGLE_NAME_CACHE", displayName);
			editor.putString("FACEBOOK_NAME_CACHE", null);
			editor.putString("GOOGLE_TOKEN", googleAccessToken);
			editor.commit();
		}

	};

	private int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the pixels-per-dp factor: 30 dp at 480 dpi gives 90 px, and 5 dp at
		// 240 dpi gives 7.5, which is truncated to 7.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (uiHelper != null) {
			uiHelper.onResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (uiHelper != null) {
			uiHelper.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mLoginWebView != null)
			mLoginWebView.onActivityResultHelper(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);

		Log.e("SyncGoogle", "SyncGoogle again : " + resultCode);
		// Runs the Google account sync again, with the same listener and web view, only for an OK
		// result on the request code AbstractGetNameTask uses. Any other code or a cancelled
		// result stops after the forwarding above.
		if (requestCode == AbstractGetNameTask.mRequestCode
				&& resultCode == RESULT_OK) {
			Log.e("SyncGoogle", "SyncGoogle again");
			googleAccount.syncGoogleAccount(context, listenerLink, mLoginWebView);
		}

	}

}
