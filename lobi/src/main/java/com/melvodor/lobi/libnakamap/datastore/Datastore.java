/*
 * Stores each value as a Base64 string of Parcel bytes in a private SharedPreferences file and
 * reads it back the reverse way; get, set and delete synchronize on the instance.
 */
package com.melvodor.lobi.libnakamap.datastore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.util.Base64;

import com.melvodor.lobi.sdk.LobiCore;

/**
 * Values kept on the device (the app's preferences of this name), so that they survive a restart.
 * A value is a String, a Boolean or a Parcelable.
 */
class Datastore {
	private final String mName;

	Datastore(String name) {
		mName = name;
	}

	private SharedPreferences prefs() {
		return LobiCore.sharedInstance().getContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
	}

	synchronized Object get(String key) {
		String stored = prefs().getString(key, null);
		if (stored == null) {
			return null;
		}
		// Reverses set: the Base64 text becomes the marshalled bytes, which are loaded into a
		// fresh Parcel and read from position 0.
		byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			// This class's loader is passed so that Parcelable values of the SDK's own classes can
			// be found when read back.
			return parcel.readValue(Datastore.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
	}

	@SuppressWarnings("unchecked")
	<T> T get(String key, T defaultValue) {
		Object value = get(key);
		// Unchecked cast: a stored value of another type surfaces as a ClassCastException where
		// the caller uses it.
		return value == null ? defaultValue : (T) value;
	}

	synchronized void set(String key, Object value) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeValue(value);
			// commit writes synchronously, so the value is on disk when set returns.
			prefs().edit().putString(key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).commit();
		} finally {
			parcel.recycle();
		}
	}

	synchronized void delete(String key) {
		prefs().edit().remove(key).commit();
	}
}
