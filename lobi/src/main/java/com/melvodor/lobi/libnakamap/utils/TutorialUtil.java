package com.melvodor.lobi.libnakamap.utils;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;

/**
 * Which tutorial hints the user has seen (kept with the account).
 */
public class TutorialUtil {
	public static boolean getIsShown(String key) {
		// A key that was never set reads as false.
		return AccountDatastore.getValue("tutorial:" + key, Boolean.FALSE);
	}

	public static void setIsShown(String key) {
		AccountDatastore.setValue("tutorial:" + key, Boolean.TRUE);
	}

	/** Whether the current user, when new, has seen the hint. */
	public static boolean getIsShownForNewUser(String key) {
		// The user's uid is added to the key: key "chat" for user "u1" is stored as
		// "tutorial:chat:u1".
		return getIsShown(key + ":" + AccountDatastore.getCurrentUser().getUid());
	}
}
