/*
 * Callbacks of the login page: link and unlink results, failures with a StatusCode, and Facebook
 * or Google tokens with a display name.
 */
package vn.zalvonor.sdk.interfaces;

import vn.zalvonor.sdk.utils.User;
import vn.zalvonor.sdk.utils.Webconfig.StatusCode;

public interface LinkListener {

	void onUnLinkAccount(User user);

	void onLinkAccountSucceed(boolean switchUser, User user);

	void onFail(StatusCode statusCode);

	void onGetTokenFacebook(String token, String displayName);

	void onGetTokenGooglePlay(String googleAccessToken, String displayName);
}
