package com.melvodor.lobi.libnakamap.components;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's fragments.
 */
public class LobiFragment extends Fragment {
}
