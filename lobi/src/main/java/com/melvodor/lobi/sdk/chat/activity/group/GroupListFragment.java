/*
 * Shows the current user's groups in a plain ListView of name rows. On first load it shows the
 * "private" category kept for the user's uid, then asks the server for /groups when the host
 * GroupListActivity wants the network or nothing was kept. refresh fetches on a new thread, stores
 * the result as the new kept category, and posts it to the UI thread, where GroupAdapter rebuilds
 * and re-sorts its entries.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodor.lobi.common.fragment.GroupListBaseFragment;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.CategoryValue;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The private tab: the user's groups, newest chat first. They come from the user's kept "private"
 * category, and from the server when the list asks for it or nothing is kept.
 */
public class GroupListFragment extends GroupListBaseFragment {

	/**
	 * Holds one GroupEntry per group; all changes to it go through setGroups on the UI thread.
	 */
	public class GroupAdapter extends BaseAdapter {
		private final List<GroupEntry> mEntries = new ArrayList<GroupEntry>();

		void setGroups(List<GroupDetailValue> groups) {
			mEntries.clear();
			for (GroupDetailValue group : groups) {
				mEntries.add(new GroupEntry(group));
			}
			// The list is rebuilt from scratch on each call, so a later call replaces the groups
			// rather than merging them; the comparator is given this adapter.
			Collections.sort(mEntries, new LastChatComparator(this));
			notifyDataSetChanged();
		}

		public int getCount() {
			return mEntries.size();
		}

		public GroupEntry getItem(int position) {
			return mEntries.get(position);
		}

		public long getItemId(int position) {
			// Ids are positions, so an id names a different group after a re-sort.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is a TextView; otherwise a new one is made.
			TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
			row.setText(getItem(position).group.getName());
			return row;
		}
	}

	final GroupAdapter mAdapter = new GroupAdapter();
	/**
	 * Set on the first load that finds an attached activity, so the kept list is shown and refresh
	 * is triggered at most once per fragment instance.
	 */
	private boolean mLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new ItemClickListener(this));
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPage(0);
	}

	@Override
	public void loadPage(int position) {
		// a page selected before it is attached loads once it is
		if (!mLoaded && getActivity() != null) {
			mLoaded = true;
			UserValue user = AccountDatastore.getCurrentUser();
			CategoryValue kept = TransactionDatastore.getCategory("private", user.getUid());
			mAdapter.setGroups(kept.getGroupDetails());
			// The host must be a GroupListActivity; any other activity makes this cast throw.
			GroupListActivity activity = (GroupListActivity) getActivity();
			// For example, an empty kept category with shouldLoadFromNetwork false still
			// refreshes, so a new user sees server data.
			if (activity.shouldLoadFromNetwork() || kept.getGroupDetails().isEmpty()) {
				refresh();
			}
		}
	}

	/** Loads the user's groups from the server and keeps them. */
	@Override
	public void refresh() {
		final UserValue user = AccountDatastore.getCurrentUser();
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		// The activity is taken here, on the calling thread, because the worker thread needs it
		// later to post the result.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray list = CoreAPI.call("GET", "/groups", params).getJSONArray("groups");
					final List<GroupDetailValue> groups = new ArrayList<GroupDetailValue>();
					for (int i = 0; i < list.length(); i++) {
						groups.add(new GroupDetailValue(list.getJSONObject(i)));
					}
					// The result is stored before the UI is updated, so a fragment created later
					// starts from these groups.
					TransactionDatastore.setCategory(new CategoryValue("private", groups), user.getUid());
					// The adapter is changed only on the UI thread, which is why the parsed list
					// is handed over in a posted runnable.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.setGroups(groups);
						}
					});
				} catch (Exception e) {
					// On failure the previously kept list stays on screen.
					android.util.Log.w("nakamap-sdk", "groups: " + e);
				}
			}
		}).start();
	}
}
