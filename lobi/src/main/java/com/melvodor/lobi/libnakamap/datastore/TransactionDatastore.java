package com.melvodor.lobi.libnakamap.datastore;

import com.melvodor.lobi.libnakamap.value.CategoryValue;
import com.melvodor.lobi.libnakamap.value.GroupDetailValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The SDK's working values: flags, caches, and each user's categories and group details.
 */
public class TransactionDatastore {
	private static final Datastore sStore = new Datastore("lobi_transaction");

	public static Object getValue(String key) {
		return sStore.get(key);
	}

	public static <T> T getValue(String key, T defaultValue) {
		return sStore.get(key, defaultValue);
	}

	public static void setValue(String key, Object value) {
		sStore.set(key, value);
	}

	public static void deleteValue(String key) {
		sStore.delete(key);
	}

	/** The user's category of this type; empty when none is kept. */
	public static CategoryValue getCategory(String type, String userUid) {
		// The key looks like "category:u1:private". The empty default is not stored until
		// setCategory.
		return sStore.get("category:" + userUid + ":" + type, new CategoryValue(type, new ArrayList<GroupDetailValue>()));
	}

	public static void setCategory(CategoryValue category, String userUid) {
		sStore.set("category:" + userUid + ":" + category.getType(), category);
	}

	/**
	 * Drops the groups whose JSON field has this value from the user's "private" category, and adds
	 * the group joined, if any.
	 */
	public static synchronized void updatePrivateGroups(String field, String value, GroupDetailValue joined, String userUid) {
		// The class lock makes this read, change and write a single step for callers of this
		// method.
		CategoryValue kept = getCategory("private", userUid);
		for (Iterator<GroupDetailValue> it = kept.getGroupDetails().iterator(); it.hasNext();) {
			// Groups are matched on their JSON field as a string; value must not be null.
			if (value.equals(it.next().toJSON().optString(field))) {
				it.remove();
			}
		}
		if (joined != null) {
			// The joined group is added after the removal, so joining it again replaces its old
			// entry.
			kept.getGroupDetails().add(joined);
		}
		setCategory(kept, userUid);
	}

	public static void setGroupDetail(GroupDetailValue group, String userUid) {
		// The key looks like "group:u1:g1".
		sStore.set("group:" + userUid + ":" + group.getUid(), group);
	}
}
