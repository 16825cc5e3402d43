package vn.zalvonor.sdk.googleaccount;

import android.content.Context;

import vn.zalvonor.sdk.interfaces.LinkListener;
import vn.zalvonor.sdk.widget.LoginWebView;

/**
 * Google sign-in of the login page.
 */
public class GoogleAccount {

	public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	/** Takes the first Google account of the device and hands its token to the listener. */
	public void syncGoogleAccount(Context context, LinkListener listener, LoginWebView loginWebView) {
		new GetNameInForeground(context, null, SCOPE, listener, loginWebView).syncGoogleAccount(context, listener,
				loginWebView);
	}
}
