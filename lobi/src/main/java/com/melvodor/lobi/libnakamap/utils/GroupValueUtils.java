package com.melvodor.lobi.libnakamap.utils;

import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between the server's group and the kept group detail.
 */
public class GroupValueUtils {
	public static GroupDetailValue convertToGroupDetailValue(GroupValue group) {
		// The detail wraps the group's own JSON object, so changes made through either one show in
		// both.
		return new GroupDetailValue(group.toJSON());
	}

	/**
	 * The detail with the fields of the fresh group over the kept ones; null when they are not the
	 * same group.
	 */
	public static GroupDetailValue updateGroupDetailValue(GroupDetailValue detail, GroupValue group) {
		if (!detail.getUid().equals(group.getUid())) {
			return null;
		}
		try {
			// The kept detail is copied through its text, so the puts below leave the kept
			// detail's JSON unchanged.
			JSONObject merged = new JSONObject(detail.toJSON().toString());
			for (Iterator<String> keys = group.toJSON().keys(); keys.hasNext(); ) {
				String key = keys.next();
				// The fresh value wins key by key; keys that only the kept detail has stay as they
				// were.
				merged.put(key, group.toJSON().get(key));
			}
			return new GroupDetailValue(merged);
		} catch (JSONException e) {
			return null;
		}
	}
}
