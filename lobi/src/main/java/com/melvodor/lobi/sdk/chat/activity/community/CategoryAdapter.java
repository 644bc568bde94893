/*
 * Backs a list with key/value pairs whose value is either a GroupDetailValue or a
 * PublicCategoryValue. getView shows a group's name or a category's title in a plain TextView,
 * reusing the recycled row when it is one.
 */
package com.melvodor.lobi.sdk.chat.activity.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvodor.lobi.libnakamap.collection.Pair;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a category: its sub-categories by title and its groups by name.
 */
class CategoryAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Rows are kept in the order added. Callers refill them with clearItems and addItems, and must
	 * call notifyDataSetChanged themselves.
	 */
	private final List<Pair<String, Object>> mItems = new ArrayList<Pair<String, Object>>();

	CategoryAdapter(Context context) {
		mContext = context;
	}

	void clearItems() {
		mItems.clear();
	}

	void addItems(List items) {
		mItems.addAll(items);
	}

	public int getCount() {
		return mItems.size();
	}

	public Pair<String, Object> getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		Object value = getItem(position).second;
		// Any value that isn't a GroupDetailValue is cast to PublicCategoryValue, so every item
		// must be one of the two or this throws ClassCastException.
		row.setText(value instanceof GroupDetailValue ? ((GroupDetailValue) value).getName() : ((PublicCategoryValue) value).getTitle());
		return row;
	}
}
