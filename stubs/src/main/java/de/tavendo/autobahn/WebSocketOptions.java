package de.tavendo.autobahn;

/** Stand-in for Autobahn's WebSocketOptions: whether text messages are delivered as raw UTF-8 bytes. */
public class WebSocketOptions {
	private boolean receiveTextMessagesRaw = false;

	public boolean getReceiveTextMessagesRaw() {
		return receiveTextMessagesRaw;
	}

	public void setReceiveTextMessagesRaw(boolean enabled) {
		receiveTextMessagesRaw = enabled;
	}
}
