/*
 * Reads typed query parameters from a platform Uri with fallback defaults, and tests a URL against
 * a map of patterns keyed by a match-mode code. Each getter returns "", 0 or 0.0 when the
 * parameter is missing or cannot be parsed, logging instead of throwing. urlMatched walks the map
 * and returns true at the first pattern that matches. The match is a prefix, exact or suffix test,
 * applied to the whole URL (11-13), to the part after AppConfig.TOP_URL (31-33), or to the host
 * (21-23).
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public class UrlAnalysis {
    /**
     *
     * Uriから指定されたキーの値をUTF-8でデコードして返す。
     * 値が取得できない場合は空文字を返す。
     */
    public static String getStringQueryParameter(Uri uri, String key) {
        // getQueryParameter returns null when the key is absent and only the first value when the
        // key is repeated.
        String str = "";

        try {
            str = uri.getQueryParameter(key);
            if (str == null) {
                str = "";
            }
        } catch (Exception e) {
            AppLogger.debug("UrlAnalysis", "getStringQueryParameter Exception: " + e.getMessage());
        }
        return str;
    }

    public static Long getLongQueryParameter(Uri uri, String key) {
        Long ret = 0L;

        try {
            // Long.valueOf(null) throws NumberFormatException, so a missing key and a value such
            // as "abc" both give 0.
            ret = Long.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
            AppLogger.debug("UrlAnalysis", "getLongQueryParameter Exception: " + e.getMessage());
        }
        return ret;
    }

    public static Float getFloatQueryParameter(Uri uri, String key) {
        Float ret = 0.0f;

        try {
            // A missing key makes Float.valueOf throw NullPointerException, which is caught the
            // same way as unparsable text.
            ret = Float.valueOf(uri.getQueryParameter(key));
        } catch (Exception e) {
            AppLogger.debug("UrlAnalysis", "getFloatQueryParameter Exception: " + e.getMessage());
        }
        return ret;
    }

    /**
     * Returns false when nothing matches or a mode code is unknown. An exception also returns
     * false, and it ends the loop early, so entries after the failing one are never tried.
     */
    public static boolean urlMatched(String url, Map<String, Integer> pattern) {
        try {
            for (Map.Entry<String, Integer> p : pattern.entrySet()) {
                String urlPattern = p.getKey();

                switch (p.getValue()) {
                case 11:  //url-pattern
                    if (url.startsWith(urlPattern)) {
                        return true;
                    }
                    break;
                case 12: //url-pattern
                    if (url.equals(urlPattern)) {
                        return true;
                    }
                    break;
                case 13:  //url-pattern
                    if (url.endsWith(urlPattern)) {
                        return true;
                    }
                    break;
                case 31:  //url-pattern
                    if (url.startsWith(AppConfig.TOP_URL) && url.substring(AppConfig.TOP_URL.length()).startsWith(urlPattern)) {
                        return true;
                    }
                    break;
                case 32: //url-pattern
                    if (url.startsWith(AppConfig.TOP_URL) && url.substring(AppConfig.TOP_URL.length()).equals(urlPattern)) {
                        return true;
                    }
                    break;
                case 33:  //url-pattern
                    // Unlike 31 and 32, the suffix is tested on the whole URL, which only has to
                    // start with TOP_URL.
                    if (url.startsWith(AppConfig.TOP_URL) && url.endsWith(urlPattern)) {
                        return true;
                    }
                    break;

                case 21:  //host-pattern
                    if (Uri.parse(url).getHost().replace("www.", "").startsWith(urlPattern)) {
                        return true;
                    }
                    break;
                case 22: //host-pattern
                    if (Uri.parse(url).getHost().replace("www.", "").equals(urlPattern)) {
                        return true;
                    }
                    break;
                case 23:  //host-pattern
                    if (Uri.parse(url).getHost().endsWith(urlPattern)) {
                        return true;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            AppLogger.error("UrlAnalysis", "urlMatched Exception: "+ e.getMessage());
        }

        return false;

    }
}
