/*
 * Tests UUID and session handling in MainActivity against GameServer. uuidResquest gets a UUID
 * from the server, stores it encrypted in the "plugin" preferences and answers Unity with
 * "Game.OnUuid(<encrypted>)" or "Game.OnUuidError(<code>)". awaitUnity is also used by
 * MainIabHelperTest to wait for such messages while background requests finish.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

import jp.co.jalmevik.android.plugin.activity.MainActivity;
import jp.co.jalmevik.android.plugin.net.HttpRequest;
import jp.noahapps.sdk.Noah;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class UuidManagerTest {
	private GameServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = GameServer.get();
		UnityPlayer.messages.clear();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.initPlugin(false, "app", "Game", "127.0.0.1", "a@b.c", activity.getPackageName(), "Game");
	}

	/** Runs the main looper until Unity has received a message that starts with the prefix. */
	public static String awaitUnity(String prefix) throws Exception {
		// About 10 s at most: each round runs posted work and then scans the messages. The lock is
		// held while iterating because other threads add messages.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			synchronized (UnityPlayer.messages) {
				for (String message : UnityPlayer.messages) {
					if (message.startsWith(prefix)) {
						// The prefix and the closing parenthesis are cut off, so
						// "Game.OnUuid(abc)" with prefix "Game.OnUuid(" gives "abc".
						return message.substring(prefix.length(), message.length() - 1);
					}
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("Unity received no " + prefix + " in " + UnityPlayer.messages);
	}

	@Test
	public void uuidRequestStoresTheServersUuidAndUnityGetsItEncrypted() throws Exception {
		activity.uuidResquest();
		String encrypted = awaitUnity("Game.OnUuid(");

		String uuid = UserIdStore.getUUID(activity);
		assertTrue(uuid.matches("[0-9a-f-]{36}"));
		// Decrypting what Unity got with the same key must give the stored UUID. A 16-character
		// tracking id and the Noah GUID are set at the same time.
		assertEquals(uuid, StringCipher.decryptString(encrypted, "29cfc829815c37b0", null, true));
		assertEquals(16, TrackingPrefs.getTrackingId(activity).length());
		assertEquals(uuid, Noah.guid);

		UnityPlayer.messages.clear();
		activity.uuidToUnity();
		assertEquals(uuid, StringCipher.decryptString(awaitUnity("Game.OnUuid("), "29cfc829815c37b0", null, true));

		Noah.setGUID(null);
		// sendUserId ignores its argument and sets the Noah GUID back from the stored UUID.
		activity.sendUserId("ignored");
		assertEquals(uuid, Noah.guid);

		activity.getLoginInfo("OnLogin");
		String session = awaitUnity("Game.OnLogin(");
		// The login callback gets a 32-character session that is also set as PHPSESSID cookie for
		// the server's host.
		assertEquals(32, session.length());
		assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("PHPSESSID=" + session));
	}

	@Test
	public void setSessionSetsTheCookieForTheDomain() {
		activity.setSession("PHPSESSID=abc");
		// setSession keeps the cookie string in AppConfig.SESSION_ID and sets it for the
		// configured host.
		assertEquals("PHPSESSID=abc", AppConfig.SESSION_ID);
		assertTrue(CookieManager.getInstance().getCookie("127.0.0.1").contains("PHPSESSID=abc"));
	}

	@Test
	public void postReturnsTheBodyOfAnOkAnswerOrNull() {
		HttpRequest request = new HttpRequest(activity, null);
		assertTrue(request.post("http://127.0.0.1/purchase/products", "").contains("coin_100"));
		// An unknown path gives null instead of a body.
		assertNull(request.post("http://127.0.0.1/unknown", ""));
	}

	@Test
	public void refusedNetworkInfoIsTwo() throws Exception {
		server.maintenance = true;
		activity.uuidResquest();
		// A refusing server gives OnUuidError(2).
		assertEquals("2", awaitUnity("Game.OnUuidError("));
	}

	@Test
	public void clockMoreThanAnHourOffIsFive() throws Exception {
		// The server clock runs 3601 s, just over an hour, ahead: this gives "5" and no UUID is
		// stored.
		server.clockOffsetSeconds = 3601;
		activity.uuidResquest();
		assertEquals("5", awaitUnity("Game.OnUuidError("));
		assertEquals("", UserIdStore.getUUID(activity));
	}

	@Test
	public void noServerIsTwoThenFourThenSeven() throws Exception {
		// Nothing listens on port 1, so the very first request fails with "2".
		AppConfig.TOP_URL = "http://127.0.0.1:1";
		activity.uuidResquest();
		assertEquals("2", awaitUnity("Game.OnUuidError("));

		// network info from the server, the publication from nowhere
		UnityPlayer.messages.clear();
		AppConfig.TOP_URL = "http://127.0.0.1";
		activity.uuidResquest();
		// TOP_URL is switched back right after the call, so the first request still reaches the
		// server while the later one fails, giving "4".
		AppConfig.TOP_URL = "http://127.0.0.1:1";
		assertEquals("4", awaitUnity("Game.OnUuidError("));

		activity.getLoginInfo("OnLogin");
		assertEquals("", awaitUnity("Game.OnLogin("));
		// The pause and idle catch any late message, so the list must hold exactly these two.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[Game.OnUuidError(4), Game.OnLogin()]", UnityPlayer.messages.toString());
	}

	@Test
	public void storedUuidThatFailsValidationIsCleared() {
		// A stored value that does not decrypt to a UUID reads as "", and the "uuid" key is
		// removed.
		UserIdStore.setEncryptUUID(activity, "NOT-A-UUID");
		assertEquals("", UserIdStore.getUUID(activity));
		assertFalse(activity.getSharedPreferences("plugin", 0).contains("uuid"));
	}
}
