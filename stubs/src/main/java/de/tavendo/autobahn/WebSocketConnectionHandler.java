package de.tavendo.autobahn;

/** Stand-in for Autobahn's WebSocketConnectionHandler: the connection's events, each doing nothing here. */
public class WebSocketConnectionHandler {
	public void onOpen() {
	}

	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	public void onRawTextMessage(byte[] payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}
}
