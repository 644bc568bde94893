/*
 * Shows the friends tab as a plain list of names, using one ListView bound to an ArrayAdapter of
 * strings. The first page selection after an activity is attached starts the only automatic load.
 * A load asks the server for /me/contacts with the current user's token on a new thread and
 * collects each user's name. It then replaces the adapter's contents on the UI thread; a failure
 * is only logged and leaves the list as it was.
 */
package com.melvodor.lobi.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The friends tab: the user's friends from the server, by name.
 */
public class FriendListFragment extends GroupListBaseFragment {
	private ArrayAdapter<String> mAdapter;
	private boolean mLoaded;

	public static FriendListFragment newInstance() {
		return new FriendListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		// The adapter outlives a recreated view, so names already loaded stay on screen when the
		// fragment's view is built again.
		if (mAdapter == null) {
			mAdapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1);
		}
		list.setAdapter(mAdapter);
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
			// The position is not used: the flag makes loadPage start at most one refresh over the
			// fragment's life, whichever page triggers it.
			mLoaded = true;
			refresh();
		}
	}

	@Override
	public void refresh() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		// Taken on the calling thread, because the worker needs an activity to post the names back
		// to the UI thread.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray users = CoreAPI.call("GET", "/me/contacts", params).getJSONArray("users");
					final List<String> names = new ArrayList<String>();
					for (int i = 0; i < users.length(); i++) {
						names.add(users.getJSONObject(i).getString("name"));
					}
					activity.runOnUiThread(new Runnable() {
						public void run() {
							mAdapter.clear();
							for (String name : names) {
								mAdapter.add(name);
							}
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "friends: " + e);
				}
			}
		}).start();
	}
}
