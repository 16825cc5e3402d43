/*
 * Shows the profile web page full screen with a progress spinner and a close icon over it.
 * onCreate builds a FrameLayout in code, with the web view at the bottom, the spinner centred
 * above it and the close icon in the top right corner. The page address is Webconfig.URL_PROFILE
 * followed by the token saved under ACCESS_TOKEN_SERVER_RETURN, or nothing after it when no token
 * is saved. The spinner hides once loading passes 90 percent, and a tap on the icon finishes the
 * activity.
 */
package vn.zalvonor.sdk.activites;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import vn.zalvonor.sdk.R;
import vn.zalvonor.sdk.utils.Webconfig;

public class ProfileActivity extends Activity {
	private WebView mWebView;
	private ProgressBar mProgress;
	private ImageView close_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout view = new FrameLayout(this);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mProgress = new ProgressBar(this);
		mProgress.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mWebView = new WebView(this);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		view.addView(mWebView);
		// Added after the web view, so it draws on top.
		view.addView(mProgress);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int pro) {
				// The spinner only hides here; nothing in this class shows it again on later
				// loads.
				if (pro > 90) {
					mProgress.setVisibility(View.GONE);
				}
			}
		});
		String token = PreferenceManager.getDefaultSharedPreferences(this).getString("ACCESS_TOKEN_SERVER_RETURN", "");
		mWebView.loadUrl(Webconfig.URL_PROFILE + token);

		close_icon = new ImageView(this);
		FrameLayout.LayoutParams lpclose_icon = new FrameLayout.LayoutParams(
				convertDpToPixel(30, this), convertDpToPixel(30, this),
				Gravity.RIGHT);
		// Places the icon 5 dp from the top and 10 dp from the right.
		lpclose_icon.setMargins(0, convertDpToPixel(5, this),
				convertDpToPixel(10, this), 0);
		close_icon.setLayoutParams(lpclose_icon);
		close_icon.setImageResource(R.drawable.close_icon);
		view.addView(close_icon);
		close_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private int convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Scales by densityDpi over the 160 dpi baseline and truncates, so 30 dp at 480 dpi gives
		// 90 px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
}
