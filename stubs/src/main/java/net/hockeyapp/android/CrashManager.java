package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's CrashManager: no network; it keeps the app id and the listener that the
 * app registered, and whether stored crash reports would be uploaded without asking.
 */
public class CrashManager {
	public static String appIdentifier;
	public static boolean autoUpload;

	public static void register(Context context, String appIdentifier, CrashManagerListener listener) {
		CrashManager.appIdentifier = appIdentifier;
		autoUpload = listener != null && listener.shouldAutoUploadCrashes();
	}
}
