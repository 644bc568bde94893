package com.melvodor.lobi.sdk.rec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.sdk.rec.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The videos the Lobi server holds, by title. Started from the game's activity
 * ("can_go_back_to_activity"), back returns to it.
 */
public class RecPlayActivity extends Activity {
	ArrayAdapter<String> mVideos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lobisdk_videos);
		ListView list = new ListView(this);
		TextView none = new TextView(this);
		none.setText(R.string.lobisdk_video_list_none);
		mVideos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mVideos);
		list.setEmptyView(none);
		setContentView(list);
		addContentView(none, list.getLayoutParams());
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		new Thread(new Runnable() {
			public void run() {
				try {
					final JSONArray videos = CoreAPI.call("GET", "/videos", params).getJSONArray("videos");
					runOnUiThread(new Runnable() {
						public void run() {
							for (int i = 0; i < videos.length(); i++) {
								mVideos.add(videos.optJSONObject(i).optString("title"));
							}
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "videos: " + e);
				}
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("can_go_back_to_activity", false)) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}
}
