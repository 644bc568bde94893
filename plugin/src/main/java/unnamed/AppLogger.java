/*
 * Logs through android.util.Log under a tag derived from a string, a class or an object. Debug
 * messages are written only while DEBUG_MODE is on; errors are always written.
 */
package unnamed;

import android.util.Log;

/**
 * ログ出力. タグは文字列、クラス、またはオブジェクト（そのクラス名）.
 */
public class AppLogger {
	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag.getClass();
		// Keeps the text after the last dot, so unnamed.AppHandler gives AppHandler; a null tag
		// throws NullPointerException.
		return c.getName().substring(c.getName().lastIndexOf('.') + 1);
	}

	public static void debug(Object tag, String message) {
		// The flag is read on every call, so switching it takes effect at once.
		if (AppConfig.DEBUG_MODE) {
			Log.d(tag(tag), message);
		}
	}

	public static void d(Object tag, String message) {
		debug(tag, message);
	}

	public static void error(Object tag, String message) {
		Log.e(tag(tag), message);
	}

	public static void e(Object tag, String message) {
		error(tag, message);
	}
}
