package com.melvodor.lobi.libnakamap;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melvodor.lobi.libnakamap.components.PathRouterEventReceiver;
import com.melvodor.lobi.libnakamap.components.PathRouter;

/**
 * A screen opened by PathRouter: it joins the router's stack while it lives, and the receiver gets
 * the path it was started for when that is a path under its own.
 */
public class PathRoutedActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a receiver the activity still joins the router's stack.
		onCreate(savedInstanceState, (PathRouterEventReceiver) null);
	}

	protected void onCreate(Bundle savedInstanceState, PathRouterEventReceiver receiver) {
		super.onCreate(savedInstanceState);
		// The "path" extra may be missing; the router treats a null path as "".
		PathRouter.onActivityCreated(getIntent().getStringExtra("path"), this, receiver);
	}

	@Override
	protected void onDestroy() {
		// Leaves the stack before the activity is torn down.
		PathRouter.onActivityDestroyed(this);
		super.onDestroy();
	}
}
