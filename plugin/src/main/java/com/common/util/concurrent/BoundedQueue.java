package com.common.util.concurrent;

import java.util.ArrayList;

/**
 * A first-in-first-out queue of at most capacity items, walked with a cursor: {@link #rewind()}
 * goes back to the oldest item, {@link #next()} gives the items in order and null after the last,
 * and {@link #remove()} removes the item that next() gave last.
 */
public class BoundedQueue {
	private final int capacity;
	private final ArrayList<Object> items;
	private int cursor = 0;

	public BoundedQueue(int capacity) {
		this.capacity = capacity;
		this.items = new ArrayList<Object>(capacity);
	}

	/** @return false when the queue is full */
	public boolean add(Object item) {
		// A full queue refuses the item and evicts nothing, so callers must make room first.
		if (items.size() >= capacity) {
			return false;
		}
		return items.add(item);
	}

	public void rewind() {
		cursor = 0;
	}

	public Object next() {
		return cursor < items.size() ? items.get(cursor++) : null;
	}

	public void remove() {
		// Stepping back leaves the cursor on the item after the removed one. Call this only after
		// a next() that returned an item.
		items.remove(--cursor);
	}

	public void clear() {
		items.clear();
		cursor = 0;
	}
}
