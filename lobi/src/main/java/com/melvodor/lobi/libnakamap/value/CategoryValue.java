package com.melvodor.lobi.libnakamap.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the user's groups ("private": the groups the user belongs to).
 */
public class CategoryValue implements Parcelable {
	private final String mType;
	private final List<GroupDetailValue> mGroupDetails;

	public CategoryValue(String type, List<GroupDetailValue> groupDetails) {
		mType = type;
		mGroupDetails = groupDetails;
	}

	public String getType() {
		return mType;
	}

	/** The category's groups; changes are kept when the category is stored again. */
	public List<GroupDetailValue> getGroupDetails() {
		// Returns the list itself, not a copy.
		return mGroupDetails;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mType);
		// createFromParcel reads the fields back in the same order: the type first, then the
		// groups.
		dest.writeTypedList(mGroupDetails);
	}

	public static final Parcelable.Creator<CategoryValue> CREATOR = new Parcelable.Creator<CategoryValue>() {
		public CategoryValue createFromParcel(Parcel source) {
			String type = source.readString();
			// After unparceling the groups are always in an ArrayList, whatever kind of list was
			// written.
			ArrayList<GroupDetailValue> groups = new ArrayList<GroupDetailValue>();
			source.readTypedList(groups, GroupDetailValue.CREATOR);
			return new CategoryValue(type, groups);
		}

		public CategoryValue[] newArray(int size) {
			return new CategoryValue[size];
		}
	};
}
