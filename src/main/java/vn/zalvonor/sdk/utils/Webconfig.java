/*
 * Builds each server address once, at class initialization, by appending a path to DOMAIN, so
 * sgn.domain has to be set before this class is first used and must end with "/".
 */
package vn.zalvonor.sdk.utils;

/**
 * Addresses of the SDK server. The domain comes from the system property sgn.domain.
 */
public class Webconfig {

	public static final String DOMAIN = System.getProperty("sgn.domain", "https://sgn.invalid/");

	public static final String AUTO_LOGIN = DOMAIN + "autologin";
	public static final String INAPP_VERIFY = DOMAIN + "inapp/verify";

	/**
	 * These end with "access_token=", so callers append the token directly and then further
	 * "&name=value" parameters.
	 */
	public static final String URL_LOGIN = DOMAIN + "login?access_token=";
	public static final String URL_GOOGLE_LOGIN = DOMAIN + "login/google?access_token=";
	public static final String URL_FACEBOOK_LOGIN = DOMAIN + "login/facebook?access_token=";
	public static final String URL_PAYMENT = DOMAIN + "payment?access_token=";
	public static final String URL_PROFILE = DOMAIN + "profile?access_token=";

	public enum StatusCode {
		NO_NETWORK, ERROR_NETWORK, NO_GOOGLE_ACCOUNT, PAYMENT_FAILED, INNAPP_FAILED, PUBLISH_PERMISSION_DENIED,
		SHARE_FAILED, NO_FACEBOOKAPP, CANCEL_INVITE, INVITE_FAILED
	}
}
