/*
 * Exposes static accessors over one Datastore kept in the "lobi_account" preferences, with the
 * current user under the key currentUser.
 */
package com.melvodor.lobi.libnakamap.datastore;

import com.melvodor.lobi.libnakamap.value.UserValue;

/**
 * The signed-in account's values: the current user and its settings.
 */
public class AccountDatastore {
	static final Datastore sStore = new Datastore("lobi_account");

	public static UserValue getCurrentUser() {
		// Null when no user has been stored; a stored value of another type throws
		// ClassCastException.
		return (UserValue) sStore.get("currentUser");
	}

	public static void setCurrentUser(UserValue user) {
		sStore.set("currentUser", user);
	}

	public static <T> T getValue(String key, T defaultValue) {
		return sStore.get(key, defaultValue);
	}

	public static void setValue(String key, Object value) {
		sStore.set(key, value);
	}
}
