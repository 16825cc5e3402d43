package vn.zalvonor.sdk.facebook;

import android.app.Activity;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

import vn.zalvonor.sdk.interfaces.LoginListener;

/**
 * Session callback of the Facebook login: once the session is open, asks for the publish
 * permissions it still lacks, then tells the listener that the login is finished.
 */
public class FBSessionStatusCallback implements Session.StatusCallback {

	private final LoginListener listener;
	private final List<String> publishPerms;
	private final Activity activity;

	public FBSessionStatusCallback(LoginListener listener, List<String> publishPerms, Activity activity) {
		this.listener = listener;
		this.publishPerms = publishPerms;
		this.activity = activity;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (exception != null || !session.isOpened()) {
			return;
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : publishPerms) {
			if (!session.getPermissions().contains(permission)) {
				missing.add(permission);
			}
		}
		// Asked once: after the answer (OPENED_TOKEN_UPDATED) the login finishes with what was granted.
		if (!missing.isEmpty() && state == SessionState.OPENED) {
			session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, missing));
			return;
		}
		listener.onFinishFacebookLogin(session);
	}
}
