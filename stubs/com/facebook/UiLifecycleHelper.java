/*
 * Stand-in for the Facebook SDK's lifecycle helper: the stand-in session needs no saving,
 * restoring or login screen results, so each lifecycle call has nothing to do. It keeps the share
 * dialog's pending call and hands the Facebook app's answer to it to the caller's callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private FacebookDialog.PendingCall pendingCall;

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	/** A result for the pending call completes it when the app answered OK, else it is an error. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle results = data == null ? null : data.getExtras();
		if (resultCode == Activity.RESULT_OK && results != null) {
			callback.onComplete(call, results);
		} else {
			callback.onError(call, new FacebookException("The Facebook app gave no result"), results);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
