/*
 * Talks to the game server with the Apache HTTP client and reports outcomes to a Handler as
 * Message.what codes. A first getForUuid(url, true) fetches a public key and nonce and keeps that
 * response's cookies in the static mCookieStore. A later getForUuid(url, false) sends those
 * cookies once, clears them, and decrypts the issued UUID and tracking ID into storage.
 * postForLogin and post also replace mCookieStore and copy AppConfig.DOMAIN cookies into the
 * WebView CookieManager. Every constructor call rebuilds the static USER_AGENT shared by all
 * instances.
 */
package jp.co.jalmevik.android.plugin.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.OAuthSigner;
import unnamed.TrackingPrefs;
import unnamed.CronTimeUtils;
import unnamed.UserIdStore;
import unnamed.UuidManager;

public class HttpRequest {

	private static String	        USER_AGENT;
	private static final int        HttpTimeout = 24 * 1000;

	/**
	 * Shared across instances, background tasks and the UI thread; each request that replaces it
	 * drops the cookies it held before.
	 */
	private static CookieStore mCookieStore;

	private Context         mContext;
	private Handler         mHandler;

	/***
	 * コンストラクタ
	 *
	 * @param context
	 * @param handler
	 */
	public HttpRequest(Context context, Handler handler) {
		String appVersionName = "0";
		int resId;
	    try {
	    	// Reads the version of AppConfig.PACKAGE_NAME, not of the context's package; if that
	    	// package is not found, the version stays "0".
	    	appVersionName = context.getPackageManager().getPackageInfo(AppConfig.PACKAGE_NAME, PackageManager.GET_META_DATA).versionName;
	    } catch (PackageManager.NameNotFoundException e1) {
	    }
	    resId = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		// For example, app name "Game", version "1.2" and Android 10 give "Game/1.2 (Linux; U;
		// Android 10)". The encoding below turns this into
		// "Game%2F1.2+%28Linux%3B+U%3B+Android+10%29".
		USER_AGENT = context.getString(resId) + "/" + appVersionName + " (Linux; U; Android " + Build.VERSION.RELEASE + ")";
	    try{
	    	USER_AGENT = URLEncoder.encode(USER_AGENT, "UTF-8");
	    }catch(Exception e){
	    }
		mContext = context;
		mHandler = handler;
	}

	/***
	 * 成否をノンブロッキングで返す
	 *
	 * @param result
	 */
	private void sendMessageToHandler(int result) {

		AppLogger.debug(this, "sendMessageToHandler start " + result);
		// Delivered on the handler's own thread, so codes sent from doInBackground reach the
		// caller asynchronously.
		Message msg = new Message();
		msg.what = result;
		mHandler.sendMessage(msg);
		AppLogger.debug(this, "sendMessageToHandler end");
	}

	/***
	 * 成否をノンブロッキングで返す(セッションID対応)
	 *
	 * @param result
	 * @param sessionid
	 */
	private void sendMessageToHandler(int result, String sessionid) {

		AppLogger.debug(this, "sendMessageToHandler start");
		Message msg = new Message();
		msg.what = result;
		// obj carries the session id that goes with code 6.
		msg.obj = sessionid;
		mHandler.sendMessage(msg);
		AppLogger.debug(this, "sendMessageToHandler end");
	}

	/***
	 * ネットワークの状態を GETメソッドで確認する<br>
	 * </br>
	 *
	 * 1 : 公開鍵の書き込み成功
	 * 2 : 公開鍵の書き込み失敗
	 * 4 : 通信失敗
	 *
	 * @param url
	 * @throws Exception
	 */
	public void getForUuid(final String url, boolean makeUuid) throws Exception {

		// Runs the GET off the main thread and reports every outcome from doInBackground, so the
		// pre and post hooks are empty. With makeUuid true the codes are 1 (key stored) or 2 (any
		// failure). With makeUuid false, a non-200 status or an exception gives 4; otherwise the
		// code comes from analysisPublicationResponse.
		class AsyncTaskGetForUuid extends AsyncTask<Void, Void, Void> {

			public int status;

			public void onPreExecute() {
			}

			public void onPostExecute(Void v) {
			}

			@Override
			public Void doInBackground(Void... params) {

				AppLogger.debug(this, "get : url = " + url);

				try {
					HttpGet method = new HttpGet(url);
					DefaultHttpClient client = new DefaultHttpClient();
					client.getParams().setParameter("http.useragent", USER_AGENT);
					AppLogger.debug(this, "get : USER_AGENT = " + USER_AGENT);

					//保存済みのCookieがあれば使用して破棄する
					if (makeUuid == false) {

						// Saved cookies serve one request only; a second issue call without a new
						// key request goes out with no saved cookies.
						if (mCookieStore != null) {
							client.setCookieStore(mCookieStore);
							mCookieStore = null;
						}
					}

					HttpResponse response = client.execute(method);
					status = response.getStatusLine().getStatusCode();
					AppLogger.debug(this, "get : status = " + status);

					if (status != HttpStatus.SC_OK) {
						if(makeUuid){
							sendMessageToHandler(2);
						}else{
							sendMessageToHandler(4);
						}
						return null;
					}

					if (makeUuid) {
						// Kept so the following issue request carries this session's cookies.
						mCookieStore = client.getCookieStore();
						String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						if(checkNetWorkInfoResponse(body)){
							sendMessageToHandler(1);
						}else{
							sendMessageToHandler(2);
						}
					} else {
						String body = EntityUtils.toString(response.getEntity(), "UTF-8");
						// status now holds a result code, not the HTTP status.
						status = analysisPublicationResponse( body );
						sendMessageToHandler(status);
					}

				} catch (Exception e) {
					AppLogger.debug(this, "get doInBackground Exception : " + e.getMessage());
					sendMessageToHandler(makeUuid ? 2 : 4);
				}
				return null;
			}
		}
		;
		AsyncTaskGetForUuid task = new AsyncTaskGetForUuid();
		task.execute();
	}

