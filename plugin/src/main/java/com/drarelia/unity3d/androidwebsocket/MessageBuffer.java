package com.drarelia.unity3d.androidwebsocket;

import android.util.Log;

import com.common.util.concurrent.BoundedQueue;
import com.common.util.concurrent.ObjectPool;
import com.common.util.concurrent.ReflectionObjectPool;

/**
 * Allows buffering of binary and text messages received via WebSocket
 * connections.
 * <p>
 * The maximum number of messages and the overall size of all messages is
 * enforced.
 * </p>
 */
public class MessageBuffer {
	private static final String logTag = MessageBuffer.class.getSimpleName();

	/**
	 * Pool of reusable BufferedMessage objects.
	 */
	private final ObjectPool pool;
	/**
	 * Maximum number of bytes allowed in the queue
	 */
	private final int maxBytes;
	/**
	 * Maximum number of messages held in the queue
	 */
	private final int maxCount;

	/**
	 * Queue of the held messages, oldest first.
	 */
	private final BoundedQueue queue;
	/**
	 * Determines the behavior of the buffer when space runs out and newly
	 * received messages need to be added
	 */
	private final OverflowPolicy overflowPolicy;

	/**
	 * Contains the snapshot shared with the Unity UI thread when it requests
	 * it.
	 */
	private final Object[][] snapshot;

	/**
	 * Total number of bytes currently held in the queue
	 */
	private int totalBytes = 0;

	/**
	 * Total number of messages currently held in the queue
	 */
	private int messageCount = 0;

	/**
	 * Default limits are 524288 bytes (512 KiB) and 120 messages.
	 */
	MessageBuffer() {
		this(1024 * 512, 120, OverflowPolicy.KEEP_NEWEST);
	}

	MessageBuffer(int maxBytes, int maxCount, OverflowPolicy overflowPolicy) {
		this.maxBytes = maxBytes;
		this.maxCount = maxCount;
		this.overflowPolicy = overflowPolicy;

		// Pool holds up to maxCount messages, enough for a full queue.
		this.pool = new ReflectionObjectPool(BufferedMessage.class, 16, maxCount);
		this.queue = new BoundedQueue(maxCount);

		// One row per possible message. Columns hold the binary, raw text and text payload; only
		// one is non-null per message.
		this.snapshot = new Object[maxCount][3];
	}

	/**
	 * Reserves enough space in the queue to store the given number of bytes.
	 * 
	 * @param size
	 *            the number of bytes to reserve space for
	 * @return true if it was successful in reserving the requested space, false
	 *         otherwise
	 */
	private boolean reserveSpace(int size) {
		boolean returnValue = true;
		// A message bigger than maxBytes could never fit, even in an empty queue, so it is
		// rejected under either policy.
		if (size > maxBytes) {
			Log.w(logTag, "Cannot save message since its length is greater than the max holdable bytes (" + size + " > " + maxBytes + ")");
			returnValue = false;
		} else if (exceedsLimit(size)) {
			if (overflowPolicy == OverflowPolicy.KEEP_OLDEST) {
				Log.i(logTag, "Discarding new payload");
				returnValue = false;
			} else if (overflowPolicy == OverflowPolicy.KEEP_NEWEST) {
				// The queue is rewound so next() starts at the oldest message. The loop ends once
				// the new message fits; it cannot empty the queue and keep going, because size <=
				// maxBytes and maxCount is at least 1.
				queue.rewind();
				do {
					Log.i(logTag, "Discarding oldest payload");
					BufferedMessage heldMessage = (BufferedMessage) queue.next();
					queue.remove();
					// Counters must be lowered before exceedsLimit runs again, or the loop would
					// not stop.
					totalBytes -= heldMessage.size;
					messageCount--;
					// Released only after removal from the queue, so a reused object is never
					// still queued.
					pool.release(heldMessage);
				} while (exceedsLimit(size));
			}
		}
		return returnValue;
	}

	/**
	 * Determines whether the capacity (in bytes or messages) of this queue
	 * could be exceeded by holding onto a new message with the given length.
	 * 
	 * @param size
	 *            the number of bytes in size of this additional message
	 * @return true if the limit would be exceeded and false otherwise
	 */
	private boolean exceedsLimit(int size) {
		// Example: maxBytes 100, 80 bytes held, new size 30 gives 110 > 100, so it exceeds. The
		// message-count limit is checked in the same way.
		return totalBytes + size > maxBytes || messageCount + 1 > maxCount;
	}

