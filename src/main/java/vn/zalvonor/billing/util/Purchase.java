/*
 * Parses the purchase JSON the store returns, keeping its product id, developer payload and
 * purchase token; missing fields become empty strings through optString, while text that is not
 * JSON throws.
 */
package vn.zalvonor.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store returns it: its JSON data and signature.
 */
public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}
}
