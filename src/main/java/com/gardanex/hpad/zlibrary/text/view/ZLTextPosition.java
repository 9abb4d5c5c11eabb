package com.gardanex.hpad.zlibrary.text.view;

import java.io.Serializable;

/**
 * A place in the text: paragraph, element within the paragraph, char within the element. Positions
 * order by paragraph, then element, then char, and are equal when all three match.
 */
public abstract class ZLTextPosition implements Comparable<ZLTextPosition>, Serializable {
	private static final long serialVersionUID = 1L;

	public abstract int getParagraphIndex();

	public abstract int getElementIndex();

	public abstract int getCharIndex();

	public boolean samePositionAs(ZLTextPosition position) {
		return getParagraphIndex() == position.getParagraphIndex()
				&& getElementIndex() == position.getElementIndex()
				&& getCharIndex() == position.getCharIndex();
	}

	public int compareTo(ZLTextPosition position) {
		int diff = getParagraphIndex() - position.getParagraphIndex();
		if (diff == 0) {
			diff = getElementIndex() - position.getElementIndex();
			if (diff == 0) {
				diff = getCharIndex() - position.getCharIndex();
			}
		}
		return diff;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ZLTextPosition && samePositionAs((ZLTextPosition) obj);
	}

	@Override
	public int hashCode() {
		return (getParagraphIndex() << 16) + (getElementIndex() << 8) + getCharIndex();
	}
}
