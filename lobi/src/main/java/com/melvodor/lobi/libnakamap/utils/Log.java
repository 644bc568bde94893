/*
 * Forwards verbose, info and warning messages with their tag straight to android.util.Log, without
 * filtering.
 */
package com.melvodor.lobi.libnakamap.utils;

/**
 * SDK のログ出力 (android.util.Log へ).
 */
public class Log {
	public static void v(String tag, String message) {
		android.util.Log.v(tag, message);
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}
}
