/*
 * Stand-in for the Play Store's billing service, registered by a run for the billing bind intent.
 * It answers unpaid: its purchase screen comes back cancelled and nothing is owned, unless a test's
 * own call to setPaid(true) says otherwise. Then the screen returns purchase data for the sku and
 * payload asked, signed with the store's own new key, never with one of the app's.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInStore extends IInAppBillingService.Stub {

	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";

	/** The store's purchase screen: it answers at once with the result that the store put in its intent. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent answer = new Intent().putExtras(getIntent());
			answer.removeExtra("resultCode");
			setResult(getIntent().getIntExtra("resultCode", RESULT_CANCELED), answer);
			finish();
		}
	}

	private final Context context;
	private final KeyPair storeKey;
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private boolean paid;

	public StandInStore(Context context) {
		this.context = context;
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			storeKey = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Every version, package and type is reported as supported with 0, whereas the Play Store
		// can report billing as unavailable.
		return 0;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(context, PurchaseScreen.class);
		if (paid) {
			String[] purchase = purchase(packageName, sku, developerPayload);
			screen.putExtra("resultCode", Activity.RESULT_OK);
			screen.putExtra("RESPONSE_CODE", 0);
			screen.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
			screen.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
		} else {
			screen.putExtra("resultCode", Activity.RESULT_CANCELED);
			screen.putExtra("RESPONSE_CODE", 1);
		}
		Bundle buy = new Bundle();
		buy.putInt("RESPONSE_CODE", 0);
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return buy;
	}

	private String[] purchase(String packageName, String sku, String developerPayload) {
		String token = UUID.randomUUID().toString();
		try {
			String data = new JSONObject().put("orderId", "GPA." + token).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(storeKey.getPrivate());
			signer.update(data.getBytes("UTF-8"));
			String[] purchase = { data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), sku };
			owned.put(token, purchase);
			return purchase;
		} catch (JSONException | GeneralSecurityException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
			skus.add(purchase[2]);
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
