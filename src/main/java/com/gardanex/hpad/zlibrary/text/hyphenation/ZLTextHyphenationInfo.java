package com.gardanex.hpad.zlibrary.text.hyphenation;

/**
 * Mask[i]: a word may be broken before its i-th char.
 */
public final class ZLTextHyphenationInfo {
	final boolean[] Mask;

	ZLTextHyphenationInfo(int length) {
		Mask = new boolean[length - 1];
	}

	public boolean isHyphenationPossible(int position) {
		return (position < Mask.length) && Mask[position];
	}
}
