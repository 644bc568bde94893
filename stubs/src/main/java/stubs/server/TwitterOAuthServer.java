package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Twitter's OAuth 1.0a sign-in endpoints, state in memory. Every request must carry an
 * HMAC-SHA1 signature made with the consumer's secret (and the token's secret once there is one):
 * <ul>
 * <li>POST /oauth/request_token: a new request token for the oauth_callback.</li>
 * <li>GET /oauth/authorize?oauth_token=: the user signs in; redirects to the callback with a verifier.</li>
 * <li>POST /oauth/access_token: for the signed-in request token and its verifier, a new access token.</li>
 * </ul>
 * Point twitter4j at it with {@link #useForTwitter4j()}.
 */
public class TwitterOAuthServer extends HttpStandIn {
	private final String consumerKey;
	private final String consumerSecret;
	/** Request tokens: their secret, callback and (once signed in) verifier. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();

	public TwitterOAuthServer(String consumerKey, String consumerSecret) {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
	}

	/** Sets twitter4j's OAuth URL properties to this server. */
	public void useForTwitter4j() {
		System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl() + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", baseUrl() + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl() + "/oauth/access_token");
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	@Override
	protected synchronized void answer(HttpExchange exchange, byte[] body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> oauth = OAuth.parseHeader(exchange.getRequestHeaders().getFirst("Authorization"));
		// twitter4j sends oauth_callback and oauth_verifier in the form body, which is signed too
		if (oauth != null) {
			OAuth.addQuery(oauth, new String(body, "UTF-8"));
		}

		// This stub redirects at once with a fresh verifier and shows no page, unlike Twitter,
		// which has the user sign in and approve the app first.
		if (path.equals("/oauth/authorize")) {
			Map<String, String> params = new HashMap<String, String>();
			OAuth.addQuery(params, query);
			String[] token = requestTokens.get(params.get("oauth_token"));
			if (token == null) {
				send(exchange, 404, "text/plain", "unknown token");
				return;
			}
			token[2] = newToken();
			exchange.getResponseHeaders().set("Location", token[1] + "?oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + token[2]);
			send(exchange, 302, "text/plain", "");
			return;
		}
		if (oauth == null || !consumerKey.equals(oauth.get("oauth_consumer_key"))) {
			send(exchange, 401, "text/plain", "unknown consumer");
			return;
		}
		if (path.equals("/oauth/request_token") && oauth.containsKey("oauth_callback")
				&& OAuth.verify("POST", url, oauth, query, consumerSecret, "")) {
			String token = newToken();
			String secret = newToken();
			requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null});
			send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token") && requestTokens.containsKey(oauth.get("oauth_token"))) {
			String[] token = requestTokens.get(oauth.get("oauth_token"));
			if (token[2] == null || !token[2].equals(oauth.get("oauth_verifier"))
					|| !OAuth.verify("POST", url, oauth, query, consumerSecret, token[0])) {
				send(exchange, 401, "text/plain", "invalid verifier or signature");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			// The user_id and screen_name are fixed here, unlike Twitter, which returns the
			// signed-in account's.
			send(exchange, 200, "text/plain", "oauth_token=" + newToken() + "&oauth_token_secret=" + newToken() + "&user_id=1&screen_name=player");
		} else {
			send(exchange, 401, "text/plain", "invalid request");
		}
	}
}
