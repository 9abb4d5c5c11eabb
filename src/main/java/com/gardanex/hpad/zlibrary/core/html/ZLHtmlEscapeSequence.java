/*
 * Replaces HTML character references through one lazily made shared instance. replaceChars takes
 * the text between each '&' and the next ';' as a name, and decode looks that name up in the table
 * built from NAMES and CHARS, or parses it as a decimal or hex code point.
 */
package com.gardanex.hpad.zlibrary.core.html;

import java.util.HashMap;

/**
 * Replaces HTML character references (&amp;amp;, &amp;#38;, &amp;#x26;) by their characters; an
 * unknown or malformed reference is kept as it is.
 */
public final class ZLHtmlEscapeSequence {
	private static ZLHtmlEscapeSequence ourInstance;

	private static final String[] NAMES = { "amp", "lt", "gt", "quot", "apos", "nbsp", "copy", "reg",
			"middot", "hellip", "mdash", "ndash", "lsquo", "rsquo", "ldquo", "rdquo", "times", "divide" };
	/**
	 * Each character is paired with the name at the same index of NAMES, so both must keep the
	 * same order and length.
	 */
	private static final String CHARS = "&<>\"'\u00a0\u00a9\u00ae\u00b7\u2026\u2014\u2013\u2018\u2019\u201c\u201d\u00d7\u00f7";

	private final HashMap<String, String> myEntities = new HashMap<String, String>();

	public static ZLHtmlEscapeSequence instance() {
		if (ourInstance == null) {
			ourInstance = new ZLHtmlEscapeSequence();
		}
		return ourInstance;
	}

	private ZLHtmlEscapeSequence() {
		for (int i = 0; i < NAMES.length; i++) {
			myEntities.put(NAMES[i], CHARS.substring(i, i + 1));
		}
	}

	public String replaceChars(String text) {
		final StringBuilder result = new StringBuilder(text.length());
		int from = 0;
		int amp;
		while ((amp = text.indexOf('&', from)) >= 0) {
			final int semicolon = text.indexOf(';', amp);
			final String replacement = semicolon < 0 ? null : decode(text.substring(amp + 1, semicolon));
			// On failure only the '&' is copied and the scan resumes just after it. In "a & b
			// &amp;" the first '&' stays, because the name " b &amp" is not known, and the second
			// becomes '&'.
			if (replacement == null) {
				result.append(text, from, amp + 1);
				from = amp + 1;
			} else {
				result.append(text, from, amp).append(replacement);
				from = semicolon + 1;
			}
		}
		return result.append(text, from, text.length()).toString();
	}

	private String decode(String name) {
		if (!name.startsWith("#")) {
			return myEntities.get(name);
		}
		try {
			// "&#x26;" gives the name "#x26", parsed as hex 26, which is 38. An empty or
			// non-numeric remainder, as in "#" or "#x", throws and yields null.
			final boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
			final int code = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
			return Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
