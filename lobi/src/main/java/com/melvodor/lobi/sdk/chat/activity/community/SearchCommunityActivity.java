/*
 * Searches public groups by keyword. The single-line field's editor action calls search, which
 * sends the token and the keyword as "q" to "/public_groups/search" on a worker thread. On the UI
 * thread it then replaces the list with the names from the reply's "groups" array. mGroups keeps
 * each found group at the same index as its name, and a tap passes that group to
 * CommunityActivity.openPublicGroup with this activity.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.PathRoutedActivity;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Finds public groups by keyword through the server ("/community/search"); a found group opens as
 * from the community screen.
 */
public class SearchCommunityActivity extends PathRoutedActivity {
	EditText mKeyword;
	/**
	 * Same order as mAdapter's rows; both are cleared and refilled together, so a tapped position
	 * maps to its group.
	 */
	final List<GroupDetailValue> mGroups = new ArrayList<GroupDetailValue>();
	ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mKeyword = new EditText(this);
		mKeyword.setSingleLine();
		mKeyword.setHint(R.string.lobi_search_public_group);
		mKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search(v.getText().toString());
				// Returning true consumes every editor action, so each one starts a fresh search.
				return true;
			}
		});
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mGroups, which search fills in step with the adapter.
				CommunityActivity.openPublicGroup(mGroups.get(position), SearchCommunityActivity.this);
			}
		});
		root.addView(mKeyword);
		root.addView(list);
		setContentView(root);
	}

	void search(String keyword) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		params.put("q", keyword);
		new Thread(new Runnable() {
			public void run() {
				try {
					// getJSONArray throws when the reply has no "groups"; that is logged and the
					// previous results stay.
					final JSONArray found = CoreAPI.call("GET", "/public_groups/search", params).getJSONArray("groups");
					runOnUiThread(new Runnable() {
						public void run() {
							// Both lists are cleared in the same UI-thread pass, so they never
							// differ in length between searches.
							mGroups.clear();
							mAdapter.clear();
							for (int i = 0; i < found.length(); i++) {
								GroupDetailValue group = new GroupDetailValue(found.optJSONObject(i));
								mGroups.add(group);
								mAdapter.add(group.getName());
							}
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "search: " + e);
				}
			}
		}).start();
	}
}
