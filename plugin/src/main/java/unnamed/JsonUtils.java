/*
 * Provides null-tolerant readers for org.json values. Each key-based getter returns a fixed
 * default when the key is missing or JSON null, or when the stored value cannot be converted:
 * false, 0, 0.0, "", an empty array, or null for objects. In that case the exception is logged
 * instead of thrown. getObjectList builds a typed list by calling a static parse(JSONObject) on
 * the target class for each member of a JSON object.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * isNull is true both for a missing key and for an explicit JSON null, so both cases return
     * false without raising an exception.
     */
    public static boolean getBoolean(JSONObject json, String key) {
        boolean ret = false;

        try {
            if (!json.isNull(key)) {
                // org.json also accepts the strings "true" and "false" here; other types throw and
                // are caught below.
                ret = json.getBoolean(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getBoolean Exception : " + e.getMessage());
        }
        return ret;
    }

    public static Double getDouble(JSONObject json, String key) {
        Double ret = 0.0;

        try {
            if (!json.isNull(key)) {
                ret = json.getDouble(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getInt Exception : " + e.getMessage());
        }
        return ret;
    }

    public static Float getFloat(JSONObject json, String key) {
        Float ret = 0.0f;

        try {
            if (!json.isNull(key)) {
                // The value is read as a double and then narrowed, so magnitudes beyond float
                // range become infinity.
                ret = (float) json.getDouble(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getFloat Exception : " + e.getMessage());
        }
        return ret;
    }

    public static int getInt(JSONObject json, String key) {
        int ret = 0;

        try {
            if (!json.isNull(key)) {
                // org.json truncates a fractional number here, so 2.9 yields 2.
                ret = json.getInt(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getInt Exception : " + e.getMessage());
        }
        return ret;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        // The default is a fresh empty array, so callers can iterate without a null check; a value
        // that is not an array also falls back to it.
        JSONArray ret = new JSONArray();

        try {
            if (!json.isNull(key)) {
                ret = json.getJSONArray(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getJSONArray Exception : " + e.getMessage());
        }
        return ret;
    }

    /**
     * Returns null for an out-of-range index or for an element that is not an object.
     */
    public static JSONObject getJSONObject(JSONArray jsonArray, int index) {
        JSONObject ret = null;
        try {
            ret = jsonArray.getJSONObject(index);
        }
        catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getJSONObject Exception : " + e.getMessage());
        }

        return ret;
    }

    /**
     * Unlike the other key-based getters, the default here is null, so callers must check the
     * result.
     */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject ret = null;

        try {
            if (!json.isNull(key)) {
                ret = json.getJSONObject(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getJSONObject Exception : " + e.getMessage());
        }
        return ret;
    }

    public static Long getLong(JSONObject json, String key) {
        Long ret = 0L;

        try {
            if (!json.isNull(key)) {
                ret = json.getLong(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getLong Exception : " + e.getMessage());
        }
        return ret;
    }

    /**
     * Returns null when json is null, and also when any single item fails, which discards the
     * partial list. A null targetClass yields an empty list.
     */
    public static <T> ArrayList<T> getObjectList(JSONObject json, Class<T> targetClass) {
        if (json == null) {
            return null;
        }

        Iterator<String> keys = json.keys();
        ArrayList<T> ret = new ArrayList<T>();

        try {
            //Key１件ずつループ
            while (keys.hasNext()) {
                // A member that is not an object comes back as null here, and that null is still
                // passed to parse.
                JSONObject itemJson = getJSONObject(json, keys.next());

                // targetClass must declare a public static parse(JSONObject); invoke is given a
                // null receiver, which works only for a static method.
                if (targetClass != null) {
                    //parse()を実行し、戻り値をList<T>に追加する
                    ret.add((T) targetClass.getMethod("parse", JSONObject.class).invoke(null, itemJson));
                }
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "JSONControler Exeption = " + e.getMessage());
            return null;
        }

        return ret;
    }

    public static String getString(JSONObject json, String key) {
        String ret = "";

        try {
            if (!json.isNull(key)) {
                ret = json.getString(key);
            }
        } catch (Exception e) {
            AppLogger.debug(JsonUtils.class, "getString Exception : " + e.getMessage());
        }
        return ret;
    }
}
