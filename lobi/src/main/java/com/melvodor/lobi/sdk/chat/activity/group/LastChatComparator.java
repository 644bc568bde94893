package com.melvodor.lobi.sdk.chat.activity.group;

import com.melvodor.lobi.common.fragment.GroupListBaseFragment;

import java.util.Comparator;

/**
 * Sorts group entries by last chat time, newest first. Equal times compare as 0, so a stable sort
 * keeps their order.
 */
class LastChatComparator implements Comparator<GroupListBaseFragment.GroupEntry> {
    final GroupListFragment.GroupAdapter adapter;

    LastChatComparator(final GroupListFragment.GroupAdapter adapter) {
        this.adapter = adapter;
    }

    // entries with the most recent chat come first
    public int compareEntries(final GroupListBaseFragment.GroupEntry entry1, final GroupListBaseFragment.GroupEntry entry2) {
        int ret = 0;
        if (entry1.group.getLastChatAt() < entry2.group.getLastChatAt()) {
            ret = 1;
        } else if (entry1.group.getLastChatAt() > entry2.group.getLastChatAt()) {
            ret = -1;
        }
        return ret;
    }

    @Override
    public int compare(final GroupListBaseFragment.GroupEntry lhs, final GroupListBaseFragment.GroupEntry rhs) {
        return compareEntries(lhs, rhs);
    }
}