	/***
	 * POST文字列送信
	 *
	 * @param url
	 * @param jsondata
	 * @return
	 */
	public String post(String url, String jsondata) {

		// Blocks the calling thread and returns the response body on HTTP 200; any exception,
		// including a non-200 status, gives null.
		CookieManager cookieManager;
		HttpPost method;
		DefaultHttpClient client;

		try {
			method = new HttpPost(url);
			client = new DefaultHttpClient();

			cookieManager = CookieManager.getInstance();

			StringEntity entity = new StringEntity(jsondata);
			entity.setChunked(false);
			entity.setContentType("application/x-www-form-urlencoded");
			method.setEntity(entity);
			// Sends whatever cookies the last key or login request left in the shared store.
			client.setCookieStore(mCookieStore);
			method.setHeader("Authorization", OAuthSigner.oAuthorizationHeader(url));

			HttpResponse response = client.execute(method);
			int status = response.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				AppLogger.debug(this, "HttpStatus Not OK");
				throw new Exception("HttpStatus Not OK");
			}

			// Cookieの処理
			mCookieStore = client.getCookieStore();
			// After a 200, the client's store replaces the shared one. Only cookies whose domain
			// equals AppConfig.DOMAIN exactly are copied to CookieManager, with a sync after each.
			List<Cookie> cookies = mCookieStore.getCookies();
			for (Cookie cookie : cookies) {
				if (AppConfig.DOMAIN.equals(cookie.getDomain())) {
					cookieManager.setCookie(AppConfig.DOMAIN, cookie.getName() + "=" + cookie.getValue());
					CookieSyncManager.getInstance().sync();
				}
			}

			// レスポンス結果を返す
			return EntityUtils.toString(response.getEntity(), "UTF-8");

		} catch (Exception e) {
			AppLogger.debug(this, "post Exception : " + e.toString());
		}

