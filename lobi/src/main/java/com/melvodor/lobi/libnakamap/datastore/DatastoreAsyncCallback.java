package com.melvodor.lobi.libnakamap.datastore;

/**
 * Receives a value read in the background.
 */
public interface DatastoreAsyncCallback {
	/**
	 * The value is null when nothing is stored under the key.
	 */
	void onResponse(Object value);
}
