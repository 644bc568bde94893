package com.melvodor.lobi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.LobiServer;

/**
 * What the Lobi tests share: the Lobi server stand-in (a new one for each test), Unity's activity, and
 * running what the app starts.
 */
public class LobiTesting {
	/**
	 * This is replaced by startGame at the start of each test.
	 */
	public static LobiServer server;

	/** A new server, and Unity's activity as the game has it. */
	public static void startGame() throws Exception {
		// The previous test's server is stopped first. start(0) then takes any free port, so runs
		// never clash on one.
		if (server != null) {
			server.stop();
		}
		server = new LobiServer();
		server.start(0);
		System.setProperty("lobi.api.url", server.baseUrl());
		// the routed activities of the tests before are gone with their application
		Field stack = PathRouter.class.getDeclaredField("sStack");
		stack.setAccessible(true);
		((List<?>) stack.get(null)).clear();
		UnityPlayer.messages.clear();
		// Unity's activity is built last, after the stack and the message list are emptied.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	/** Runs the activity that the app started last, as the system would. */
	public static Activity follow() {
		// The most recent started intent is taken off the queue, so the next call gets the one
		// started before it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main thread run for a while, the server answering meanwhile. */
	public static void idle(int millis) throws InterruptedException {
		// Idling runs in 10 ms rounds, so 300 gives 30 rounds and anything under 10 runs none.
		for (int i = 0; i < millis / 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The texts of the view's TextViews, depth first. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Unity's next message to the object, as JSON (removed from the list). */
	public static JSONObject await(String gameObject) throws Exception {
		// This waits 400 rounds of 10 ms, about four seconds, before failing.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The list is locked while read. Returning right after the remove means the loop never
			// goes on over the changed list.
			synchronized (UnityPlayer.messages) {
				for (String message : UnityPlayer.messages) {
					// A message reads "Object.Method(payload)", for example
					// "P.OnGameProfile(other-1)". The dot keeps "G" from matching "GX.". The
					// payload runs from the first "(" to the last character.
					if (message.startsWith(gameObject + ".")) {
						UnityPlayer.messages.remove(message);
						return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
					}
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("Unity received nothing for " + gameObject + " in " + UnityPlayer.messages);
	}

	/** A call on the server as the user of the token (or a signup), as another device makes it. */
	public static JSONObject call(String path, String query) throws Exception {
		// The query is not encoded, so its values must already be URL-safe. Every call is a POST.
		HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path + "?" + query).openConnection();
		connection.setRequestMethod("POST");
		// The "\\A" delimiter reads the whole body as one token. An empty body throws.
		return new JSONObject(new Scanner(connection.getInputStream()).useDelimiter("\\A").next());
	}

	/** Another player of the game, signed up under the external id: its token. */
	public static String player(String exId) throws Exception {
		return call("/signup_free", "name=" + exId + "&ex_id=" + exId).getString("token");
	}
}
