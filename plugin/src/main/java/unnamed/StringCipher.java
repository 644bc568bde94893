/*
 * Encrypts strings with AES in CBC mode under a fresh random 16-byte IV. The IV is placed in front
 * of the ciphertext, and the whole is Base64-encoded without line breaks. Decryption splits the
 * first 16 bytes off as the IV. The key is either the UTF-8 bytes of keyString or a raw byte array
 * such as getKey's device key, chosen by useKeyString, and both directions must make the same
 * choice. Failures are logged and become an empty string.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文字列の暗号化・復号 (AES/CBC, 先頭に IV を付けて Base64).
 * 鍵は keyString (useKeyString が true のとき) か key.
 */
public class StringCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * 端末ごとの鍵: ANDROID_ID とパッケージ名の SHA-256 の先頭 16 バイト.
	 */
	public static byte[] getKey(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((androidId + ":" + context.getPackageName()).getBytes("UTF-8"));
			// Cutting the 32-byte SHA-256 digest to 16 bytes gives an AES-128 key. The same device
			// id and package always yield the same key.
			return Arrays.copyOf(hash, 16);
		} catch (Exception e) {
			AppLogger.error(StringCipher.class, "getKey Exception : " + e.getMessage());
			// A null key makes SecretKeySpec throw later, so encrypt and decrypt then return "".
			return null;
		}
	}

	public static String encryptString(String text, String keyString, byte[] key, boolean useKeyString) {
		try {
			byte[] iv = new byte[16];
			// A new IV per call means the same text encrypts to different output each time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(keyString, key, useKeyString), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			// Example: 5 bytes of text pad to one 16-byte block, so out is 32 bytes, with the IV
			// at 0–15 and the ciphertext at 16–31.
			byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			AppLogger.error(StringCipher.class, "encryptString Exception : " + e.getMessage());
			return "";
		}
	}

	/**
	 * 復号できない場合は空文字を返す.
	 */
	public static String decryptString(String text, String keyString, byte[] key, boolean useKeyString) {
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(keyString, key, useKeyString), new IvParameterSpec(data, 0, 16));
			// Input shorter than 16 bytes, a wrong key or bad padding throws here and is returned
			// as "".
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			AppLogger.error(StringCipher.class, "decryptString Exception : " + e.getMessage());
			return "";
		}
	}

	private static SecretKeySpec secretKey(String keyString, byte[] key, boolean useKeyString) throws Exception {
		// AES accepts only 16, 24 or 32 key bytes, so with useKeyString the UTF-8 length of
		// keyString must be one of these, or init throws.
		return new SecretKeySpec(useKeyString ? keyString.getBytes("UTF-8") : key, "AES");
	}
}
