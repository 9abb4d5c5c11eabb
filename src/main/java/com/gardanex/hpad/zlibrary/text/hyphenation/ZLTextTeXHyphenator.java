package com.gardanex.hpad.zlibrary.text.hyphenation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Breaks words by TeX patterns, read by load() from a text file of whitespace-separated patterns
 * such as "a1b" or ".ex3" ('.' is a word edge). Without patterns no word is broken.
 */
final class ZLTextTeXHyphenator extends ZLTextHyphenator {
	/**
	 * Pattern letters (edges as ' ') to the values between them: values[k] stands before letter k.
	 */
	private final HashMap<String, byte[]> myPatterns = new HashMap<String, byte[]>();
	private int myMaxLength;

	public void load(String patternFileName) {
		unload();
		try {
			final BufferedReader reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(patternFileName), "UTF-8"));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					for (String pattern : line.trim().split("\\s+")) {
						if (pattern.length() > 0) {
							addPattern(pattern);
						}
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			unload();
		}
	}

	private void addPattern(String pattern) {
		final StringBuilder letters = new StringBuilder();
		final byte[] values = new byte[pattern.length() + 1];
		for (int i = 0; i < pattern.length(); ++i) {
			final char ch = pattern.charAt(i);
			if (ch >= '0' && ch <= '9') {
				values[letters.length()] = (byte) (ch - '0');
			} else {
				letters.append(ch == '.' ? ' ' : ch);
			}
		}
		final byte[] trimmed = new byte[letters.length() + 1];
		System.arraycopy(values, 0, trimmed, 0, trimmed.length);
		myPatterns.put(letters.toString(), trimmed);
		myMaxLength = Math.max(myMaxLength, letters.length());
	}

	/**
	 * word holds length chars, edges as ' '; mask[i] becomes true where the highest value of the
	 * patterns met before char i is odd.
	 */
	protected void hyphenate(char[] word, boolean[] mask, int length) {
		if (myPatterns.isEmpty()) {
			return;
		}
		final byte[] values = new byte[length + 1];
		for (int start = 0; start < length; ++start) {
			for (int end = start + 1; end <= Math.min(length, start + myMaxLength); ++end) {
				final byte[] pattern = myPatterns.get(new String(word, start, end - start));
				if (pattern != null) {
					for (int k = 0; k < pattern.length; ++k) {
						values[start + k] = (byte) Math.max(values[start + k], pattern[k]);
					}
				}
			}
		}
		for (int i = 0; i < mask.length; ++i) {
			mask[i] = (values[i + 1] % 2) == 1;
		}
	}

	public void unload() {
		myPatterns.clear();
		myMaxLength = 0;
	}
}
