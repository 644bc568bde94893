package com.melvodor.lobi.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melvodor.lobi.libnakamap.components.PathRouter;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.chat.LobiChatModule;
import com.melvodor.lobi.sdk.utils.UnityUtils;

/**
 * The SDK's entry screen: it routes its intent (app links and chat requests through
 * LobiChatModule.overrideRouting, any other path through PathRouter) and closes.
 */
public class RootActivity extends Activity {

	public static void startActivity(String path) {
		startActivity(path, new Bundle());
	}

	public static void startActivity(String path, Bundle extras) {
		// The caller's bundle is copied, so it is left unchanged; a "path" already in it is
		// overwritten.
		Bundle all = new Bundle(extras);
		all.putString("path", path);
		// FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context,
		// not an activity. LobiCore must be set up first.
		LobiCore.sharedInstance().getContext().startActivity(new Intent(LobiCore.sharedInstance().getContext(), RootActivity.class)
				.putExtras(all).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// an app link can start the game's process: nothing has set the SDK up yet
		if (LobiCore.sharedInstance() == null) {
			UnityUtils.setup(this);
		}
		if (!LobiChatModule.overrideRouting(this, intent) && intent.getExtras() != null) {
			PathRouter.startPath(intent.getExtras());
		}
		// Finishes in every case, routed or not.
		finish();
	}
}
