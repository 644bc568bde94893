/*
 * Base class for pager tab fragments, each of which loads the page at a given position.
 */
package com.melvodor.lobi.sdk.chat.activity.group;

import com.melvodor.lobi.libnakamap.components.LobiFragment;

public abstract class GroupTabFragment extends LobiFragment {

	public abstract void loadPage(final int position);

}
