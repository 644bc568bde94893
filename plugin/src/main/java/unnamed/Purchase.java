/*
 * Parses the JSON purchase record once in the constructor. It keeps the raw JSON and the signature
 * next to the extracted order id, SKU, payload and token, which the getters return unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリ内課金の購入情報 (Google Play の INAPP_PURCHASE_DATA).
 */
public class Purchase {
	private String mItemType;
	private String mOriginalJson;
	private String mSignature;
	private String mOrderId;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Malformed JSON throws JSONException out of the constructor, so no partly filled Purchase
		// is created.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString gives an empty string for a missing key, so absent fields read as "" rather
		// than null.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// The token is taken from "token" if that key is present, else from "purchaseToken", else
		// it is empty.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOrderId() {
		return mOrderId;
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

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
