/*
 * Holds owned purchases keyed by sku in insertion order; queryInventoryAsync fills it through the
 * package-private addPurchase, and a second purchase of one sku replaces the first.
 */
package vn.zalvonor.billing.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store holds as owned, by sku.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
