/* Stand-in for the Facebook SDK's share dialog: present() starts the Facebook app's activity with the share's fields. */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;

public class FacebookDialog {

	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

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

	public void present() {
		activity.startActivity(intent);
	}
}
