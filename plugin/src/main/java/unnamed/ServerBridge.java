/*
 * Sends billing requests to the game server on background threads and reports each outcome to a
 * Handler. The message's what is the matching MainIabHelper OK or NG code, and its obj is the
 * parsed ServerResponse.PurchaseData or null. setHandler is expected before any request, because
 * the worker thread reads mHandler when it builds the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;

import jp.co.jalmevik.android.plugin.activity.MainActivity;
import jp.co.jalmevik.android.plugin.net.HttpRequest;

/**
 * 課金のゲームサーバーとのやりとり. 別スレッドで HttpRequest.post を呼び、結果を MainIabHelper の MSG_* でハンドラーに送る.
 */
public class ServerBridge {
	private HttpRequest mHttpRequest;
	private Handler mHandler;

	public ServerBridge(MainActivity activity, IabHelper iabHelper, MainIabHelper mainIabHelper) {
		mHttpRequest = new HttpRequest(activity, null);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 購入のペイロードを取得する (MSG_PAYLOAD_OK / MSG_PAYLOAD_NG).
	 */
	public void getPayloadFromServer() {
		request("/purchase/payload", "", null, MainIabHelper.MSG_PAYLOAD_OK, MainIabHelper.MSG_PAYLOAD_NG);
	}

	/**
	 * 購入をサーバーに送り、効果を受け取る (MSG_APPLYEFFECT_OK / MSG_APPLYEFFECT_NG).
	 */
	public void applyEffectToServer(Purchase purchase) {
		String body;
		try {
			// Both values are URL-encoded as UTF-8 form fields. If encoding throws, an empty body
			// is still posted.
			body = "purchase_data=" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8")
					+ "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8");
		} catch (Exception e) {
			body = "";
		}
		request("/purchase/apply", body, purchase, MainIabHelper.MSG_APPLYEFFECT_OK, MainIabHelper.MSG_APPLYEFFECT_NG);
	}

	/**
	 * 商品リストを取得する (MSG_PRODUCTLIST_OK / MSG_PRODUCTLIST_NG).
	 */
	public void loadProductList() {
		request("/purchase/products", "", null, MainIabHelper.MSG_PRODUCTLIST_OK, MainIabHelper.MSG_PRODUCTLIST_NG);
	}

	private void request(final String path, final String body, final Purchase purchase, final int ok, final int ng) {
		new Thread(new Runnable() {
			public void run() {
				// Runs on the new thread, so the caller never blocks. A null response skips
				// parsing and ends up as NG.
				String response = mHttpRequest.post(AppConfig.TOP_URL + path, body);
				ServerResponse.PurchaseData data = response == null ? null : ServerResponse.PurchaseData.parse(response, purchase);
				// OK is chosen only when parse returned data, meaning the server replied with
				// succeeded true. A failed post and an unsuccessful reply both send NG with obj
				// null.
				Message msg = Message.obtain(mHandler, data != null ? ok : ng, data);
				msg.sendToTarget();
			}
		}).start();
	}
}
