package com.common.util.concurrent;

/**
 * A pool of reusable objects.
 */
public interface ObjectPool {
	/** A free object from the pool, or a new one when none is free. */
	Poolable acquire();

	/** Resets the object and keeps it for reuse while the pool has room. */
	void release(Poolable object);
}
