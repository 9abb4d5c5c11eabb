package com.gardanex.hpad.zlibrary.text.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.text.view.ZLTextFixedPosition;
import com.gardanex.hpad.zlibrary.text.view.ZLTextParagraphCursor;
import com.gardanex.hpad.zlibrary.text.view.ZLTextWord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLTextModelTest {
	private static final int BOOK = 7;
	private ZLTextPlainModel myModel;

	@Before
	public void setUp() {
		new IReader(new String[0]);
		myModel = new ZLTextPlainModel("main", "en", BOOK);
		myModel.createParagraph((byte) 0);
		myModel.addText("Ab ab".toCharArray());
		myModel.createParagraph((byte) 0);
		myModel.addText("xAB".toCharArray());
	}

	/**
	 * Every hit becomes a mark of the book at its paragraph offset; a new search replaces the
	 * results, and the words a hit covers carry it (also in a paragraph whose text does not start
	 * its char block).
	 */
	@Test
	public void searchMarksEveryHit() {
		assertEquals(3, myModel.search("ab", 0, myModel.getParagraphsNumber(), true));
		final List<ZLTextMark> marks = ZLTextMarkCache.getInstance().getMarks(BOOK);
		assertEquals("0 0 2", marks.get(0).toString());
		assertEquals("0 3 2", marks.get(1).toString());
		assertEquals("1 1 2", marks.get(2).toString());

		final ZLTextParagraphCursor second = ZLTextParagraphCursor.cursor(myModel, 1);
		assertNull(((ZLTextWord) second.getElement(0)).getMark());
		assertNotNull(((ZLTextWord) second.getElement(1)).getMark());
		assertNotNull(((ZLTextWord) second.getElement(2)).getMark());

		assertEquals(1, myModel.search("ab", 0, myModel.getParagraphsNumber(), false));
		assertEquals("0 3 2", ZLTextMarkCache.getInstance().getMarks(BOOK).get(0).toString());
		assertEquals(1, ZLTextMarkCache.getInstance().getMarks(BOOK).size());
		assertNull(((ZLTextWord) ZLTextParagraphCursor.cursor(myModel, 1).getElement(1)).getMark());
	}

	/**
	 * Highlighting or underlining a range twice (its ends in either order) takes the mark off again;
	 * the two kinds are kept apart, and a mark keeps the text it covers.
	 */
	@Test
	public void highlightAndUnderlineToggle() {
		final ZLTextHighlightingMarkCache cache = ZLTextHighlightingMarkCache.getInstance();
		final ZLTextFixedPosition start = new ZLTextFixedPosition(0, 0, 0);
		final ZLTextFixedPosition end = new ZLTextFixedPosition(1, 1, 1);
		assertTrue(myModel.setHighlighting(start, end));
		assertTrue(myModel.setUnderline(start, end));
		final List<ZLTextHighlightMark> marks = cache.getMarks(BOOK);
		assertEquals(2, marks.size());
		assertEquals("Ab ab\nxA", marks.get(0).getText());

		assertFalse(myModel.setHighlighting(new ZLTextFixedPosition(1, 1, 1), new ZLTextFixedPosition(0, 0, 0)));
		assertEquals(1, cache.getMarks(BOOK).size());
		assertEquals(ZLTextHighlightMark.Type_Underline, cache.getMarks(BOOK).get(0).getType());
		assertTrue(myModel.setHighlighting(start, new ZLTextFixedPosition(0, 1, 1)));
		assertEquals("Ab", cache.getMarks(BOOK).get(1).getText());
	}
}
