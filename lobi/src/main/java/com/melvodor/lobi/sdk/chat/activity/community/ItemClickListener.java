package com.melvodor.lobi.sdk.chat.activity.community;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.datastore.TransactionDatastore;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;

/**
 * A tap on a sub-category loads and enters it; a tap on a group opens it, remembering the category it came
 * from.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final CommunityActivity.CategoryFragment fragment;
	final ListView listView;
	final Activity activity;

	ItemClickListener(CommunityActivity.CategoryFragment fragment, ListView listView, Activity activity) {
		this.fragment = fragment;
		this.listView = listView;
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = listView.getItemAtPosition(position);
		// Rows whose item is not a Pair are ignored.
		if (!(item instanceof Pair)) {
			return;
		}
		Pair pair = (Pair) item;
		// Any first value other than "category" is treated as a group.
		if ("category".equals(pair.first)) {
			// a category in a list comes without its groups: it is loaded as one opened by id
			((CommunityActivity) activity).loadPublicGroupsTree(((PublicCategoryValue) pair.second).getId());
		} else {
			// Stored before openPublicGroup, so the value is already set when the group opens.
			TransactionDatastore.setValue("FROM_CATEGORY_ID", fragment.getCategory().getId());
			CommunityActivity.openPublicGroup((GroupDetailValue) pair.second, activity);
		}
	}
}
