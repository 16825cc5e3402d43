/*
 * Stand-in for the Facebook SDK 3 session: no Facebook here, so a session opens at once with the
 * permissions asked and a new token, and a request for publish permissions grants them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private final List<String> permissions = new ArrayList<String>();
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private StatusCallback callback;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Without the login screen there is no cached session to open. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * Only the publish and manage prefixes count here, whereas the Facebook SDK also treats a few
	 * named permissions as publish ones.
	 */
	public static boolean isPublishPermission(String permission) {
		return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
	}

	public void openForRead(OpenRequest request) {
		permissions.addAll(request.permissions);
		accessToken = "fb-" + UUID.randomUUID();
		callback = request.callback;
		changeState(SessionState.OPENED);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		for (String permission : request.permissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	private void changeState(SessionState newState) {
		state = newState;
		if (callback != null) {
			// The callback runs at once, inside the call that changed the state, whereas the SDK
			// posts it to a handler.
			callback.call(this, state, null);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
