package com.common.util.concurrent;

import java.lang.reflect.Constructor;
import java.util.ArrayDeque;

/**
 * An object pool that makes its objects through their (possibly private) no-argument constructor.
 * It starts with initialSize objects and keeps at most maxSize free ones.
 */
public class ReflectionObjectPool implements ObjectPool {
	private final Constructor<? extends Poolable> constructor;
	private final int maxSize;
	private final ArrayDeque<Poolable> free = new ArrayDeque<Poolable>();

	public ReflectionObjectPool(Class<? extends Poolable> type, int initialSize, int maxSize) {
		try {
			constructor = type.getDeclaredConstructor();
			// Needed so the pool can also call a private constructor.
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(type + " has no no-argument constructor", e);
		}
		this.maxSize = maxSize;
		// Prefilling stops at maxSize, so the free list never starts over its limit.
		for (int i = 0; i < Math.min(initialSize, maxSize); i++) {
			free.push(create());
		}
	}

	private Poolable create() {
		try {
			return constructor.newInstance();
		} catch (Exception e) {
			// Failures surface unchecked, from acquire or from the pool's constructor.
			throw new IllegalStateException("Cannot create " + constructor.getDeclaringClass(), e);
		}
	}

	@Override
	public synchronized Poolable acquire() {
		return free.isEmpty() ? create() : free.pop();
	}

	@Override
	public synchronized void release(Poolable object) {
		object.reset();
		// When maxSize objects are already free, the reset object is dropped.
		if (free.size() < maxSize) {
			free.push(object);
		}
	}
}
