/*
 * Wraps each kind of server answer in a class with one public constructor taking the JSONObject.
 * CoreAPI.request finds that constructor by reflection, so each class needs exactly that
 * signature.
 */
package com.melvodor.lobi.libnakamap.net;

import com.melvodor.lobi.libnakamap.value.GroupDetailValue;
import com.melvodor.lobi.libnakamap.value.GroupValue;
import com.melvodor.lobi.libnakamap.value.PublicCategoryValue;

import org.json.JSONObject;

/**
 * The server's answers to CoreAPI calls.
 */
public class APIRes {
	public static class GetGroup {
		public final GroupValue group;

		public GetGroup(JSONObject json) {
			group = new GroupValue(json);
		}
	}

	public static class PostGroupJoinWithExId {
		public final GroupDetailValue groupDetail;

		public PostGroupJoinWithExId(JSONObject json) {
			groupDetail = new GroupDetailValue(json);
		}
	}

	public static class PostGroups1on1s {
		public final GroupDetailValue groupDetail;

		public PostGroups1on1s(JSONObject json) {
			groupDetail = new GroupDetailValue(json);
		}
	}

	public static class PostGroupKick {
		public final boolean success;

		public PostGroupKick(JSONObject json) {
			// Success only when the field is 1; a missing field reads as 0 through optInt, so it
			// counts as false.
			success = json.optInt("success") == 1;
		}
	}

	public static class PostMeBlockingUsers {
		public final boolean success;

		public PostMeBlockingUsers(JSONObject json) {
			success = json.optInt("success") == 1;
		}
	}

	public static class GetPublicGroupsTree {
		public final PublicCategoryValue category;

		public GetPublicGroupsTree(JSONObject json) {
			category = new PublicCategoryValue(json);
		}
	}
}
