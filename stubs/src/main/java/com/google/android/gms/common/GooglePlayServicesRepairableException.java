package com.google.android.gms.common;

/** Stand-in for Play services' exception: Play services need the user's action. */
public class GooglePlayServicesRepairableException extends Exception {
	/**
	 * Takes only a message; Play services' class also carries a status code and an intent.
	 */
	public GooglePlayServicesRepairableException(String message) {
		super(message);
	}
}
