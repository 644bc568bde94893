/*
 * Holds owned purchases in a map keyed by SKU. Adding a second purchase with the same SKU replaces
 * the first, and erasing removes by SKU, whichever instance is passed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有しているアイテム (未消費の購入).
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getOwnedSkus() {
		// Returns a new list, so callers can change it without touching the map. Its order follows
		// the HashMap and is unspecified.
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<Purchase> getPurchasesByType(String itemType) {
		List<Purchase> result = new ArrayList<Purchase>();
		for (Purchase p : mPurchaseMap.values()) {
			if (p.getItemType().equals(itemType)) {
				result.add(p);
			}
		}
		return result;
	}

	public void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public void erasePurchase(Purchase p) {
		mPurchaseMap.remove(p.getSku());
	}
}
