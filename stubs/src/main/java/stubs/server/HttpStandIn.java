package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Base of the server stand-ins: an HTTP server on 127.0.0.1 whose handler answers each request
 * from its method, path, query, headers and body.
 */
public abstract class HttpStandIn implements HttpHandler {
	private HttpServer server;

	/** Starts listening on 127.0.0.1 at the port (0: any free one). */
	public synchronized void start(int port) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", this);
			server.start();
		}
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			answer(exchange, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, "text/plain", String.valueOf(e));
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	protected abstract void answer(HttpExchange exchange, byte[] body) throws Exception;

	protected static void send(HttpExchange exchange, int status, String contentType, String body) throws Exception {
		send(exchange, status, contentType + "; charset=UTF-8", body.getBytes("UTF-8"));
	}

	protected static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The value of a request cookie, or null. */
	protected static String cookie(HttpExchange exchange, String name) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name)) {
					return kv[1];
				}
			}
		}
		return null;
	}
}
