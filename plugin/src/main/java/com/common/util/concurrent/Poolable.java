package com.common.util.concurrent;

/**
 * An object that an {@link ObjectPool} hands out again after {@link #reset()}.
 */
public interface Poolable {
	/**
	 * Called on release, before the pool may hand the object out again.
	 */
	void reset();
}
