package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;

/**
 * The text from mStartPos to mEndPos. Ranges order by their start.
 */
public class ZLTextRange implements Comparable<ZLTextRange> {
	public ZLTextPosition mStartPos;
	public ZLTextPosition mEndPos;

	public ZLTextRange(ZLTextPosition start, ZLTextPosition end) {
		mStartPos = start;
		mEndPos = end;
	}

	public int compareTo(ZLTextRange range) {
		return mStartPos.compareTo(range.mStartPos);
	}
}
