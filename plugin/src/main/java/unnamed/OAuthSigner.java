/*
 * Builds an OAuth 1.0 HMAC-SHA1 Authorization header for a POST to the given URL. The oauth_*
 * parameters go into one sorted map. A second sorted map merges them with the URL's query
 * parameters, and that set is percent-encoded into the signature base string
 * "POST&base-url&parameters". The base string is signed, Base64-encoded and added as
 * oauth_signature. Every oauth_* entry is then emitted in key order as key="value" pairs joined by
 * ", ". Each call draws a fresh timestamp and nonce, so two calls produce different headers.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OAuthSigner {
    private static int currentUnixTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Turns URLEncoder's form encoding into the percent-encoding the base string needs.
     */
    private static String urlEncode(final String target) {
        try {
            // RFC 3986 percent-encoding, as OAuth requires: "%20" for a space, "~" kept.
            return URLEncoder.encode(target, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
            throw (new RuntimeException(e));
        }
    }

    /**
     * Throws when java.net.URI cannot parse urlStr, or when no HmacSHA1 implementation is
     * available.
     */
    public static String oAuthorizationHeader(String urlStr) throws Exception {
        String queryStr = "";

        String[] slashQuerySplit = urlStr.split("\\Q/?\\E");
        String[] querySplit = urlStr.split("\\Q?\\E");

        String baseUrl = querySplit[0];

        if (querySplit.length == 2) {
            queryStr = querySplit[1];
        }
        else if (slashQuerySplit.length == 2) {
            queryStr = slashQuerySplit[1];
        }

        AppLogger.debug(OAuthSigner.class,"urlStr=" + baseUrl);

        final String httpMethod = "POST";
        final String timestamp = String.valueOf(currentUnixTime());
        final String signatureMethod = "HMAC-SHA1";
        final String version = "1.0";
        final String valid_consumer_key = "YOUR_CONSUMER_KEY";
        final String valid_token_secret = "YOUR_TOKEN_SECRET";
        final String valid_oauth_token_secret = "YOUR_OAUTH_TOKEN_SECRET";
        final String valid_oauth_token = "YOUR_OAUTH_TOKEN";

        final String nonce = UUID.randomUUID().toString();

        // A TreeMap keeps the parameters sorted by key, which the base string and the header both
        // rely on.
        SortedMap<String, String> oauthParameters = new TreeMap<String, String>();

        oauthParameters.put("oauth_timestamp", timestamp);
        oauthParameters.put("oauth_consumer_key", valid_consumer_key);
        oauthParameters.put("oauth_signature_method", signatureMethod);
        oauthParameters.put("oauth_nonce", nonce);
        oauthParameters.put("oauth_version", version);
        oauthParameters.put("oauth_token", valid_oauth_token);

        // A separate map receives the query parameters, so oauthParameters, which later becomes
        // the header, stays limited to oauth_* entries.
        TreeMap<String, String> map = new TreeMap<String, String>();

        Set<Entry<String, String>> oauthEntrySet = oauthParameters.entrySet();

        Iterator<Entry<String, String>> oauthIterator = oauthEntrySet.iterator();

        String oauthKey;
        String oauthValue;

        while(oauthIterator.hasNext()) {
            Entry<String, String> entry = oauthIterator.next();

            oauthKey = entry.getKey();
            oauthValue = entry.getValue();

            map.put(oauthKey, oauthValue);
        }


        // クエリパラメータは元のURL全体から取得する
        final Iterator<NameValuePair> iterator = URLEncodedUtils.parse(new URI(urlStr),  "UTF-8").listIterator();

        NameValuePair nameValuePair;
        while (iterator.hasNext()) {
            nameValuePair = iterator.next();
            // A query key equal to an oauth_* name overwrites it only in the signed set, and a
            // repeated query key keeps its last value. The parsed values are decoded, so they are
            // encoded again below.
            map.put(nameValuePair.getName(), nameValuePair.getValue());
        }






        Set<Entry<String, String>> entrySet = map.entrySet();

        List<NameValuePair> nvpList = new ArrayList<NameValuePair>();

        Iterator<Entry<String, String>> it = entrySet.iterator();

        String key;
        String value;

        while(it.hasNext()) {
            Entry<String, String> entry = it.next();

            key = entry.getKey();
            value = entry.getValue();


            nvpList.add(new BasicNameValuePair(key, value));
        }

        // Percent-encodes the merged parameters, joined with "&" in key order.
        String requestParameters = "";
        for (NameValuePair pair : nvpList) {
            // A key with no "=" has a null value and is signed as empty, so "?flag" contributes
            // "flag=".
            requestParameters = requestParameters + "&" + urlEncode(pair.getName()) + "=" + urlEncode(pair.getValue() == null ? "" : pair.getValue());
        }
        // Drops the leading "&"; map always holds the six oauth entries, so the string is never
        // empty here.
        requestParameters = requestParameters.substring(1);

        String headerParameters = "";
        String oauthPairs = "";
        for (Entry<String, String> entry : oauthParameters.entrySet()) {
            oauthPairs = oauthPairs + "&" + entry.getKey() + "=" + entry.getValue();
        }
        headerParameters = oauthPairs.substring(1);






        headerParameters += "&" + queryStr;

        // The already-encoded parameter string is encoded a second time, giving for example
        // "POST&https%3A%2F%2Fh%2Fp&a%3D1%26oauth_consumer_key%3D...".
        String oauthSignature = httpMethod
                + "&"
                + urlEncode(baseUrl)
                + "&" + urlEncode(requestParameters);

        AppLogger.debug(OAuthSigner.class,"base_str=" + oauthSignature);

        final String compositeKey = urlEncode(valid_token_secret) + '&'
                + urlEncode(valid_oauth_token_secret);

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        SecretKeySpec signingKey = new SecretKeySpec(compositeKey.getBytes(), "HmacSHA1");

        Mac mac = Mac.getInstance(signingKey.getAlgorithm());
        mac.init(signingKey);

        final byte[] oauthSignatureBytes = mac.doFinal(oauthSignature.getBytes());

        // Base64.DEFAULT appends a newline, so newlines are removed to keep the header on a single
        // line.
        String signature = Base64.encodeToString(oauthSignatureBytes, Base64.DEFAULT).replaceAll("\n", "");

        // The signature is added only after signing, so it is never part of its own base string.
        oauthParameters.put("oauth_signature", signature);

        String headerEntries = "";

        for (Entry<String, String> entry : oauthParameters.entrySet()) {
            headerEntries = headerEntries + ", " + entry.getKey() + "=\"" + urlEncode(entry.getValue()) + "\"";
        }

        // substring(2) removes the leading ", " added before the first entry.
        return "OAuth " + headerEntries.substring(2);
    }

}
