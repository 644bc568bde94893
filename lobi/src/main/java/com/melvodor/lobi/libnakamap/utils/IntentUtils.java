package com.melvodor.lobi.libnakamap.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;

/**
 * Opens SDK screens from links.
 */
public class IntentUtils {
	/** A public groups link (…?category=id) opens the community at that category. */
	public static void startPublicGroupsTree(Context context, Uri uri) {
		Bundle extras = new Bundle();
		extras.putString("path", "/community");
		// A link with no category parameter gives a null categoryId.
		extras.putString("categoryId", uri.getQueryParameter("category"));
		extras.putBoolean("loadParentValue", true);
		PathRouter.startPath(extras);
	}
}
