package com.melvodor.lobi.sdk.chat.activity.group;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melvodor.lobi.common.fragment.GroupListBaseFragment;
import com.melvodor.lobi.libnakamap.components.PathRouter;

/**
 * A tap on a group of the list opens its chat.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final GroupListFragment fragment;

	ItemClickListener(GroupListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupListBaseFragment.GroupEntry entry = (GroupListBaseFragment.GroupEntry) parent.getItemAtPosition(position);
		Bundle extras = new Bundle();
		extras.putString("path", "/grouplist/chat");
		extras.putString("gid", entry.group.getUid());
		PathRouter.startPath(extras);
	}
}
