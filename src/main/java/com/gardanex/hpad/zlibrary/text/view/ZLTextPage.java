package com.gardanex.hpad.zlibrary.text.view;

import java.util.ArrayList;

/**
 * One screen of text: from StartCursor up to EndCursor, its lines, and the areas its elements
 * take. PaintState is one of PaintStateEnum. mLabels[i]..mLabels[i + 1] are the areas of line i.
 */
public final class ZLTextPage {
	public final ZLTextWordCursor StartCursor = new ZLTextWordCursor();
	public final ZLTextWordCursor EndCursor = new ZLTextWordCursor();
	final ArrayList<ZLTextLineInfo> LineInfos = new ArrayList<ZLTextLineInfo>();
	public final ZLTextElementMap TextElementMap;
	int PaintState = PaintStateEnum.NOTHING_TO_PAINT;
	int[] mLabels = new int[1];

	public ZLTextPage() {
		TextElementMap = new ZLTextElementMap();
	}

	/**
	 * A copy that can be laid out, drawn and reset without touching the original.
	 */
	public ZLTextPage(ZLTextPage page) {
		StartCursor.setCursor(page.StartCursor);
		EndCursor.setCursor(page.EndCursor);
		LineInfos.addAll(page.LineInfos);
		TextElementMap = new ZLTextElementMap(page.TextElementMap);
		PaintState = page.PaintState;
		mLabels = page.mLabels.clone();
	}

	public void reset() {
		StartCursor.reset();
		EndCursor.reset();
		LineInfos.clear();
		TextElementMap.clear();
		PaintState = PaintStateEnum.NOTHING_TO_PAINT;
	}

	void moveStartCursor(ZLTextParagraphCursor cursor) {
		StartCursor.setCursor(cursor);
		startIsKnown();
	}

	/**
	 * A page that has only its end takes the model from there.
	 */
	void moveStartCursor(int paragraphIndex, int elementIndex, int charIndex) {
		if (StartCursor.isNull()) {
			StartCursor.setCursor(EndCursor);
		}
		StartCursor.moveTo(paragraphIndex, elementIndex, charIndex);
		startIsKnown();
	}

	private void startIsKnown() {
		EndCursor.reset();
		LineInfos.clear();
		TextElementMap.clear();
		PaintState = PaintStateEnum.START_IS_KNOWN;
	}

	/**
	 * True when no line of the page shows anything.
	 */
	public boolean isEmptyPage() {
		for (ZLTextLineInfo info : LineInfos) {
			if (info.IsVisible) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The last area of fromIndex..toIndex - 1 that starts at or before position; the first one if
	 * none does.
	 */
	ZLTextElementArea findLast(int fromIndex, int toIndex, ZLTextPosition position) {
		ZLTextElementArea last = fromIndex < toIndex ? TextElementMap.get(fromIndex) : null;
		for (int i = fromIndex; i < toIndex; ++i) {
			final ZLTextElementArea area = TextElementMap.get(i);
			if (area.compareTo(position) > 0) {
				break;
			}
			last = area;
		}
		return last;
	}

	/**
	 * Puts cursor at the end of the overlappingValue-th visible line from the top (or of the last
	 * line); null cursor on an empty page.
	 */
	void findLineFromStart(ZLTextWordCursor cursor, int overlappingValue) {
		if (LineInfos.isEmpty() || overlappingValue <= 0) {
			cursor.reset();
			return;
		}
		ZLTextLineInfo info = null;
		for (ZLTextLineInfo line : LineInfos) {
			info = line;
			if (info.IsVisible && --overlappingValue == 0) {
				break;
			}
		}
		cursor.setCursor(info.ParagraphCursor);
		cursor.moveTo(info.EndElementIndex, info.EndCharIndex);
	}

	/**
	 * Puts cursor at the start of the overlappingValue-th visible line from the bottom (or of the
	 * first line); null cursor on an empty page.
	 */
	void findLineFromEnd(ZLTextWordCursor cursor, int overlappingValue) {
		if (LineInfos.isEmpty() || overlappingValue <= 0) {
			cursor.reset();
			return;
		}
		ZLTextLineInfo info = null;
		for (int i = LineInfos.size() - 1; i >= 0; --i) {
			info = LineInfos.get(i);
			if (info.IsVisible && --overlappingValue == 0) {
				break;
			}
		}
		cursor.setCursor(info.ParagraphCursor);
		cursor.moveTo(info.StartElementIndex, info.StartCharIndex);
	}

	/**
	 * Puts cursor at the end of the first line where percent of areaHeight is used up.
	 */
	void findPercentFromStart(ZLTextWordCursor cursor, int areaHeight, int percent) {
		if (LineInfos.isEmpty()) {
			cursor.reset();
			return;
		}
		int height = areaHeight * percent / 100;
		ZLTextLineInfo info = null;
		for (ZLTextLineInfo line : LineInfos) {
			info = line;
			height -= info.Height + info.Descent + info.VSpaceAfter;
			if (height <= 0) {
				break;
			}
		}
		cursor.setCursor(info.ParagraphCursor);
		cursor.moveTo(info.EndElementIndex, info.EndCharIndex);
	}
}
