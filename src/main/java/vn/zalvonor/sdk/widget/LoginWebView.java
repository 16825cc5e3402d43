/*
 * Hosts the server's login and payment pages. setLinkAccount or setPaymentAccount stores its
 * listener and calls setUp, which enables JavaScript, installs the "SGN" bridge and the load-error
 * handler, and checks the network; only then is the page loaded with the saved server token. The
 * page answers through Bridge, whose methods hop to the UI thread and go on to the listeners, to
 * billing, or to Facebook or Google sign-in. mActivity and mPrefs come from setUp, so the bridge
 * and the helpers work only after one of the two set calls, and onActivityResultHelper and
 * onDestroyHelper pass the activity's events on to billing.
 */
package vn.zalvonor.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

import vn.zalvonor.sdk.billinginfo.BillingInfo;
import vn.zalvonor.sdk.facebook.LoginFaceBook;
import vn.zalvonor.sdk.googleaccount.GoogleAccount;
import vn.zalvonor.sdk.interfaces.LinkListener;
import vn.zalvonor.sdk.interfaces.LoginListener;
import vn.zalvonor.sdk.interfaces.PaymentListener;
import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig;
import vn.zalvonor.sdk.utils.Webconfig.StatusCode;

/**
 * The web view of the SDK's login and payment pages. The pages call back through the JavaScript
 * interface "SGN".
 */
public class LoginWebView extends WebView {

	private Activity mActivity;
	private SharedPreferences mPrefs;
	private LinkListener mLinkListener;
	private PaymentListener mPaymentListener;
	private BillingInfo mBillingInfo;
	/**
	 * linkSuccess reports switchUser true only when this is exactly "1"; the login test loads
	 * switch_user=1 and linkGuestId loads switch_user=0.
	 */
	private String mSwitchUser = "1";

	public LoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the login page for the saved token. */
	public void setLinkAccount(Activity activity, Bundle savedInstanceState, LinkListener listener, String switch_user) {
		mLinkListener = listener;
		mSwitchUser = switch_user;
		if (setUp(activity)) {
			// With token "t7" and switch "0" this loads DOMAIN +
			// "login?access_token=t7&switch_user=0"; when setUp has already reported NO_NETWORK,
			// nothing is loaded.
			loadUrl(Webconfig.URL_LOGIN + getToken() + "&switch_user=" + switch_user);
		}
	}

