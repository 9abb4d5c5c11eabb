package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;

/**
 * A run of text chars: Data[Offset .. Offset + Length) of a paragraph whose text starts
 * paragraphOffset chars into the paragraph. Marks (search hits) cover parts of the word.
 */
public final class ZLTextWord extends ZLTextElement {
	/**
	 * A marked part of a word, Start chars into it and Length long. Marks form a list sorted by
	 * Start.
	 */
	public static final class Mark {
		public final int Start;
		public final int Length;
		public final int Kind;
		Mark myNext;

		private Mark(int start, int length, int kind) {
			Start = start;
			Length = length;
			Kind = kind;
		}

		public Mark getNext() {
			return myNext;
		}
	}

	public final char[] Data;
	public final int Offset;
	public final int Length;
	private final int myParagraphOffset;
	private int myWidth = -1;
	private Mark myMark;

	public ZLTextWord(char[] data, int offset, int length, int paragraphOffset) {
		Data = data;
		Offset = offset;
		Length = length;
		myParagraphOffset = paragraphOffset;
	}

	/**
	 * Offset of the word's first char within its paragraph's text.
	 */
	public int getOffSet() {
		return myParagraphOffset;
	}

	public Mark getMark() {
		return myMark;
	}

	public void addMark(int start, int length, int kind) {
		Mark existing = myMark;
		Mark mark = new Mark(start, length, kind);
		if ((existing == null) || (existing.Start > start)) {
			mark.myNext = existing;
			myMark = mark;
		} else {
			while ((existing.myNext != null) && (existing.myNext.Start < start)) {
				existing = existing.myNext;
			}
			mark.myNext = existing.myNext;
			existing.myNext = mark;
		}
	}

	public void clearTextMark() {
		myMark = null;
	}

	/**
	 * The width is measured once with the font set at that time; reset() forgets it.
	 */
	public int getWidth(ZLPaintContext context) {
		int width = myWidth;
		if (width == -1) {
			width = context.getStringWidth(Data, Offset, Length);
			myWidth = width;
		}
		return width;
	}

	@Override
	public boolean reset() {
		myWidth = -1;
		return true;
	}

	@Override
	public String toString() {
		return new String(Data, Offset, Length);
	}
}
