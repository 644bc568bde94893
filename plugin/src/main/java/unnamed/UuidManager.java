/*
 * Runs the user-id handshake with the game server through HttpRequest. getUuid requests network
 * info, requestPublication sends the nonce RSA-encrypted with the saved public key, and
 * getLoginInfo logs in with the stored id. requestPublication needs mNonce set and public.der
 * present in the app's private files, so it only works after getUuid's reply has been handled. The
 * constructor registers itself as the single static instance that encryptWithPublicKey uses to
 * open the key file.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import jp.co.jalmevik.android.plugin.net.HttpRequest;

/**
 * UUID の取得とログイン.
 * サーバーのネットワーク情報（公開鍵 public.der と nonce）を取得し、nonce を公開鍵で暗号化して UUID の発行を依頼する.
 * 結果は HttpRequest から AppHandler に届く.
 */
public class UuidManager {
	/** ネットワーク情報で受け取った nonce. */
	public static String mNonce;

	/**
	 * Set by the latest constructor call. Until an instance exists, encryptWithPublicKey hits a
	 * NullPointerException, catches it and returns null.
	 */
	private static UuidManager sInstance;

	private Context mContext;
	private HttpRequest mHttpRequest;

	public UuidManager(Context context, HttpRequest httpRequest) {
		mContext = context;
		mHttpRequest = httpRequest;
		sInstance = this;
	}

	static UuidManager getInstance() {
		return sInstance;
	}

	/**
	 * ネットワーク情報の取得 (結果 1 / 2).
	 */
	public void getUuid() {
		try {
			mHttpRequest.getForUuid(AppConfig.TOP_URL + "/uuid/network_info", true);
		} catch (Exception e) {
			AppLogger.error(this, "getUuid Exception : " + e.getMessage());
		}
	}

	/**
	 * UUID の発行依頼 (結果 3 / 4 / 5). nonce を公開鍵で暗号化して送る.
	 */
	public void requestPublication() {
		try {
			// A null mNonce or a failed encryption (null proof) throws inside this try. The catch
			// only logs it, and no request is sent.
			byte[] proof = encryptWithPublicKey(Cipher.ENCRYPT_MODE, mNonce.getBytes("UTF-8"));
			String url = AppConfig.TOP_URL + "/uuid/publication?nonce="
					+ URLEncoder.encode(Base64.encodeToString(proof, Base64.NO_WRAP), "UTF-8");
			mHttpRequest.getForUuid(url, false);
		} catch (Exception e) {
			AppLogger.error(this, "requestPublication Exception : " + e.getMessage());
		}
	}

	/**
	 * 保存済みの UUID を出力用に暗号化して Unity に送る.
	 */
	public void uuidToClient() {
		UnityPlayer.UnitySendMessage(AppConfig.UNITY_OBJECT_NAME, AppConfig.UUID_CALLBACK, UserIdStore.getEncryptUUID(mContext));
	}

	/**
	 * ログイン (結果 6 / 7).
	 */
	public void getLoginInfo() {
		try {
			mHttpRequest.postForLogin(AppConfig.TOP_URL + "/login?uuid=" + URLEncoder.encode(UserIdStore.getUUID(mContext), "UTF-8"));
		} catch (Exception e) {
			AppLogger.error(this, "getLoginInfo Exception : " + e.getMessage());
		}
	}

	/**
	 * 保存した公開鍵 public.der で RSA 暗号化・復号する.
	 *
	 * @param mode Cipher.ENCRYPT_MODE または Cipher.DECRYPT_MODE
	 * @return 結果. 失敗した場合は null
	 */
	public static byte[] encryptWithPublicKey(int mode, byte[] data) {
		try {
			// Reads the whole DER file into memory in 1 KB chunks, then parses it as an X.509
			// encoded RSA public key.
			InputStream in = sInstance.mContext.openFileInput("public.der");
			ByteArrayOutputStream der = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				der.write(buffer, 0, read);
			}
			in.close();
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der.toByteArray()));
			// PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, for
			// example 245 bytes with a 2048-bit key.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			return cipher.doFinal(data);
		} catch (Exception e) {
			AppLogger.error(UuidManager.class, "encryptWithPublicKey Exception : " + e.getMessage());
			return null;
		}
	}
}
