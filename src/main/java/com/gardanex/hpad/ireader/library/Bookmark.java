/*
 * Stores a bookmark as a fixed text position plus the book id, label text, creation time and model
 * id. getPageIndex places it in the page layout of whichever text view is current. Equality
 * compares book, position, text and model, with nulls equal to nulls. The hash uses only book and
 * position fields, so it stays consistent with equals.
 */
package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.view.ZLView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextFixedPosition;
import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextWordCursor;

import java.util.Date;
import java.util.List;

/**
 * A named place in a book's text. Two bookmarks are equal when book, text, model and place are;
 * the creation time does not count.
 */
public final class Bookmark extends ZLTextFixedPosition implements Comparable<ZLTextPosition> {
	private final int myBookId;
	private String myText;
	private final Date myTime;
	private final String myModelId;

	public Bookmark(int bookId, String text, Date time, String modelId, int paragraphIndex,
			int elementIndex, int charIndex) {
		super(paragraphIndex, elementIndex, charIndex);
		myBookId = bookId;
		myText = text;
		myTime = time;
		myModelId = modelId;
	}

	/**
	 * Stamps the current time and takes paragraph, element and char from the cursor; the book id
	 * is narrowed to int by the cast.
	 */
	public Bookmark(Book book, String text, String modelId, ZLTextWordCursor cursor) {
		this((int) book.getId(), text, new Date(), modelId, cursor.getParagraphIndex(),
				cursor.getElementIndex(), cursor.getCharIndex());
	}

	public int getBookID() {
		return myBookId;
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		myText = text;
	}

	public Date getTime() {
		return myTime;
	}

	public String getModelId() {
		return myModelId;
	}

	/**
	 * The 1-based page of the current text view's layout that holds this place; 0 without layout.
	 */
	public int getPageIndex() {
		int index = 0;
		final ZLView view = ZLApplication.getInstance().getCurrentView();
		if (view instanceof ZLTextView && ((ZLTextView) view).mLayout != null) {
			final List<ZLTextPosition> pages = ((ZLTextView) view).mLayout.getPages();
			// Counts the page starts at or before this place. With page starts p0 < p1 < p2 and
			// the bookmark between p1 and p2, the loop passes p0 and p1 and returns 2, the second
			// page. A place before p0 gives 0.
			while (index < pages.size() && compareTo(pages.get(index)) >= 0) {
				++index;
			}
		}
		return index;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Bookmark)) {
			return false;
		}
		final Bookmark mark = (Bookmark) o;
		return myBookId == mark.myBookId && ParagraphIndex == mark.ParagraphIndex
				&& ElementIndex == mark.ElementIndex && CharIndex == mark.CharIndex
				&& same(myText, mark.myText) && same(myModelId, mark.myModelId);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Built only from fields that equals also compares, so equal bookmarks hash alike. For
		// book 7, paragraph 3, element 2: (7*31+3)*31+2 = 6822. Marks differing only in char, text
		// or model collide.
		return (myBookId * 31 + ParagraphIndex) * 31 + ElementIndex;
	}
}
