/*
 * Chooses whether a full buffer drops the new message or discards oldest ones.
 */
package com.drarelia.unity3d.androidwebsocket;

enum OverflowPolicy {
	KEEP_OLDEST, KEEP_NEWEST
}