		return null;
	}

	/***
	 * 'POST' メソッドを使用して、ログインをする
	 *
	 * @param url
	 * @throws Exception
	 */
	public void postForLogin(final String url) throws Exception {

		// The header is built on the UI thread in onPreExecute and the request runs in
		// doInBackground. Cookies and the result are then handled on the UI thread in
		// onPostExecute. HTTP 200 gives code 6 with the PHPSESSID value, or "" if that cookie is
		// absent; anything else gives 7. A thrown request leaves status at 0 and so also gives 7.
		class AsyncTaskPostForLogin extends AsyncTask<Void, Void, Void> {

			//=================================================================
			// member
			//=================================================================
			public HttpPost method;
			public DefaultHttpClient client;
			public int status;

			//=================================================================
			// override
			//=================================================================
			@Override
			public void onPreExecute() {

				AppLogger.debug(this, "postForLogin onPreExecute");
				//http通信の準備
				method = new HttpPost(url);
				client = new DefaultHttpClient();

				//ヘッダの準備
				try {
					// If signing throws, the request is still sent without an Authorization
					// header.
					method.setHeader("Authorization", OAuthSigner.oAuthorizationHeader(url));
				} catch (Exception e) {
					AppLogger.debug(this, "getForLogin onPreExecute  Exception: " + e.getMessage());
				}
			}

			@Override
			public void onPostExecute(Void v) {

				CookieManager cookieManager = CookieManager.getInstance();
				//mark. Cookieを保管する
				mCookieStore = client.getCookieStore();
				String sessionId = "";

				// Cookies are stored even when the login status is not 200.
				List<Cookie> cookies = mCookieStore.getCookies();
				for (Cookie cookie : cookies) {
					if (AppConfig.DOMAIN.equals(cookie.getDomain())) {
						AppLogger.debug(this, "HttpRequest onPostExecute " + cookie.getName());
						if (cookie.getName().equals("PHPSESSID")) {
							sessionId = cookie.getValue();
						}
						cookieManager.setCookie(AppConfig.DOMAIN, cookie.getName() + "=" + cookie.getValue());
						CookieSyncManager.getInstance().sync();
					}
				}

				//mark. 結果を通知する
				if (status != HttpStatus.SC_OK) {
					sendMessageToHandler(7);
				} else {
					sendMessageToHandler( 6, sessionId );
				}
			}

			@Override
			public Void doInBackground(Void... params) {

				try {
					AppLogger.debug(this, "getForLogin doInBackground");
					client.getParams().setParameter("http.useragent", USER_AGENT);
					AppLogger.debug(this, "get : USER_AGENT = " + USER_AGENT);
					HttpResponse response = client.execute(method);
					status = response.getStatusLine().getStatusCode();
					AppLogger.debug(this, "get : status = " + status);

				} catch (Exception e) {
					AppLogger.debug(this, "get doInBackground Exception : " + e.getMessage());
				}
				return null;
			}
		};
		AsyncTaskPostForLogin task = new AsyncTaskPostForLogin();
		task.execute();
	}

	/***
	 * JSONのネットワーク情報の解析
	 *
	 * @param body
	 * @return
	 */
	private boolean checkNetWorkInfoResponse(String body) {

		boolean result = false;
		try{
			JSONObject json = new JSONObject(body);
			// A false "succeeded", a missing key or a parse error returns false, which becomes
			// code 2.
			if(json.getBoolean("succeeded")){
				createPublicKeyFile(Base64.decode(json.getString("public_key").getBytes(), Base64.DEFAULT));
				UuidManager.mNonce = json.getString("nonce");
				result = true;
			}
		}catch(Exception e){
			AppLogger.debug(this, "initNetWorkInfo Exception : "+ e.getMessage() );
		}

		return result;
	}

	/***
	 * 公開鍵ファイルを作成
	 *
	 * @param key
	 */
	private void createPublicKeyFile(byte[] key){

		try {
			// Overwrites public.der in app-private storage. A write failure is only logged, and
			// checkNetWorkInfoResponse still returns true.
			FileOutputStream out = mContext.openFileOutput("public.der", Context.MODE_PRIVATE);
			out.write(key);
			out.flush();
			out.close();
		} catch (Exception e) {
			AppLogger.debug(this, "createPublicKeyFile Exception : "+ e.getMessage());
		}
	}

	/***
	 * 発行結果のレスポンスを解析し、UUIDとTrackingIdを保存する
	 *
	 * @return
	 */
	private int analysisPublicationResponse(String body){

		// 3 means saved and 5 means the timestamp was out of range. 4 covers the rest: "succeeded"
		// false, a parse error, an empty u or t, or a zero ts all leave this initial value.
		int result = 4;
		try{
			JSONObject json = new JSONObject(body);
			if(json.getBoolean("succeeded")){
				// "value" is Base64; its bytes go through UuidManager.encryptWithPublicKey in
				// DECRYPT_MODE, and the result must be JSON text with keys u, t and ts.
				byte[] data = UuidManager.encryptWithPublicKey(Cipher.DECRYPT_MODE, Base64.decode(json.getString("value").getBytes(), Base64.DEFAULT));
				if(data != null){
					String decrypted = new String(data);
					json = new JSONObject(decrypted);
					String uuid = json.getString("u");
					String trackingId = json.getString("t");
					AppLogger.debug(this, "analysisPublicationResponse　uuid : " + uuid );
					AppLogger.debug(this, "analysisPublicationResponse　trackingId : " + trackingId );
					int timestamp = json.getInt("ts");
					if(!uuid.isEmpty() && !trackingId.isEmpty() && timestamp !=0){
						if(checkTimeStamp(timestamp)){
							//システムから取得したUUID, GUID, TrackingIdを設定
							UserIdStore.setEncryptUUID(mContext, uuid);
							UserIdStore.setNoahGuid(mContext);
							TrackingPrefs.setTrackingId(mContext, trackingId);
							result = 3;
						}else{
							result = 5;
						}
					}
				}else{
					result = 4;
				}
			}
		}catch(Exception e){
		}
		
		return result;
	}

	/***
	 * 時間のチェック
	 * 
	 * @param timestamp
	 * @return
	 */
	private boolean checkTimeStamp( int timestamp ){
		long nowTime = CronTimeUtils.getClientTime();
		// The int timestamp is widened to long and accepted within 3600 either side of the client
		// time. A client time of 10,000 accepts 6,400 to 13,600 and rejects 13,601.
		if(Math.abs(timestamp - nowTime) <= 3600L){
			return true;
		}
		return false;
	}
}
