package com.google.android.gms.common;

/** Stand-in for Play services' exception: Play services are not installed. */
public class GooglePlayServicesNotAvailableException extends Exception {
	/**
	 * Takes a message; Play services' class takes an int error code.
	 */
	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
