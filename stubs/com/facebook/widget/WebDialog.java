/*
 * Stand-in for the Facebook SDK's requests dialog: no Facebook page here, so it shows a dialog
 * whose Send completes with a new request id and to[i] = the ids of its "to" parameter (without
 * one, the ids of the filled /me/invitable_friends), and whose Cancel completes with
 * FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class WebDialog extends AlertDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.parameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, parameters, listener);
		}
	}

	private final Session session;
	private final Bundle parameters;
	private final OnCompleteListener listener;

	WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.parameters = parameters;
		this.listener = listener;
		setTitle("Facebook");
		setMessage(parameters.getString("message"));
		setButton(BUTTON_POSITIVE, "Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send();
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WebDialog.this.listener.onComplete(null, new FacebookOperationCanceledException("User canceled"));
			}
		});
	}

	private void send() {
		String to = parameters.getString("to");
		if (!TextUtils.isEmpty(to)) {
			complete(TextUtils.split(to, ","));
			return;
		}
		// Unlike the real requests dialog, which lets the user choose friends on its own Facebook
		// page and makes no such call, this stub asks the graph itself; if the call fails, it
		// still completes with an empty bundle and no error.
		new Request(session, "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				List<String> ids = new ArrayList<String>();
				if (response.getError() == null) {
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						ids.add(data.optJSONObject(i).optString("id"));
					}
				}
				complete(ids.toArray(new String[0]));
			}
		}).executeAsync();
	}

	private void complete(String[] ids) {
		Bundle values = new Bundle();
		if (ids.length > 0) {
			values.putString("request", UUID.randomUUID().toString());
		}
		for (int i = 0; i < ids.length; i++) {
			values.putString("to[" + i + "]", ids[i].trim());
		}
		listener.onComplete(values, null);
	}
}
