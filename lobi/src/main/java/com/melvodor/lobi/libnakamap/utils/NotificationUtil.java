package com.melvodor.lobi.libnakamap.utils;

/**
 * Notifications from the Lobi server, by the SDK that shows them.
 */
public class NotificationUtil {
	/**
	 * ChatSDK is the only type.
	 */
	public enum NotificationSDKType {
		ChatSDK
	}
}