	/**
	 * Adds a text message received from the WebSocket server to this queue in
	 * the format that it was received from the server.
	 * 
	 * @param text
	 *            the text message string received from the WebSocket server
	 * @return true if the message was added to the queue and false otherwise
	 */
	synchronized boolean addText(String text) {
		boolean messageStored = false;
		// For text, the size is the character count, not the encoded byte length.
		if (reserveSpace(text.length())) {
			BufferedMessage storedMessage = (BufferedMessage) pool.acquire();
			storedMessage.setText(text);
			queue.add(storedMessage);

			totalBytes += storedMessage.size;
			messageCount++;
			messageStored = true;
		}
		return messageStored;
	}

	/**
	 * Adds a binary message received from the WebSocket server to this queue in
	 * the format that it was received from the server.
	 * 
	 * @param data
	 *            the array of bytes read from the WebSocket and to be added to
	 *            this queue
	 * @return true if the message was added to the queue and false otherwise
	 */
	synchronized boolean addBinary(byte[] data) {
		boolean messageStored = false;
		if (reserveSpace(data.length)) {
			BufferedMessage storedMessage = (BufferedMessage) pool.acquire();
			storedMessage.setBinary(data);
			queue.add(storedMessage);

			totalBytes += storedMessage.size;
			messageCount++;
			messageStored = true;
		}
		return messageStored;
	}

	/**
	 * Provides the shared array filled by {@link #fillSnapshot()}.
	 * 
	 * @return array of maxCount rows, each holding the binary, raw text and
	 *         text payload of one message; the row after the last filled
	 *         message is cleared to null
	 */
	Object[][] getSnapshot() {
		return snapshot;
	}

	/**
	 * Fills the shared array with the current contents of the buffer.
	 */
	synchronized void fillSnapshot() {
		queue.rewind();
		BufferedMessage currentMessage;
		int currentIndex = 0;
		// The loop relies on next() returning null after the last message. The number of messages
		// is at most maxCount, so the index stays within the rows.
		while ((currentMessage = (BufferedMessage) queue.next()) != null) {
			this.snapshot[currentIndex][0] = currentMessage.binaryPayload;
			this.snapshot[currentIndex][1] = currentMessage.rawTextPayload;
			this.snapshot[currentIndex][2] = currentMessage.textPayload;
			
			currentIndex++;
		}
		// The null row marks the end for readers. It is skipped when all rows are full, and rows
		// after it may keep stale data.
		if (currentIndex < this.snapshot.length) {
			this.snapshot[currentIndex][0] = null;
			this.snapshot[currentIndex][1] = null;
			this.snapshot[currentIndex][2] = null;
		}
	}

	/**
	 * Adds a raw text message received from the WebSocket server to this queue
	 * in the format that it was received from the server.
	 * 
	 * @param data
	 *            the array of bytes read from the WebSocket and to be added to
	 *            this queue
	 * @return true if the message was added to the queue and false otherwise
	 */
	synchronized boolean addRawText(byte[] data) {
		boolean messageStored = false;
		if (reserveSpace(data.length)) {
			BufferedMessage storedMessage = (BufferedMessage) pool.acquire();
			storedMessage.setRawText(data);
			queue.add(storedMessage);

			totalBytes += storedMessage.size;
			messageCount++;
			messageStored = true;
		}
		return messageStored;
	}

	/**
	 * Empties this queue of all items
	 */
	synchronized void clear() {
		queue.rewind();
		BufferedMessage oldestMessage;
		while ((oldestMessage = (BufferedMessage) queue.next()) != null) {
			// Messages are returned to the pool before the queue itself is cleared.
			pool.release(oldestMessage);
		}
		queue.clear();
		totalBytes = 0;
		messageCount = 0;
	}

	/**
	 * Determines whether or not this queue contains any elements.
	 * 
	 * @return true if empty, false otherwise
	 */
	synchronized boolean isEmpty() {
		// Moves the queue's iteration position back to the start, so calling this changes what the
		// next next() call returns.
		queue.rewind();
		return queue.next() == null;
	}
}
