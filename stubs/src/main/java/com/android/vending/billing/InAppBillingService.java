package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service: it keeps purchases in memory and answers
 * unpaid. A buy intent only starts a pending purchase; it becomes paid when a test's own call to
 * {@link #pay} says so, which gives the result that Play's purchase screen hands back.
 */
public class InAppBillingService extends Service {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	/** Pending purchases by sku: their payload. */
	private static final Map<String, String> pending = new LinkedHashMap<String, String>();
	/** Paid, unconsumed purchases by token: their purchase data. */
	private static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			synchronized (owned) {
				for (JSONObject purchase : owned.values()) {
					if (sku.equals(purchase.optString("productId"))) {
						bundle.putInt("RESPONSE_CODE", 7);
						return bundle;
					}
				}
				pending.put(sku, developerPayload);
			}
			Intent intent = new Intent(ACTION_PURCHASE).putExtra("sku", sku);
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, intent, 0));
			return bundle;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// The type and continuation token are ignored: every owned purchase comes in one page.
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (owned) {
				for (JSONObject purchase : owned.values()) {
					skus.add(purchase.optString("productId"));
					data.add(purchase.toString());
					// Play gives a Base64 signature made with the app's key; this stub gives an
					// empty one.
					signatures.add("");
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				return owned.remove(purchaseToken) != null ? 0 : 8;
			}
		}
	};

	/**
	 * The user pays the pending purchase of this sku on Play's screen.
	 *
	 * @return the result data that the purchase screen hands back to the app
	 */
	public static Intent pay(String packageName, String sku) throws Exception {
		JSONObject purchase = new JSONObject();
		synchronized (owned) {
			if (!pending.containsKey(sku)) {
				throw new IllegalStateException("no pending purchase of " + sku);
			}
			String token = UUID.randomUUID().toString();
			purchase.put("orderId", "GPA." + token.substring(0, 8));
			purchase.put("packageName", packageName);
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", pending.remove(sku));
			purchase.put("purchaseToken", token);
			owned.put(token, purchase);
		}
		return new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	/** Forgets every purchase. */
	public static void reset() {
		synchronized (owned) {
			pending.clear();
			owned.clear();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
