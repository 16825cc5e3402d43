/*
 * FBSessionStatusCallback calls it with the open session once Facebook login finishes.
 */
package vn.zalvonor.sdk.interfaces;

import com.facebook.Session;

public interface LoginListener {

	void onFinishFacebookLogin(Session session);
}
