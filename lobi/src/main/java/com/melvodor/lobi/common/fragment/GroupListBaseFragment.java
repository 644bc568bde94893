package com.melvodor.lobi.common.fragment;

import android.app.Activity;

import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.sdk.chat.activity.group.GroupListActivity;
import com.melvodor.lobi.sdk.chat.activity.group.GroupTabFragment;

/**
 * A page of the group list that the list's refresh reaches: it registers with the activity while
 * attached.
 */
public abstract class GroupListBaseFragment extends GroupTabFragment {

	/** One group of a list. */
	public static class GroupEntry {
		public final GroupDetailValue group;

		public GroupEntry(GroupDetailValue group) {
			this.group = group;
		}
	}

	/** Loads the page again. */
	public abstract void refresh();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a GroupListActivity host registers the page; with another host the page still works
		// but the list's refresh does not reach it.
		if (activity instanceof GroupListActivity) {
			((GroupListActivity) activity).registerListener(this);
		}
	}

	@Override
	public void onDetach() {
		// Checked while the fragment still has its activity, so the unregistration matches the
		// registration made in onAttach.
		if (getActivity() instanceof GroupListActivity) {
			((GroupListActivity) getActivity()).unregisterListener(this);
		}
		super.onDetach();
	}
}
