/*
 * Delegates to Character.isLetter, so any Unicode letter counts.
 */
package com.gardanex.hpad.zlibrary.core.util;

public final class ZLCharacterUtil {
	public static boolean isLetter(char ch) {
		return Character.isLetter(ch);
	}
}
