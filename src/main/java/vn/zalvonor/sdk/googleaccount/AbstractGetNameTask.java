package vn.zalvonor.sdk.googleaccount;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import vn.zalvonor.sdk.interfaces.LinkListener;
import vn.zalvonor.sdk.utils.Webconfig.StatusCode;
import vn.zalvonor.sdk.widget.LoginWebView;

/**
 * Fetches the Google token of an account off the UI thread and hands it, with the account name,
 * to the listener.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {

	public static int mRequestCode = 1001;

	protected Context mContext;
	protected String mEmail;
	protected String mScope;
	protected LinkListener mListener;

	public AbstractGetNameTask(Context context, String email, String scope, LinkListener listener,
			LoginWebView loginWebView) {
		mContext = context;
		mEmail = email;
		mScope = scope;
		mListener = listener;
	}

	protected abstract String fetchToken() throws IOException;

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String token = fetchToken();
			if (token != null) {
				mListener.onGetTokenGooglePlay(token, mEmail);
			}
		} catch (IOException e) {
			onError("Following Error occured, please try again. " + e.getMessage(), e);
		}
		return null;
	}

	/** Reports the failure to the listener on the UI thread. */
	protected void onError(String msg, Exception e) {
		Log.e("GetNameTask", msg);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onFail(StatusCode.ERROR_NETWORK);
			}
		});
	}
}
