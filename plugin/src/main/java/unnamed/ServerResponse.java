/*
 * Parses game-server JSON replies and keeps one only when its "succeeded" flag is true.
 * PurchaseData then reads the payload, effects, prices, points and products from the stored
 * JSONObject on each call. It also carries the Purchase the request was about, which is null for
 * requests not tied to a purchase.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ゲームサーバーの応答.
 */
public class ServerResponse {

	/**
	 * 課金に関するサーバーの応答: ペイロード、効果、価格、ポイント、商品リスト.
	 */
	public static class PurchaseData {
		private JSONObject mJson;
		private Purchase mPurchase;

		/**
		 * @return 応答. succeeded が true でなければ null
		 */
		public static PurchaseData parse(String body, Purchase purchase) {
			try {
				JSONObject json = new JSONObject(body);
				// A parse error is logged and mapped to null, the same as an unsuccessful reply.
				// Callers therefore see a single failure signal.
				if (!JsonUtils.getBoolean(json, "succeeded")) {
					return null;
				}
				PurchaseData data = new PurchaseData();
				data.mJson = json;
				data.mPurchase = purchase;
				return data;
			} catch (Exception e) {
				AppLogger.debug(PurchaseData.class, "parse Exception : " + e.getMessage());
				return null;
			}
		}

		public String getPayload() {
			return JsonUtils.getString(mJson, "payload");
		}

		public String[] getEffectArray() {
			JSONArray effects = JsonUtils.getJSONArray(mJson, "effects");
			// Copies the JSON array into a plain String array of the same length, one optString
			// per index.
			String[] result = new String[effects.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = effects.optString(i);
			}
			return result;
		}

		public JSONObject getPriceJson() {
			return JsonUtils.getJSONObject(mJson, "prices");
		}

		public JSONObject getPointJson() {
			return JsonUtils.getJSONObject(mJson, "points");
		}

		public Purchase getPurchase() {
			return mPurchase;
		}

		public String getProductListString() {
			// Serialises the products array back to JSON text, so it can be handed on as one
			// string.
			return JsonUtils.getJSONArray(mJson, "products").toString();
		}
	}
}
