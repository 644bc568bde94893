/*
 * Plugin-wide settings held in public static fields that are not final, so any code can overwrite
 * them at run time and later readers see the new value. AppHandler and AppLogger read them on each
 * call.
 */
package unnamed;

/**
 * プラグインの設定値. initPlugin と Unity からの呼び出しが値を設定する.
 */
public class AppConfig {
	public static boolean DEBUG_MODE = false;
	public static boolean NOAH_DEBUG_MODE = false;

	public static String APP_ID = "";
	public static String APP_TITLE = "";
	public static String MAIL_ADDRESS = "";
	public static String PACKAGE_NAME = "";

	// サーバー
	public static String DOMAIN = "";
	public static String TOP_URL = "";
	public static String TOP_SSL_URL = "";
	/**
	 * Written by AppHandler on a successful login, then passed to the login callback.
	 */
	public static String SESSION_ID = "";

	// Unity のゲームオブジェクトとコールバック
	public static String UNITY_OBJECT_NAME = "";
	public static String UNITY_PURCHASE_OBJECT_NAME = "";
	/**
	 * Unlike most fields, these start with fixed object and callback names, so they work before
	 * any setting arrives.
	 */
	public static String UNITY_MEMORYALERT_OBJECT_NAME = "MemoryAlert";
	public static String ALERT_LOW_MEMORY_CALLBACK = "OnLowMemory";
	public static String UUID_CALLBACK = "OnUuid";
	public static String UUID_ERROR_CALLBACK = "OnUuidError";
	public static String LOGININFO_CALLBACK = "";
	public static String PURCHASE_CALLBACK = "";
	public static String PURCHASE_PRODUCTLIST_CALLBACK = "";

	// Twitter (placeholders: the real keys are set at release)
	public static String TWITTER_CONSUMERKEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static String TWITTER_CONSUMERSECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
