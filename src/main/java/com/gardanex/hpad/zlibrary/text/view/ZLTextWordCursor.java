package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;

/**
 * A movable position: a paragraph cursor plus element and char index in it. A cursor without a
 * paragraph is null; it stands at paragraph 0, element 0, char 0.
 */
public final class ZLTextWordCursor extends ZLTextPosition {
	private static final long serialVersionUID = 1L;

	transient ZLTextParagraphCursor myParagraphCursor;
	int myElementIndex;
	int myCharIndex;

	public ZLTextWordCursor() {
	}

	public ZLTextWordCursor(ZLTextWordCursor cursor) {
		setCursor(cursor);
	}

	public void setCursor(ZLTextWordCursor cursor) {
		myParagraphCursor = cursor.myParagraphCursor;
		myElementIndex = cursor.myElementIndex;
		myCharIndex = cursor.myCharIndex;
	}

	public void setCursor(ZLTextParagraphCursor paragraphCursor) {
		myParagraphCursor = paragraphCursor;
		myElementIndex = 0;
		myCharIndex = 0;
	}

	public boolean isNull() {
		return myParagraphCursor == null;
	}

	public void reset() {
		myParagraphCursor = null;
		myElementIndex = 0;
		myCharIndex = 0;
	}

	/**
	 * Takes the paragraph cursor afresh from the cache, e.g. after a relayout dropped the old one.
	 */
	public void rebuild() {
		if (!isNull()) {
			myParagraphCursor = ZLTextParagraphCursor.cursor(myParagraphCursor.Model,
					myParagraphCursor.Index);
		}
	}

	public ZLTextParagraphCursor getParagraphCursor() {
		return myParagraphCursor;
	}

	public ZLTextElement getElement() {
		return myParagraphCursor.getElement(myElementIndex);
	}

	public int getParagraphIndex() {
		return isNull() ? 0 : myParagraphCursor.Index;
	}

	public int getElementIndex() {
		return myElementIndex;
	}

	public int getCharIndex() {
		return myCharIndex;
	}

	public boolean isStartOfParagraph() {
		return myElementIndex == 0 && myCharIndex == 0;
	}

	/**
	 * Past the last element; a null cursor counts as at the end.
	 */
	public boolean isEndOfParagraph() {
		return isNull() || myElementIndex >= myParagraphCursor.getParagraphLength();
	}

	/**
	 * Past the last element code of a TXT paragraph (the codes the TXT layout walks).
	 */
	public boolean isEnd() {
		return isNull() || myElementIndex >= myParagraphCursor.mElementCodeIndex;
	}

	public void moveToParagraphStart() {
		myElementIndex = 0;
		myCharIndex = 0;
	}

	/**
	 * Within the paragraph; the element index is kept between 0 and the paragraph length, and the
	 * char index is 0 at the paragraph end.
	 */
	public void moveTo(int elementIndex, int charIndex) {
		if (isNull()) {
			return;
		}
		final int length = myParagraphCursor.getParagraphLength();
		myElementIndex = Math.max(0, Math.min(elementIndex, length));
		myCharIndex = (myElementIndex == length) ? 0 : Math.max(0, charIndex);
	}

	public void moveTo(int paragraphIndex, int elementIndex, int charIndex) {
		if (isNull()) {
			return;
		}
		myParagraphCursor = ZLTextParagraphCursor.cursor(myParagraphCursor.Model, paragraphIndex);
		moveTo(elementIndex, charIndex);
	}

	public boolean nextParagraph() {
		if (isNull() || myParagraphCursor.isLast()) {
			return false;
		}
		setCursor(myParagraphCursor.next());
		return true;
	}

	public boolean previousParagraph() {
		if (isNull() || myParagraphCursor.isFirst()) {
			return false;
		}
		setCursor(myParagraphCursor.previous());
		return true;
	}

	public void nextWord() {
		myElementIndex++;
		myCharIndex = 0;
	}

	/**
	 * The cursor as a text mark: its paragraph and the paragraph char offset of its place. An
	 * element that is not a word stands at the end of the last word before it.
	 */
	public ZLTextMark getMark() {
		if (isNull()) {
			return null;
		}
		int offset = 0;
		for (int i = Math.min(myElementIndex, myParagraphCursor.getParagraphLength()); i >= 0; i--) {
			final ZLTextElement element = myParagraphCursor.getElement(i);
			if (element instanceof ZLTextWord) {
				final ZLTextWord word = (ZLTextWord) element;
				offset = (i == myElementIndex) ? word.getOffSet() + myCharIndex
						: word.getOffSet() + word.Length;
				break;
			}
		}
		return new ZLTextMark(myParagraphCursor.Model.getBookID(), myParagraphCursor.Index, offset, 0);
	}

	@Override
	public String toString() {
		return "ZLTextWordCursor [" + getParagraphIndex() + "-" + myElementIndex + "-" + myCharIndex + "]";
	}
}
