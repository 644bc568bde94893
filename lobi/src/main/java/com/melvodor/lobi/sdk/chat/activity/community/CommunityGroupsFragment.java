/*
 * Shows the root of the public groups tree as a tab of the group list. onActivityCreated calls
 * loadPage, which fetches "/public_groups_tree" with just the token on a worker thread. The
 * adapter's rows are then replaced on the UI thread. A tapped category routes to "/community" with
 * its id, and a tapped group goes to CommunityActivity.openPublicGroup.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.net.CoreAPI;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;
import com.melvodor.lobi.sdk.chat.activity.group.GroupTabFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * The public tab of the group list: the root of the public groups tree. A category opens the
 * community screen at it; a group opens its chat.
 */
public class CommunityGroupsFragment extends GroupTabFragment {
	private CategoryAdapter mAdapter;
	/**
	 * Set as soon as a fetch starts, so the tree is requested at most once per fragment even when
	 * loadPage is called again; a failed fetch leaves it set as well.
	 */
	private boolean mLoaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		// The adapter is made once and kept when the view is re-created, so rows already loaded
		// survive.
		if (mAdapter == null) {
			mAdapter = new CategoryAdapter(inflater.getContext());
		}
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Pair<String, Object> item = mAdapter.getItem(position);
				if (item.second instanceof PublicCategoryValue) {
					Bundle extras = new Bundle();
					extras.putString("path", "/community");
					// The community screen receives only the category id and loads that category
					// itself.
					extras.putString("categoryId", ((PublicCategoryValue) item.second).getId());
					PathRouter.startPath(extras);
				} else {
					CommunityActivity.openPublicGroup((GroupDetailValue) item.second, getActivity());
				}
			}
		});
		return list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadPage ignores its position, so 0 only fills the argument.
		loadPage(0);
	}

	@Override
	public void loadPage(int position) {
		// a page selected before it is attached loads once it is
		if (mLoaded || getActivity() == null) {
			return;
		}
		mLoaded = true;
		final Map<String, String> params = new HashMap<String, String>();
		params.put("token", AccountDatastore.getCurrentUser().getToken());
		// The activity is captured now because the worker posts back through it, and a fragment's
		// getActivity may return null once it is detached.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					final PublicCategoryValue root = new PublicCategoryValue(CoreAPI.call("GET", "/public_groups_tree", params));
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Rows are replaced rather than appended.
							mAdapter.clearItems();
							mAdapter.addItems(root.getItems());
							mAdapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					android.util.Log.w("nakamap-sdk", "public groups: " + e);
				}
			}
		}).start();
	}
}