	/** Shows the payment page for the saved token and the game's payload. */
	public void setPaymentAccount(Activity activity, Bundle savedInstanceState, PaymentListener listener,
			String base64EncodedPublicKey, String payload) {
		mPaymentListener = listener;
		// Billing is created before the network check, so it exists even when the page is not
		// loaded, and onDestroyHelper must release it.
		mBillingInfo = new BillingInfo(base64EncodedPublicKey, activity);
		if (setUp(activity)) {
			try {
				// The payload is URL-encoded, so "a b&c" becomes "a+b%26c" and cannot break the
				// query; UTF-8 is always available, but the checked exception still has to be
				// caught, and it is reported as a network error.
				loadUrl(Webconfig.URL_PAYMENT + getToken() + "&payload=" + URLEncoder.encode(payload, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				fail(StatusCode.ERROR_NETWORK);
			}
		}
	}

	/**
	 * Runs on every set call and must come before loadUrl, since it stores the activity and
	 * preferences that getToken and Bridge use; it returns false after reporting NO_NETWORK when
	 * there is no connected active network.
	 */
	private boolean setUp(Activity activity) {
		mActivity = activity;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the methods marked @JavascriptInterface under this name, for example
		// SGN.linkSuccess(json).
		addJavascriptInterface(new Bridge(), "SGN");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A page that fails to load becomes ERROR_NETWORK; LoginTest checks this with
				// error code -2.
				fail(StatusCode.ERROR_NETWORK);
			}
		});
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			fail(StatusCode.NO_NETWORK);
			return false;
		}
		return true;
	}

	private String getToken() {
		// Gives "" when nothing is saved, which leaves the URL as "...access_token=&...".
		return mPrefs.getString("ACCESS_TOKEN_SERVER_RETURN", "");
	}

	/**
	 * The link listener wins when both are set; when neither is set, the failure goes nowhere.
	 */
	private void fail(StatusCode statusCode) {
		if (mLinkListener != null) {
			mLinkListener.onFail(statusCode);
		} else if (mPaymentListener != null) {
			mPaymentListener.onFail();
		}
	}

	public void onActivityResultHelper(int requestCode, int resultCode, Intent data) {
		// Null until setPaymentAccount runs, and again after onDestroyHelper, in which case the
		// result is dropped.
		if (mBillingInfo != null) {
			mBillingInfo.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroyHelper() {
		if (mBillingInfo != null) {
			mBillingInfo.onDestroy();
			mBillingInfo = null;
		}
	}

	/**
	 * Once the session is open, it asks Graph "me" for the name (null on error), caches it, and
	 * removes the Google name, since putString with null deletes the key. It then loads the
	 * Facebook login page with both tokens and passes the Facebook token to the link listener.
	 */
	private void loginFacebook() {
		new LoginFaceBook(mActivity).startFacebookLogin(new LoginListener() {
			@Override
			public void onFinishFacebookLogin(final Session session) {
				new Request(session, "me", null, HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						String name = response.getError() == null
								? response.getGraphObject().getInnerJSONObject().optString("name", null) : null;
						mPrefs.edit().putString("FACEBOOK_NAME_CACHE", name).putString("GOOGLE_NAME_CACHE", null)
								.commit();
						loadUrl(Webconfig.URL_FACEBOOK_LOGIN + getToken() + "&fb_token=" + session.getAccessToken());
						mLinkListener.onGetTokenFacebook(session.getAccessToken(), name);
					}
				}).executeAsync();
			}
		});
	}

	/** The page's calls; they may come off the UI thread, so each is posted to it. */
	public class Bridge {

		/**
		 * Uses the activity stored by setUp.
		 */
		private void onUiThread(Runnable runnable) {
			mActivity.runOnUiThread(runnable);
		}

		@JavascriptInterface
		public void linkSuccess(final String userJson) {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Bad JSON is only logged and the listener hears nothing; good JSON has
						// its token saved first, so later page loads and the automatic login send
						// it.
						User user = new User(userJson);
						user.save(mActivity);
						mLinkListener.onLinkAccountSucceed("1".equals(mSwitchUser), user);
					} catch (JSONException e) {
						Log.e("LoginWebView", "Bad user: " + userJson);
					}
				}
			});
		}

		@JavascriptInterface
		public void unlink(final String userJson) {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Unlike linkSuccess, this does not save the user's token.
						mLinkListener.onUnLinkAccount(new User(userJson));
					} catch (JSONException e) {
						Log.e("LoginWebView", "Bad user: " + userJson);
					}
				}
			});
		}

		@JavascriptInterface
		public void loginFacebook() {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					LoginWebView.this.loginFacebook();
				}
			});
		}

		@JavascriptInterface
		public void loginGoogle() {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					new GoogleAccount().syncGoogleAccount(mActivity, mLinkListener, LoginWebView.this);
				}
			});
		}

		@JavascriptInterface
		public void payInapp(final String sku, final String transId, final String amount) {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					// The start is reported before billing begins the purchase.
					mPaymentListener.onInappPaymentStart();
					mBillingInfo.purchaseItem(sku, transId, amount, mPaymentListener);
				}
			});
		}

		@JavascriptInterface
		public void payCard(final String transId, final String amount) {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					// A card payment is reported as succeeded at once; an amount that is not
					// numeric throws inside PaymentInfo.
					mPaymentListener.onCardPaymentFinish(true, new PaymentInfo(transId, amount, "card", null, null));
				}
			});
		}

		@JavascriptInterface
		public void payFail() {
			onUiThread(new Runnable() {
				@Override
				public void run() {
					mPaymentListener.onFail();
				}
			});
		}
	}
}
