/*
 * Tests JsonUtils: getObjectList turns every value of a JSON object into an instance through the
 * given class's parse, and the typed getters fall back to a default for missing, null or mistyped
 * values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import jp.co.jalmevik.android.plugin.usersetting.NotificationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

	@Test
	public void getObjectListParsesEachValueWithTheClassesParse() throws Exception {
		// The single value is a notification whose end, 2^40 seconds, lies far ahead.
		JSONObject json = new JSONObject().put("a", new JSONObject().put("id", "a").put("repeat", "0|9|1|1|*").put("end", 1L << 40));
		ArrayList<NotificationInfo> list = JsonUtils.getObjectList(json, NotificationInfo.class);
		assertEquals("a", list.get(0).id);
		// A null class gives an empty list. String has no parse(JSONObject), which gives null, and
		// a null object also gives null.
		assertEquals(0, JsonUtils.getObjectList(json, null).size());
		assertNull(JsonUtils.getObjectList(json, String.class));
		assertNull(JsonUtils.getObjectList(null, NotificationInfo.class));
	}

	@Test
	public void gettersGiveTheirDefaultForMissingNullOrWrongValues() throws Exception {
		JSONObject json = new JSONObject("{\"n\":null,\"s\":\"x\",\"i\":3}");
		// Defaults: a JSON null read as a string is "", a string read as an int is 0, and an int
		// read as a long is 3. A non-array gives an empty JSONArray and a non-object gives null.
		assertEquals("", JsonUtils.getString(json, "n"));
		assertEquals(0, JsonUtils.getInt(json, "s"));
		assertEquals(Long.valueOf(3), JsonUtils.getLong(json, "i"));
		assertEquals(0, JsonUtils.getJSONArray(json, "s").length());
		assertNull(JsonUtils.getJSONObject(json, "i"));
	}
}
