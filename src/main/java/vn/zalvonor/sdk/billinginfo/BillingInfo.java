package vn.zalvonor.sdk.billinginfo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import vn.zalvonor.billing.util.IabHelper;
import vn.zalvonor.billing.util.IabResult;
import vn.zalvonor.billing.util.Inventory;
import vn.zalvonor.billing.util.Purchase;
import vn.zalvonor.sdk.interfaces.PaymentListener;
import vn.zalvonor.sdk.utils.PaymentInfo;

/**
 * In-app billing wrapper around IabHelper.
 */
public class BillingInfo
{
	private String						mBase64EncodedPublicKey;
	private Activity					mActivity;
	static final int					RC_REQUEST	= 10001;
	private IabHelper					mHelper;
	private String						mSku;
	private String						mTransId;
	private String						mAmount;
	private PaymentListener				mPaymentListener;
	private PaymentInfo					mPayment;

	IabHelper.OnIabPurchaseFinishedListener	mPurchaseFinishedListener		= new IabHelper.OnIabPurchaseFinishedListener()
																				{
																					@Override
																					public void onIabPurchaseFinished(Boolean consume, IabResult result, final Purchase purchase,
																							PaymentInfo payment, PaymentListener paymentListener)
																					{
																						if(mHelper == null)
																							return;
																						if(result.isFailure())
																						{
																							return;
																						}
																						if(!verifyDeveloperPayload(purchase))
																						{
																							return;
																						}
																						if(!purchase.getSku().equals(mSku))
																						{
																							return;
																						}
																						if(consume)
																						{

																							mPaymentListener = paymentListener;
																							mPayment = payment;
																							mActivity.runOnUiThread(new Runnable()
																							{
																								@Override
																								public void run()
																								{
																									mHelper.consumeAsync(purchase, mConsumeFinishedListener);
																								}
																							});
																						}
																					}
																				};

	IabHelper.QueryInventoryFinishedListener	mGotInventoryListener			= new IabHelper.QueryInventoryFinishedListener()
																				{
																					@Override
																					public void onQueryInventoryFinished(IabResult result, Inventory inventory)
																					{
																						if(mHelper == null)
																							return;
																						if(result.isFailure())
																						{
																							return;
																						}
																						Purchase gasPurchase = inventory.getPurchase(mSku);
																						if(gasPurchase != null && verifyDeveloperPayload(gasPurchase))
																						{
																							mHelper.consumeAsync(inventory.getPurchase(mSku), mConsumeFinishedListener);
																							return;
																						}
																					}
																				};

	IabHelper.OnConsumeFinishedListener			mConsumeFinishedListener		= new IabHelper.OnConsumeFinishedListener()
																				{
																					public void onConsumeFinished(Purchase purchase, IabResult result)
																					{
																						if(mHelper == null)
																							return;
																						if(result.isSuccess())
																						{
																							Log.e("mPayment", "mPayment Success : " + mPayment.getPurchase_data() + " Amount : "
																									+ mPayment.getAmount() + " Method : " + mPayment.getPaymentMethod());
																							mPaymentListener.onInappPaymentFinish(true, mPayment);
																						}
																						else
																						{
																							mPaymentListener.onInappPaymentFinish(false, mPayment);
																						}
																					}
																				};

	public BillingInfo(String base64EncodedPublicKey, Activity activity)
	{
		mBase64EncodedPublicKey = base64EncodedPublicKey;
		mActivity = activity;
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(mActivity, mBase64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if(!result.isSuccess())
				{
					// Oh noes, there was a problem.

					return;
				}
				if(mHelper == null)
					return;
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	boolean verifyDeveloperPayload(Purchase purchase)
	{
		String payload = purchase.getDeveloperPayload();
		/*
		 * TODO: verify that the developer payload of the purchase is correct. It will be the same one that you sent when initiating the purchase. WARNING: Locally
		 * generating a string to compare with this string from the server is fragile: if both are accidentally generated using the same salt or technique, you will be
		 * unaware of any security vulnerability. It is better to generate the string on your servers, store it in your database, and then compare this string against what you
		 * stored in your database.
		 */
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mHelper != null)
			// Pass on the activity result to the helper for handling
			mHelper.handleActivityResult(requestCode, resultCode, data, mTransId, mAmount, mPaymentListener);
	}

	public void purchaseItem(String sku, String transId, String amount, PaymentListener paymentListener)
	{
		String payload = transId;
		mSku = sku;
		mTransId = transId;
		mAmount = amount;
		mPaymentListener = paymentListener;
		mHelper.launchPurchaseFlow(mActivity, mSku, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	public void onDestroy()
	{
		if(mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
	}
}
