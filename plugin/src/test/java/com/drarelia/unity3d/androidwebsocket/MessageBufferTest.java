/*
 * Unit tests for MessageBuffer's two limits, total bytes (first argument) and message count
 * (second). OverflowPolicy decides whether a new message is refused or the oldest ones are
 * evicted.
 */
package com.drarelia.unity3d.androidwebsocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBufferTest {

	/**
	 * Takes a snapshot and joins its text column up to the first null row, giving for example "a
	 * b".
	 */
	private static String texts(MessageBuffer buffer) {
		buffer.fillSnapshot();
		StringBuilder out = new StringBuilder();
		for (Object[] row : buffer.getSnapshot()) {
			if (row[2] == null) {
				break;
			}
			out.append(row[2]).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void keepOldestDropsTheNewMessage() {
		// The count limit is 2, so the third add returns false and the first two stay.
		MessageBuffer buffer = new MessageBuffer(10, 2, OverflowPolicy.KEEP_OLDEST);
		assertTrue(buffer.addText("a"));
		assertTrue(buffer.addText("b"));
		assertFalse(buffer.addText("c"));
		assertEquals("a b", texts(buffer));
	}

	@Test
	public void keepNewestDropsTheOldestUntilTheNewOneFits() {
		// The byte limit is 10. 4+3+2 is 9 bytes, and adding 7 would make 16, so aaaa goes (12)
		// and then bbb (9), leaving cc and ddddddd.
		MessageBuffer buffer = new MessageBuffer(10, 5, OverflowPolicy.KEEP_NEWEST);
		buffer.addText("aaaa");
		buffer.addText("bbb");
		buffer.addText("cc");
		assertTrue(buffer.addText("ddddddd"));
		assertEquals("cc ddddddd", texts(buffer));
	}

	@Test
	public void aMessageLargerThanTheBufferIsRefused() {
		// A 5-byte message can never fit a 4-byte buffer, so even KEEP_NEWEST refuses it instead
		// of evicting "ab".
		MessageBuffer buffer = new MessageBuffer(4, 5, OverflowPolicy.KEEP_NEWEST);
		buffer.addText("ab");
		assertFalse(buffer.addBinary(new byte[5]));
		assertEquals("ab", texts(buffer));
	}

	@Test
	public void theSnapshotEndsWithANullRowAfterTheLastMessage() {
		MessageBuffer buffer = new MessageBuffer(100, 3, OverflowPolicy.KEEP_NEWEST);
		buffer.addText("a");
		buffer.addText("b");
		// The first snapshot had two rows. After clear and one add, row 1 must be null again, so
		// rows from the earlier snapshot do not leak through.
		buffer.fillSnapshot();
		buffer.clear();
		buffer.addText("c");
		buffer.fillSnapshot();
		assertEquals("c", buffer.getSnapshot()[0][2]);
		assertNull(buffer.getSnapshot()[1][2]);
	}
}
