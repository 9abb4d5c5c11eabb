package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.zlibrary.core.image.ZLImage;
import com.gardanex.hpad.zlibrary.text.view.ZLTextElement;
import com.gardanex.hpad.zlibrary.text.view.ZLTextParagraphCursor;
import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A book's text as a list of paragraphs. A reader fills it: createParagraph, then the paragraph's
 * text, controls, images and fixed spaces. Text goes into char blocks of the storage.
 * Search results go to ZLTextMarkCache and highlights/underlines to ZLTextHighlightingMarkCache,
 * under the model's book id.
 */
public class ZLTextPlainModel implements ZLTextModel {
	private static final int BLOCK_SIZE = 65536;

	private final String myId;
	private final String myLanguage;
	private final int myBookID;
	private final CharStorage myStorage = new CachedCharStorage();
	private final ArrayList<ZLTextParagraph> myParagraphs = new ArrayList<ZLTextParagraph>();
	private final HashMap<String, ZLImage> myImageMap = new HashMap<String, ZLImage>();
	/**
	 * myTextSizes[i]: chars of text in paragraphs 0..i.
	 */
	private int[] myTextSizes = new int[1024];
	private char[] myBlock;
	private int myBlockOffset;

	public ZLTextPlainModel(String id, String language, int bookID) {
		myId = id;
		myLanguage = language;
		myBookID = bookID;
	}

	public String getId() {
		return myId;
	}

	public String getLanguage() {
		return myLanguage;
	}

	public int getBookID() {
		return myBookID;
	}

	public CharStorage getCharStorage() {
		return myStorage;
	}

	public int getParagraphsNumber() {
		return myParagraphs.size();
	}

	public ZLTextParagraph getParagraph(int index) {
		return myParagraphs.get(index);
	}

	/**
	 * Chars of text in paragraphs 0..index; 0 for index -1.
	 */
	public int getTextLength(int index) {
		return index < 0 ? 0 : myTextSizes[Math.min(index, myParagraphs.size() - 1)];
	}

	/**
	 * The paragraph holding the char at this offset from the start of the text (the last one for an
	 * offset past the end).
	 */
	public int findParagraphByTextLength(int length) {
		int left = 0;
		int right = myParagraphs.size() - 1;
		while (left < right) {
			final int middle = (left + right) / 2;
			if (myTextSizes[middle] > length) {
				right = middle;
			} else {
				left = middle + 1;
			}
		}
		return left;
	}

	public void createParagraph(byte kind) {
		final int index = myParagraphs.size();
		if (index == myTextSizes.length) {
			final int[] sizes = new int[index * 2];
			System.arraycopy(myTextSizes, 0, sizes, 0, index);
			myTextSizes = sizes;
		}
		myTextSizes[index] = getTextLength(index - 1);
		myParagraphs.add(new ZLTextParagraph(kind));
	}

	private ZLTextParagraph lastParagraph() {
		return myParagraphs.get(myParagraphs.size() - 1);
	}

	public void addText(char[] text, int offset, int length) {
		if (myBlock == null || myBlockOffset + length > myBlock.length) {
			if (myBlock != null) {
				myStorage.freezeLastBlock();
			}
			myBlock = myStorage.createNewBlock(Math.max(BLOCK_SIZE, length));
			myBlockOffset = 0;
		}
		System.arraycopy(text, offset, myBlock, myBlockOffset, length);
		lastParagraph().addText(myBlock, myBlockOffset, length);
		myBlockOffset += length;
		myTextSizes[myParagraphs.size() - 1] += length;
	}

	public void addText(char[] text) {
		addText(text, 0, text.length);
	}

	public void addControl(byte kind, boolean isStart) {
		lastParagraph().addControl(kind, isStart, (byte) 0, null);
	}

	/**
	 * Starts a link span of this kind; hyperlinkType is an FBHyperlinkType other than NONE.
	 */
	public void addHyperlinkControl(byte kind, byte hyperlinkType, String id) {
		lastParagraph().addControl(kind, true, hyperlinkType, id);
	}

	public void addImage(String id, ZLImage image) {
		myImageMap.put(id, image);
		lastParagraph().addImage(new ZLImageEntry(myImageMap, id));
	}

	public void addFixedHSpace(short length) {
		lastParagraph().addFixedHSpace(length);
	}

