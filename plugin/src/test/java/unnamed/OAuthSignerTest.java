/*
 * Checks OAuthSigner.oAuthorizationHeader(url) by parsing the header it builds and verifying its
 * POST signature with the server-side OAuth helper. The check uses the base URL, the query and
 * GameServer's consumer and token secrets.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GameServer;
import stubs.server.OAuth;

@RunWith(RobolectricTestRunner.class)
public class OAuthSignerTest {

	private static boolean valid(String url, String baseUrl, String query) throws Exception {
		return OAuth.verify("POST", baseUrl, OAuth.parseHeader(OAuthSigner.oAuthorizationHeader(url)), query,
				GameServer.CONSUMER_SECRET, GameServer.TOKEN_SECRET);
	}

	@Test
	public void theHeaderSignsTheBaseUrlAndTheQuery() throws Exception {
		// Without a query, the base URL alone is signed.
		assertTrue(valid("http://127.0.0.1/login", "http://127.0.0.1/login", null));
		assertTrue(valid("http://127.0.0.1/login?uuid=abc&x=1", "http://127.0.0.1/login", "uuid=abc&x=1"));
		assertTrue(valid("http://127.0.0.1/api/?uuid=abc", "http://127.0.0.1/api/", "uuid=abc"));
		// Percent-encoded characters and "~" must be signed as they appear in the URL.
		assertTrue(valid("http://127.0.0.1/login?name=a%20b~c", "http://127.0.0.1/login", "name=a%20b~c"));
		// A query that differs in one character fails, so the query is part of the signature.
		assertFalse(valid("http://127.0.0.1/login?uuid=abc", "http://127.0.0.1/login", "uuid=abd"));
	}
}
