/*
 * Wraps the Play Store in-app billing service, asking for API version 3 on every call. startSetup
 * binds the service and keeps it in mService only when billing is supported; launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync then go through mService and fail while it is null. A
 * purchase starts in launchPurchaseFlow, which stores the request code and listener, and ends when
 * the activity passes the screen's result to handleActivityResult. Purchases and owned items are
 * kept only when their RSA signature checks against the key given to the constructor.
 */
package vn.zalvonor.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

import vn.zalvonor.sdk.interfaces.PaymentListener;
import vn.zalvonor.sdk.utils.PaymentInfo;

/**
 * Play Store in-app billing (API 3): binds the billing service, buys, queries and consumes.
 * A purchase counts only when its signature verifies with the app's public key.
 */
public class IabHelper {

	/**
	 * Codes as the billing service returns them; IabResult counts only RESULT_OK as success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * Called with consume true only after the server check succeeds; on earlier failures the
	 * purchase and payment are null.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(Boolean consume, IabResult result, Purchase purchase, PaymentInfo payment,
				PaymentListener paymentListener);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final String TAG = "IabHelper";
	private static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private final String mSignatureBase64;
	/**
	 * Used to report a failed server check on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept only when isBillingSupported answers OK; null before setup, after a disconnect and
	 * after dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	private boolean mDebugLog = false;
	/**
	 * The code and listener of the purchase in progress; handleActivityResult matches the code and
	 * then clears the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Binding and preferences use the application context, not ctx itself.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * The listener hears from onServiceConnected or, when binding fails at once, straight from
	 * this method.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// Any code but 0 here drops mService, so later calls see billing as not
						// set up.
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					mService = null;
				}
				listener.onIabSetupFinished(new IabResult(response, "Setup finished."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, naming the Play Store as the only service
		// to bind.
		serviceIntent.setPackage("com.android.vending");
		// On false the connection is dropped, so dispose will not try to unbind it.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds only if setup bound; later purchases, queries and consumes then find mService null.
	 */
	public void dispose() {
		if (mServiceConn != null && mContext != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mContext = null;
		mPurchaseListener = null;
	}

	/**
	 * On success control returns through the activity's onActivityResult into
	 * handleActivityResult; on each failure here the listener hears at once with consume false and
	 * no purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		IabResult result;
		try {
			if (mService == null) {
				result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not set up.");
			} else {
				Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
						extraData);
				// For example 0 gives a buy intent; any other code falls through to "Unable to buy
				// item" with that code.
				int response = buyIntentBundle.getInt("RESPONSE_CODE");
				if (response == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					mRequestCode = requestCode;
					mPurchaseListener = listener;
					// An empty fill-in intent and zero flags send the pending intent as the store
					// built it.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				result = new IabResult(response, "Unable to buy item");
			}
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting purchase flow");
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(false, result, null, null, null);
	}

	/**
	 * Handles the purchase screen's result: a purchase whose signature the app's key refuses fails
	 * (paymentListener.onFail); one that passes is verified with the SDK server, then handed on.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data, String transId, String amount,
			final PaymentListener paymentListener) {
		// False lets the caller handle results of other requests, or results when no purchase is
		// pending.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		final OnIabPurchaseFinishedListener purchaseListener = mPurchaseListener;
		// Cleared first, so a repeated result for the same code is ignored.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra reads as OK, but missing data reads as ERROR.
		int responseCode = data == null ? BILLING_RESPONSE_RESULT_ERROR
				: data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
			// For example RESULT_CANCELED gives 1 whatever the data holds, while RESULT_OK with a
			// code of 7 keeps 7.
			int response = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : responseCode;
			purchaseListener.onIabPurchaseFinished(false, new IabResult(response, "Purchase not completed."), null,
					null, paymentListener);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		final Purchase purchase = verifiedPurchase(purchaseData, dataSignature);
		// A refused signature ends here: the purchase listener is not called, only
		// paymentListener.onFail.
		if (purchase == null) {
			logDebug("Purchase signature verification FAILED");
			paymentListener.onFail();
			return true;
		}
		// The saved server token, or an empty one when none is saved, goes with the payment to the
		// verificator.
		String token = PreferenceManager.getDefaultSharedPreferences(mContext).getString("ACCESS_TOKEN_SERVER_RETURN", "");
		PaymentInfo payment = new PaymentInfo(transId, amount, "google", purchaseData, dataSignature);
		// Success reports consume true with the purchase; failure reaches paymentListener.onFail
		// through the main-thread handler.
		new IabVerificator(token, payment, new IabVerificator.IabVerificationListener() {
			@Override
			public void onVerificationSucceed(PaymentInfo payment) {
				purchaseListener.onIabPurchaseFinished(true, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						purchase, payment, paymentListener);
			}

			@Override
			public void onVerificationFail(IabVerificator.IabVerificationError errType, PaymentInfo payment) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						paymentListener.onFail();
					}
				});
			}
		}).execute();
		return true;
	}

	/**
	 * The store is read in doInBackground and the listener is called from onPostExecute; a null
	 * inventory is reported as ERROR.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new AsyncTask<Void, Void, Inventory>() {
			@Override
			protected Inventory doInBackground(Void... params) {
				if (mService == null) {
					return null;
				}
				Inventory inventory = new Inventory();
				try {
					String continueToken = null;
					// Pages through owned items, passing the last continuation token, until the
					// store returns none or an empty one.
					do {
						Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
						// One page with a non-OK code discards the whole inventory.
						if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
							return null;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Data and signature lists pair by index; items whose signature fails are
						// skipped quietly.
						for (int i = 0; i < data.size(); i++) {
							Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
							if (purchase != null) {
								inventory.addPurchase(purchase);
							}
						}
						continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (continueToken != null && continueToken.length() > 0);
				} catch (RemoteException e) {
					return null;
				}
				return inventory;
			}

			@Override
			protected void onPostExecute(Inventory inventory) {
				listener.onQueryInventoryFinished(inventory == null
						? new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory.")
						: new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		}.execute();
	}

	/**
	 * Consumes by the purchase token off the main thread, then gives the listener the purchase
	 * with the store's code, for example 0 once consumed.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new AsyncTask<Void, Void, IabResult>() {
			@Override
			protected IabResult doInBackground(Void... params) {
				try {
					if (mService == null) {
						return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not set up.");
					}
					int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					return new IabResult(response, "Consumed " + purchase.getSku());
				} catch (RemoteException e) {
					return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while consuming.");
				}
			}

			@Override
			protected void onPostExecute(IabResult result) {
				listener.onConsumeFinished(purchase, result);
			}
		}.execute();
	}

	/** The purchase, when its signature verifies with the app's public key; else null. */
	private Purchase verifiedPurchase(String purchaseData, String signature) {
		// Either part missing yields no purchase, without logging.
		if (purchaseData == null || signature == null) {
			return null;
		}
		try {
			// The key is the base64 X.509 form passed to the constructor, decoded again on each
			// check.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			// Checks SHA1withRSA over the UTF-8 bytes of the purchase JSON exactly as received.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchaseData.getBytes("UTF-8"));
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				// Parsing can throw JSONException, which is logged apart from other verification
				// errors.
				return new Purchase(purchaseData);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data: " + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
		}
		return null;
	}
}
