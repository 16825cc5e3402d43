/*
 * Hosts the SDK's payment web view full screen, under a progress bar and a close icon. It hands
 * the web view this activity's payment listener, plus an optional payload and public key taken
 * from the launching intent. Payment outcomes come back through that listener and are sent as
 * broadcasts for SdkRecevier restricted to the app's package, each followed by finish(). Activity
 * results and destruction are forwarded to the web view.
 */
package vn.zalvonor.sdk.activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import vn.zalvonor.sdk.interfaces.PaymentListener;
import vn.zalvonor.sdk.recevier.SdkRecevier;
import vn.zalvonor.sdk.utils.PaymentInfo;
import vn.zalvonor.sdk.utils.Webconfig.StatusCode;
import vn.zalvonor.sdk.widget.LoginWebView;

public class PaymentActivity extends Activity {
	Context context;
	private LoginWebView mLoginWebView;
	private ProgressBar mProgress;
	/**
	 * Empty by default. If extras exist without "payload", getString replaces it with null before
	 * it reaches setPaymentAccount.
	 */
	private String mPayload = "";
	/**
	 * Passed to setPaymentAccount as is, unless the intent carries a non-empty "publickeyPayment"
	 * extra, which replaces it.
	 */
	private String mBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	private Bundle mBundle;
	private ImageView close_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getApplicationContext();
		mBundle = savedInstanceState;
		FrameLayout view = new FrameLayout(this);
		addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mProgress = new ProgressBar(this);
		FrameLayout.LayoutParams lpprogress = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mProgress.setLayoutParams(lpprogress);

		mLoginWebView = new LoginWebView(this, null);
		FrameLayout.LayoutParams lpwebview = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		mLoginWebView.setLayoutParams(lpwebview);
		view.addView(mLoginWebView);
		view.addView(mProgress);

		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			mPayload = bd.getString("payload");
			String publickey = bd.getString("publickeyPayment");
			if (publickey != null && publickey.length() > 0) {
				mBase64EncodedPublicKey = publickey;
			}
		}

		// paymentListener is non-null here because field initializers run at construction, before
		// onCreate.
		mLoginWebView.setPaymentAccount(this, mBundle, paymentListener,
				mBase64EncodedPublicKey, mPayload);
		
		
		mLoginWebView.requestFocus();
		mLoginWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int pro) {
				// Unlike LoginActivity, progress at or below 90 brings the spinner back, so each
				// new page load shows it again until loading passes 90.
				mProgress.setProgress(pro);
				if (pro > 90) {
					mLoginWebView.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
				} else {
					if(mProgress.getVisibility()!=View.VISIBLE)
						mProgress.setVisibility(View.VISIBLE);
				}
			}
		});

		close_icon = new ImageView(this);

		FrameLayout.LayoutParams lpclose_icon = new FrameLayout.LayoutParams(
				convertDpToPixel(30, this), convertDpToPixel(30, this),
				Gravity.RIGHT);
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
		// Same conversion as in LoginActivity: 10 dp at 320 dpi is 10 × 2 = 20 px, and any
		// fraction is truncated.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view's own cleanup runs after the activity's super.onDestroy().
		if (mLoginWebView != null)
			mLoginWebView.onDestroyHelper();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mLoginWebView != null)
			mLoginWebView.onActivityResultHelper(requestCode, resultCode, data);
	}

	/**
	 * Holds the payment from the last onInappPaymentFinish call and stays null until then.
	 */
	PaymentInfo mPayment;
	/**
	 * Three of the four callbacks can end the activity; onInappPaymentStart does nothing.
	 */
	private PaymentListener paymentListener = new PaymentListener() {
		@Override
		public void onInappPaymentStart() {

		}

		@Override
		public void onInappPaymentFinish(boolean isSucceeded,
				PaymentInfo payment) {
			mPayment = payment;

			// Broadcast whether or not the purchase succeeded. Receivers tell the cases apart by
			// the "isSucceeded" extra and get the PaymentInfo under "payment_info".
			Intent it = new Intent(SdkRecevier.ACTION_PAYMENT_FINISH);
			Bundle extras = new Bundle();
			extras.putSerializable("payment_info", payment);
			it.putExtras(extras);
			it.putExtra("isSucceeded", isSucceeded);
			it.setPackage(getPackageName());
			sendBroadcast(it);
			finish();
		}

		@Override
		public void onFail() {
			// The failure goes out with the generic ACTION_FAILED action and
			// StatusCode.PAYMENT_FAILED, with no PaymentInfo attached.
			Intent it = new Intent(SdkRecevier.ACTION_FAILED);
			it.putExtra("StatusCode", StatusCode.PAYMENT_FAILED);
			it.putExtra("isSucceeded", false);
			it.setPackage(getPackageName());
			sendBroadcast(it);
			finish();

		}

		@Override
		public void onCardPaymentFinish(boolean isSuccess, PaymentInfo payment) {
			// A failed card payment sends no broadcast and leaves the activity open, unlike the
			// in-app path, which reports both outcomes.
			if (isSuccess) {
				Intent it = new Intent(SdkRecevier.ACTION_PAYMENT_FINISH);
				Bundle extras = new Bundle();
				extras.putSerializable("payment_info", payment);
				it.putExtra("isSucceeded", isSuccess);
				it.putExtras(extras);
				it.setPackage(getPackageName());
				sendBroadcast(it);
				finish();
			}
		}

	};
}
