/*
 * Forwards connection callbacks: open and close go straight to the manager, while binary, raw text
 * and text messages are stored in a MessageBuffer built from the given limits.
 */
package com.drarelia.unity3d.androidwebsocket;

import de.tavendo.autobahn.WebSocketConnectionHandler;

public class WebSocketEventHandler extends WebSocketConnectionHandler {
	private static final String logTag = WebSocketEventHandler.class.getSimpleName();

	private final MessageBuffer buffer;
	private final AndroidWebSocketManager manager;

	public WebSocketEventHandler(AndroidWebSocketManager manager, int bufferMaxBytes, int bufferMaxCount,
			String bufferOverflowPolicy) {
		this.manager = manager;
		// The policy string must match a constant name exactly, such as "KEEP_NEWEST", or valueOf
		// throws IllegalArgumentException.
		buffer = new MessageBuffer(bufferMaxBytes, bufferMaxCount, OverflowPolicy.valueOf(bufferOverflowPolicy));
	}

	MessageBuffer getBuffer() {
		return buffer;
	}

	@Override
	public void onBinaryMessage(byte[] payload) {
		super.onBinaryMessage(payload);
		// Checking before adding means the manager is notified only when the buffer goes from
		// empty to holding a message; a rejected message sends nothing.
		final boolean oldBufferWasEmpty = buffer.isEmpty();
		if (buffer.addBinary(payload) && oldBufferWasEmpty) {
			manager.notifyIncomingMessages();
		}
	}

	@Override
	public void onClose(int code, String reason) {
		super.onClose(code, reason);
		manager.notifyClosed(code, reason);
	}

	@Override
	public void onOpen() {
		super.onOpen();
		manager.notifyOpened();
	}

	@Override
	public void onRawTextMessage(byte[] payload) {
		super.onRawTextMessage(payload);
		final boolean oldBufferWasEmpty = buffer.isEmpty();
		if (buffer.addRawText(payload) && oldBufferWasEmpty) {
			manager.notifyIncomingMessages();
		}
	}

	@Override
	public void onTextMessage(String payload) {
		super.onTextMessage(payload);
		final boolean oldBufferWasEmpty = buffer.isEmpty();
		if (buffer.addText(payload) && oldBufferWasEmpty) {
			manager.notifyIncomingMessages();
		}
	}
}
