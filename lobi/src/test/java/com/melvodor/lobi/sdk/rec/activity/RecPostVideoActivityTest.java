package com.melvodor.lobi.sdk.rec.activity;

import static com.melvodor.lobi.LobiTesting.call;
import static com.melvodor.lobi.LobiTesting.follow;
import static com.melvodor.lobi.LobiTesting.idle;
import static com.melvodor.lobi.LobiTesting.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvodor.lobi.LobiTesting;
import com.melvodor.lobi.libnakamap.components.CustomEditText;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.sdk.chat.unity.LobiChatBridge;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecPostVideoActivityTest {
	private File movie;

	@Before
	public void setUp() throws Exception {
		LobiTesting.startGame();
		LobiChatBridge.setFriendsList(null);
		movie = File.createTempFile("movie", ".mp4");
		FileOutputStream out = new FileOutputStream(movie);
		out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		out.close();
	}

	private RecPostVideoActivity open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecPostVideoActivity.class).putExtra("movie_file", file.getPath())
				.putExtra("post_score", 1200L).putExtra("post_category", "stage-1").putExtra("post_metadata", "{\"level\":3}")
				.putExtra("share_twitter", true).putExtra("secret_mode", false);
		return Robolectric.buildActivity(RecPostVideoActivity.class, intent).setup().get();
	}

	private static void type(CustomEditText input, String text) {
		((EditText) input.getChildAt(0)).setText(text);
	}

	private static void post(RecPostVideoActivity activity) throws InterruptedException {
		((ViewGroup) activity.mTitleEditText.getParent()).getChildAt(2).performClick();
		idle(400);
	}

	private static JSONObject videos() throws Exception {
		return call("/videos", "token=" + AccountDatastore.getCurrentUser().getToken());
	}

	@Test
	public void postUploadsTheMovieWithItsFieldsAndEndsTheScreen() throws Exception {
		RecPostVideoActivity activity = open(movie);
		type(activity.mTitleEditText, "Boss rush");
		type(activity.mDescriptionEditText, "no damage");
		post(activity);
		assertTrue(activity.isFinishing());
		JSONObject video = videos().getJSONArray("videos").getJSONObject(0);
		assertEquals("Boss rush", video.getString("title"));
		assertEquals("no damage", video.getString("description"));
		assertEquals("1200", video.getString("score"));
		assertEquals("stage-1", video.getString("category"));
		assertEquals(8, video.getInt("bytes"));
	}

	@Test
	public void aRefusedPostShowsTheErrorAndMayBeTriedAgain() throws Exception {
		RecPostVideoActivity activity = open(movie);
		post(activity);
		assertFalse(activity.isFinishing());
		assertFalse(activity.mTryPost);
		assertTrue(activity.mError.getText().toString().contains("a video needs a movie and a title"));

		type(activity.mTitleEditText, "Second try");
		post(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aMissingFileIsAnError() throws Exception {
		RecPostVideoActivity activity = open(new File(movie.getPath() + ".gone"));
		type(activity.mTitleEditText, "Lost");
		post(activity);
		assertFalse(activity.isFinishing());
		assertTrue(activity.mError.getText().toString().contains("FileNotFoundException"));
	}

	@Test
	public void thePlayerOpensFromTheGameShowsTheVideosAndBackReturns() throws Exception {
		RecPostVideoActivity poster = open(movie);
		type(poster.mTitleEditText, "Speedrun");
		post(poster);

		Activity game = Robolectric.buildActivity(com.unity3d.player.UnityPlayerActivity.class).setup().get();
		new RecActivityHost(game).openPlayer();
		Intent intent = org.robolectric.Shadows.shadowOf(game).peekNextStartedActivity();
		assertTrue(intent.getBooleanExtra("can_go_back_to_activity", false));
		RecPlayActivity player = (RecPlayActivity) follow();
		idle(400);
		assertTrue(texts(player.getWindow().getDecorView()).contains("Speedrun"));
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}
}
