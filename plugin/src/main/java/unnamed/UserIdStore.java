/*
 * Persists a UUID in the private "plugin" preferences in encrypted form, and hands it out
 * decrypted, re-encrypted for export, or to the SDK. setEncryptUUID encrypts with the key from
 * StringCipher.getKey before storing. getUUID reverses that step and validates the result,
 * deleting a stored value that fails the check. The other two public methods build on getUUID, so
 * an invalid stored value yields "" or false for them as well.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.noahapps.sdk.Noah;

public class UserIdStore {
	private static boolean isValidUuid (String uuid) {
		// Any lowercase letter a-z is accepted, not only hex digits, while uppercase is rejected;
		// the anchors make find act as a full match.
		String UUID_REGEXP = "^[a-z0-9]{8}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{4}-[a-z0-9]{12}$";
		Pattern pattern = Pattern.compile(UUID_REGEXP);
		Matcher matcher = pattern.matcher(uuid);
		return matcher.find();
	}

	/**
	 * 外部出力向けに暗号化した文字列を返す
	 */
	public static String getEncryptUUID(Context context) {
		String uuid = getUUID(context);
		// Uses fixed cipher arguments rather than the key from StringCipher.getKey used for
		// storage; an empty UUID is still passed to encryptString.
		return StringCipher.encryptString(uuid, "29cfc829815c37b0", null, true);
	}

	/**
	 * uuidの取得
	 * 保存されたUUIDを復号し正常か確認、不正な場合は保存値を削除して空文字を返す
	 */
	public static String getUUID(Context context) {
		SharedPreferences settings = context.getSharedPreferences("plugin", Context.MODE_PRIVATE);
		String uuid = settings.getString("uuid", "");
		if (!uuid.isEmpty()) {
			uuid = StringCipher.decryptString(uuid, "", StringCipher.getKey(context), false);

			// A decryption that yields anything other than a well-formed UUID removes the entry,
			// so the next call returns "" without decrypting.
			if (!isValidUuid(uuid)) {
				uuid = "";
				SharedPreferences.Editor editor = settings.edit();
				editor.remove("uuid");
				editor.commit();

				AppLogger.debug("UserID", "getUUID() checkDecryptUUID is false");
			}
		}

		AppLogger.debug("UserID", "getUUID() uuid : " + uuid);

		return uuid;
	}

	/**
	 * UUIDの保存<br>
	 * 空でない場合はUUIDを暗号化した状態で登録する
	 */
	public static void setEncryptUUID(Context context, String uuid) {
		AppLogger.debug("UserID", "setEncryptUUID() uuid1 : " + uuid);

		// An empty UUID is stored as "" without encryption, which getUUID treats as no UUID; a
		// null uuid throws here.
		if (!uuid.isEmpty()) {
			uuid = StringCipher.encryptString(uuid, "", StringCipher.getKey(context), false);
		}

		SharedPreferences settings = context.getSharedPreferences("plugin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("uuid", uuid);

		editor.commit();

		AppLogger.debug("UserID", "getUUID() uuid2 : " + uuid);
	}

	/**
	 * Noah SDKにUUIDをGUIDとして設定する
	 */
	public static boolean setNoahGuid(Context context) {
		boolean isOK = false;
		String uuid = UserIdStore.getUUID(context);
		// Returns false and leaves the SDK untouched when no valid UUID is stored.
		if (!uuid.isEmpty()) {
			Noah.setGUID(uuid);
			isOK = true;
		}
		return isOK;
	}

}
