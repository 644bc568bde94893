package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlAnalysisTest {

	private static boolean matched(String url, String pattern, int type) {
		// Wraps one pattern and its type number in a map, since urlMatched scans a map of
		// patterns.
		return UrlAnalysis.urlMatched(url, Collections.singletonMap(pattern, type));
	}

	@Test
	public void urlPatternsMatchTheWholeUrlOrThePartAfterTopUrl() {
		// TOP_URL is a static setting that UuidManagerTest also changes, so it is set here for the
		// 31–33 cases. Types 11–13 test the whole URL: prefix 11 matches while 12 does not, and 13
		// matches "/y".
		AppConfig.TOP_URL = "http://127.0.0.1";
		assertTrue(matched("http://a.com/x/y", "http://a.com/x", 11));
		assertFalse(matched("http://a.com/x/y", "http://a.com/x", 12));
		assertTrue(matched("http://a.com/x/y", "/y", 13));
		// Types 31–33 apply only to URLs under TOP_URL: "/shop" matches under it with 31 but not
		// on another host, 32 matches the exact "/shop", and 33 matches "item".
		assertTrue(matched("http://127.0.0.1/shop/item", "/shop", 31));
		assertFalse(matched("http://a.com/shop/item", "/shop", 31));
		assertTrue(matched("http://127.0.0.1/shop", "/shop", 32));
		assertTrue(matched("http://127.0.0.1/shop/item", "item", 33));
	}

	@Test
	public void hostPatternsDropWwwAndAUrlWithoutHostEndsTheScan() {
		assertTrue(matched("http://www.example.com/a", "example", 21));
		assertTrue(matched("http://www.example.com/a", "example.com", 22));
		assertTrue(matched("http://www.example.com/a", ".com", 23));
		assertFalse(matched("http://www.example.com/a", "www.example.com", 22));
		Map<String, Integer> patterns = new LinkedHashMap<String, Integer>();
		patterns.put("example", 21);
		patterns.put("no-host", 13);
		// "no-host" has no host, so the scan stops at the host pattern before the second entry is
		// tried. The LinkedHashMap keeps that order, and the result is false.
		assertFalse(UrlAnalysis.urlMatched("no-host", patterns));
		// An unknown type matches nothing.
		assertFalse(matched("http://a.com/", "x", 99));
	}

	@Test
	public void queryParametersDecodeOrDefault() {
		// Query values are percent-decoded. A missing key gives "" and a non-numeric long gives 0.
		Uri uri = Uri.parse("app://n?title=a%20b&n=12&f=1.5&bad=x");
		assertEquals("a b", UrlAnalysis.getStringQueryParameter(uri, "title"));
		assertEquals("", UrlAnalysis.getStringQueryParameter(uri, "missing"));
		assertEquals(Long.valueOf(12), UrlAnalysis.getLongQueryParameter(uri, "n"));
		assertEquals(Long.valueOf(0), UrlAnalysis.getLongQueryParameter(uri, "bad"));
		assertEquals(Float.valueOf(1.5f), UrlAnalysis.getFloatQueryParameter(uri, "f"));
	}
}
