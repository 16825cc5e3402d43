/*
 * Stand-in for the Facebook SDK's share dialog: present() starts the Facebook app's activity for a
 * result, with the share's fields. The app answers RESULT_OK with the completion gesture ("post"
 * or "cancel") as the extra "completionGesture"; UiLifecycleHelper hands that answer on.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String COMPLETION_GESTURE_CANCEL = "cancel";
	public static final String EXTRA_COMPLETION_GESTURE = "completionGesture";
	static final int REQUEST_CODE = 0xface;

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	/** A share that waits for the Facebook app's answer to its request code. */
	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result.getString(EXTRA_COMPLETION_GESTURE);
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private final Intent intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_PACKAGE);

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			intent.putExtra("name", name);
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			intent.putExtra("link", link);
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			intent.putExtra("picture", picture);
			return this;
		}

		public ShareDialogBuilder setCaption(String caption) {
			intent.putExtra("caption", caption);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, intent);
		}
	}

	private final Activity activity;
	private final Intent intent;

	FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	public PendingCall present() {
		activity.startActivityForResult(intent, REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}
}