	/**
	 * Marks every place of text in paragraphs startIndex..endIndex - 1 (a match does not run over a
	 * paragraph's end) and returns how many there are. Earlier results are dropped.
	 */
	public int search(final String text, int startIndex, int endIndex, boolean ignoreCase) {
		clearAllTextMarks();
		final ZLTextMarkCache cache = ZLTextMarkCache.getInstance();
		final String pattern = ignoreCase ? text.toLowerCase() : text;
		int count = 0;
		endIndex = Math.min(endIndex, myParagraphs.size());
		for (int index = startIndex; index < endIndex; ++index) {
			final StringBuilder builder = new StringBuilder(myParagraphs.get(index).getTextLength());
			final ZLTextParagraph.EntryIterator it = myParagraphs.get(index).iterator();
			while (it.hasNext()) {
				it.next();
				if (it.getType() == ZLTextParagraph.Entry.TEXT) {
					builder.append(it.getTextData(), it.getTextOffset(), it.getTextLength());
				}
			}
			final String paragraphText = ignoreCase ? builder.toString().toLowerCase() : builder.toString();
			for (int offset = paragraphText.indexOf(pattern); offset != -1 && pattern.length() > 0;
					offset = paragraphText.indexOf(pattern, offset + pattern.length())) {
				cache.add(new ZLTextMark(myBookID, index, offset, pattern.length()));
				++count;
			}
		}
		updateTextMarks();
		return count;
	}

	/**
	 * The text of the elements from start up to (not including) end, paragraphs joined by "\n";
	 * the two may come in either order (the ends of a selection).
	 */
	public String getString(ZLTextPosition start, ZLTextPosition end) {
		if (start.compareTo(end) > 0) {
			return getString(end, start);
		}
		final StringBuilder builder = new StringBuilder();
		final int last = Math.min(end.getParagraphIndex(), myParagraphs.size() - 1);
		for (int index = start.getParagraphIndex(); index <= last; ++index) {
			final ZLTextParagraphCursor cursor = ZLTextParagraphCursor.cursor(this, index);
			final boolean first = index == start.getParagraphIndex();
			final int from = first ? start.getElementIndex() : 0;
			final int to = (index == end.getParagraphIndex())
					? Math.min(end.getElementIndex(), cursor.getParagraphLength())
					: cursor.getParagraphLength() - 1;
			for (int i = from; i <= to; ++i) {
				final ZLTextElement element = cursor.getElement(i);
				if (element == null) {
					break;
				}
				final String elementText = element.toTextString();
				final int b = (first && i == from) ? Math.min(start.getCharIndex(), elementText.length()) : 0;
				final int e = (index == end.getParagraphIndex() && i == to)
						? Math.min(end.getCharIndex(), elementText.length()) : elementText.length();
				if (b < e) {
					builder.append(elementText, b, e);
				}
			}
			if (index < last) {
				builder.append('\n');
			}
		}
		return builder.toString();
	}

	public boolean setHighlighting(final ZLTextPosition start, final ZLTextPosition end) {
		return toggleMark(start, end, ZLTextHighlightMark.Type_Highlighting);
	}

	public boolean setUnderline(final ZLTextPosition start, final ZLTextPosition end) {
		return toggleMark(start, end, ZLTextHighlightMark.Type_Underline);
	}

	/**
	 * Removes this book's mark of the type over exactly start..end (in either order) if there is one
	 * (false), else adds one with the text it covers (true).
	 */
	private boolean toggleMark(ZLTextPosition start, ZLTextPosition end, int type) {
		if (start.compareTo(end) > 0) {
			return toggleMark(end, start, type);
		}
		final ZLTextHighlightingMarkCache cache = ZLTextHighlightingMarkCache.getInstance();
		final List<ZLTextHighlightMark> marks = cache.getMarks(myBookID);
		for (ZLTextHighlightMark mark : marks) {
			if (mark.getType() == type && mark.mStartPos.equals(start) && mark.mEndPos.equals(end)) {
				cache.delete(mark);
				return false;
			}
		}
		cache.add(new ZLTextHighlightMark(myBookID, start, end, getString(start, end), type));
		return true;
	}

	/**
	 * Puts the search marks on the words of the paragraphs laid out so far.
	 */
	public boolean updateTextMarks() {
		return ZLTextParagraphCursor.updateTextMarks();
	}

	/**
	 * Drops all search marks, and the laid-out paragraphs that show them.
	 */
	public void clearAllTextMarks() {
		ZLTextMarkCache.getInstance().clear();
		ZLTextParagraphCursor.relayout();
	}

	public void recycle() {
		myParagraphs.clear();
		myImageMap.clear();
		myStorage.clear();
		myBlock = null;
	}
}
