package com.melvodor.lobi.libnakamap.value;

/**
 * What a list shows of a group.
 */
public interface GroupInterface {
	String getUid();

	String getName();

	String getIcon();
}
