package com.gardanex.hpad.zlibrary.core.util;

public final class ZLMiscUtil {
	/**
	 * True when text contains the pattern, ignoring case; the pattern is given in lower case.
	 */
	public static boolean matchesIgnoreCase(String text, String lowerCasePattern) {
		return text.toLowerCase().contains(lowerCasePattern);
	}
}
