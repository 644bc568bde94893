package com.drarelia.unity3d.androidwebsocket;

import com.common.util.concurrent.Poolable;

/**
 * A message held in the buffer; instances are reused through an object pool.
 */
class BufferedMessage implements Poolable {
	/**
	 * The array of bytes that should be held for this message representing a
	 * binary message received from the WebSocket
	 */
	byte[] binaryPayload;

	/**
	 * The array of bytes that should be held for this message representing a
	 * raw text message received from the WebSocket
	 */
	byte[] rawTextPayload;

	/**
	 * The string of characters that should held for this message representing a
	 * text message received from the WebSocket
	 */
	String textPayload;

	/**
	 * The number of bytes (or characters if this is a text message) in this
	 * message
	 */
	int size;

	/**
	 * Private constructor; instances are expected to come from the reflection-based pool.
	 */
	private BufferedMessage() {
	}

	@Override
	public void reset() {
		this.binaryPayload = null;
		this.rawTextPayload = null;
		this.textPayload = null;
		this.size = 0;
	}

	/**
	 * Each setter fills just one payload field and sets size; the other fields are left null by
	 * reset.
	 */
	void setText(String text) {
		this.textPayload = text;
		this.size = text.length();
	}

	void setBinary(byte[] data) {
		this.binaryPayload = data;
		this.size = data.length;
	}

	void setRawText(byte[] data) {
		this.rawTextPayload = data;
		this.size = data.length;
	}
}
