package de.tavendo.autobahn;

/** Stand-in for Autobahn's WebSocketException: the connection could not be opened. */
public class WebSocketException extends Exception {
	public WebSocketException(String message) {
		super(message);
	}
}
