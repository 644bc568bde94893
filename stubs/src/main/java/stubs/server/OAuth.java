package stubs.server;

import java.util.Base64;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 HMAC-SHA1 checks for the server stand-ins: the signature that a request's Authorization
 * header carries must be the one computed from the request with the server's secrets.
 */
public class OAuth {
	/** RFC 3986 percent-encoding. */
	public static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The header's parameters, decoded; null when the header is not an OAuth one. */
	public static Map<String, String> parseHeader(String header) {
		if (header == null || !header.startsWith("OAuth ")) {
			return null;
		}
		Map<String, String> params = new TreeMap<String, String>();
		for (String part : header.substring(6).split(",")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2) {
				params.put(kv[0], decode(kv[1].replaceAll("^\"|\"$", "")));
			}
		}
		return params;
	}

	/** Adds the decoded parameters of a query or form body. */
	public static void addQuery(Map<String, String> params, String query) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(decode(kv[0]), kv.length == 2 ? decode(kv[1]) : "");
		}
	}

	/**
	 * Whether the header's signature matches the one computed over the method, the URL and the
	 * parameters (the header's, less the signature, and the query's).
	 */
	public static boolean verify(String method, String baseUrl, Map<String, String> header, String query,
			String consumerSecret, String tokenSecret) {
		if (header == null || !header.containsKey("oauth_signature")) {
			return false;
		}
		// A map keeps one value per name, so repeated parameters sign differently than in OAuth
		// 1.0, which sorts and signs every pair.
		Map<String, String> params = new TreeMap<String, String>(header);
		String signature = params.remove("oauth_signature");
		params.remove("realm");
		addQuery(params, query);
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		String base = method + "&" + encode(baseUrl) + "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))).equals(signature);
		} catch (Exception e) {
			return false;
		}
	}
}
