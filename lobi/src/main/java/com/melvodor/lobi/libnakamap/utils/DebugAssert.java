/*
 * Throws AssertionError when a required reference is null, in every build.
 */
package com.melvodor.lobi.libnakamap.utils;

/**
 * 開発時のチェック: 条件を満たさなければ AssertionError.
 */
public class DebugAssert {
	public static void assertNotNull(Object object) {
		if (object == null) {
			throw new AssertionError("must not be null");
		}
	}
}
