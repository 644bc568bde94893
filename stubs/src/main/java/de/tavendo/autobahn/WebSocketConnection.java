package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Stand-in for Autobahn's WebSocketConnection: the work is handed on to Java-WebSocket's client,
 * and the handler is called back on the thread that connected, through a Handler. connect returns
 * once the connection is open and throws when it can't be opened.
 */
public class WebSocketConnection {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private WebSocketClient client;
	private volatile boolean opened;

	public void connect(String uri, final WebSocketConnectionHandler handler, final WebSocketOptions options) throws WebSocketException {
		final Handler thread = new Handler(Looper.myLooper());
		try {
			client = new WebSocketClient(new URI(uri)) {
				@Override
				public void onOpen(ServerHandshake handshake) {
					opened = true;
					thread.post(new Runnable() {
						public void run() {
							handler.onOpen();
						}
					});
				}

				@Override
				public void onMessage(final String message) {
					thread.post(new Runnable() {
						public void run() {
							if (options.getReceiveTextMessagesRaw()) {
								handler.onRawTextMessage(message.getBytes(UTF8));
							} else {
								handler.onTextMessage(message);
							}
						}
					});
				}

				@Override
				public void onMessage(ByteBuffer bytes) {
					final byte[] payload = new byte[bytes.remaining()];
					bytes.get(payload);
					thread.post(new Runnable() {
						public void run() {
							handler.onBinaryMessage(payload);
						}
					});
				}

				@Override
				public void onClose(final int code, final String reason, boolean remote) {
					// A connection that never opened ends here without any handler call, whereas
					// Autobahn reports a failed connect through onClose with its cannot-connect
					// code; in this stub the exception thrown by connect is the only sign of the
					// failure.
					if (!opened) {
						return;
					}
					thread.post(new Runnable() {
						public void run() {
							handler.onClose(code, reason);
						}
					});
				}

				@Override
				public void onError(Exception e) {
				}
			};
		} catch (Exception e) {
			throw new WebSocketException("invalid uri " + uri + ": " + e.getMessage());
		}
		opened = false;
		try {
			if (!client.connectBlocking()) {
				throw new WebSocketException("could not connect to " + uri);
			}
		} catch (InterruptedException e) {
			throw new WebSocketException("interrupted");
		}
	}

	/** Closes the connection and waits until it is closed. */
	public void disconnect() {
		if (client != null) {
			try {
				client.closeBlocking();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void sendTextMessage(String payload) {
		client.send(payload);
	}

	public void sendRawTextMessage(byte[] payload) {
		client.send(new String(payload, UTF8));
	}

	public void sendBinaryMessage(byte[] payload) {
		client.send(payload);
	}
}
