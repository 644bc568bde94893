package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvodor.lobi.libnakamap.collection.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of the public groups tree: its sub-categories ("category" items) or its groups
 * ("group" items), the page that follows, and its parent ("-1" or empty: none).
 */
public class PublicCategoryValue extends JsonValue {
	/** The advertisement shown with a category. */
	public static class RelatedAd {
		private final JSONObject mJson;

		public RelatedAd(JSONObject json) {
			mJson = json;
		}
	}

	private final List<Pair<String, Object>> mItems = new ArrayList<Pair<String, Object>>();

	public PublicCategoryValue(JSONObject json) {
		super(json);
		JSONArray items = json.optJSONArray("items");
		// When there is no items array, the list stays empty.
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			// Any item whose type is not "category" is taken as a group.
			if ("category".equals(item.optString("type"))) {
				// Sub-categories are built through this same constructor, so their own items are
				// parsed too.
				mItems.add(new Pair<String, Object>("category", new PublicCategoryValue(item.optJSONObject("category"))));
			} else {
				mItems.add(new Pair<String, Object>("group", new GroupDetailValue(item.optJSONObject("group"))));
			}
		}
	}

	/**
	 * A category made on the device, e.g. from a topic; joinable and visible are the server's
	 * flags, which the device does not use.
	 */
	public PublicCategoryValue(String id, String title, String description, String type, String parent, String icon,
			String banner, boolean joinable, boolean visible, String nextPage, RelatedAd relatedAd, List items) {
		// Starts from an empty object, so the getters see only the fields put below.
		super(new JSONObject());
		try {
			// relatedAd must not be null. A null argument removes its key from the JSON, so a null
			// nextPage leaves next_page absent and getNextPage returns null.
			toJSON().put("id", id).put("title", title).put("description", description).put("type", type).put("parent", parent)
					.put("icon", icon).put("banner", banner).put("next_page", nextPage).put("related_ad", relatedAd.mJson);
			JSONArray list = new JSONArray();
			// Each item must be a Pair<String, Object> whose first is "group" or "category"; a
			// second that is not a GroupDetailValue is cast to PublicCategoryValue.
			for (Object o : items) {
				Pair<String, Object> item = (Pair<String, Object>) o;
				mItems.add(item);
				// Each item is written as {"type": first, first: its JSON}, the shape the JSON
				// constructor reads, so the items survive parceling.
				list.put(new JSONObject().put("type", item.first).put(item.first, item.second instanceof GroupDetailValue
						? ((GroupDetailValue) item.second).toJSON() : ((PublicCategoryValue) item.second).toJSON()));
			}
			toJSON().put("items", list);
		} catch (JSONException e) {
			// The checked JSONException is turned into an unchecked exception for the caller.
			throw new IllegalArgumentException(e);
		}
	}

	public String getId() {
		return toJSON().optString("id");
	}

	public String getTitle() {
		return toJSON().optString("title");
	}

	public String getDescription() {
		return toJSON().optString("description");
	}

	public String getType() {
		return toJSON().optString("type");
	}

	public String getParent() {
		return toJSON().optString("parent");
	}

	public String getIcon() {
		return toJSON().optString("icon");
	}

	/** The next page's key, or null on the last page. */
	public String getNextPage() {
		// isNull is true both for a missing key and for JSON null, so both give null here;
		// optString alone would give "" or "null".
		return toJSON().isNull("next_page") ? null : toJSON().optString("next_page");
	}

	public boolean hasPrize() {
		return toJSON().optBoolean("has_prize");
	}

	public boolean isAuthorizedRoot() {
		return toJSON().optBoolean("authorized_root");
	}

	public List getItems() {
		// The list itself, holding Pair<String, Object> items in server order.
		return mItems;
	}

	public static final Parcelable.Creator<PublicCategoryValue> CREATOR = new Parcelable.Creator<PublicCategoryValue>() {
		public PublicCategoryValue createFromParcel(Parcel source) {
			return new PublicCategoryValue(JsonValue.read(source));
		}

		public PublicCategoryValue[] newArray(int size) {
			return new PublicCategoryValue[size];
		}
	};
}
