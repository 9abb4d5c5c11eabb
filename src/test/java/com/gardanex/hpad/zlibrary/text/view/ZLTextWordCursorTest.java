/*
 * Builds a plain text model from text and control entries and checks how paragraphs split into
 * elements. The test also checks the cumulative text length of paragraphs and how a word cursor
 * moves within a paragraph, clamps past its end and steps between paragraphs. It ends with the
 * char offset that the cursor's mark reports.
 */
package com.gardanex.hpad.zlibrary.text.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.text.model.ZLTextPlainModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZLTextWordCursorTest {
	/**
	 * A model filled the way a book reader fills it: each char is a word, a run of spaces one
	 * space, U+3000 a full-width space, a control one element (a link start carries its link);
	 * word offsets run through the paragraph. The cursor walks paragraphs, clamps moves and gives
	 * its place as a mark.
	 */
	@Test
	public void cursorMovesOverTheModelsElements() {
		new IReader(new String[0]);
		final ZLTextPlainModel model = new ZLTextPlainModel("main", "zh", 1);
		model.createParagraph((byte) 0);
		// The 7 chars become six elements, a b space c full-width-space d, because the two spaces
		// are one element; the controls and e f bring the paragraph to 10.
		model.addText("ab  c\u3000d".toCharArray(), 0, 7);
		model.addControl((byte) 3, true);
		model.addText("ef".toCharArray(), 0, 2);
		model.addControl((byte) 3, false);
		model.createParagraph((byte) 4);
		model.createParagraph((byte) 0);
		model.addText("gh".toCharArray());
		model.addHyperlinkControl((byte) 5, (byte) 1, "#note1");
		// getTextLength(i) counts the text chars up to the end of paragraph i: 9 for paragraph 0,
		// nothing for the empty paragraph 1, and 11 once "gh" is added; -1 gives 0.
		assertEquals(0, model.getTextLength(-1));
		assertEquals(9, model.getTextLength(1));
		assertEquals(11, model.getTextLength(2));

		final ZLTextWordCursor cursor = new ZLTextWordCursor();
		cursor.setCursor(ZLTextParagraphCursor.cursor(model, 0));
		assertEquals(10, cursor.getParagraphCursor().getParagraphLength());
		assertTrue(cursor.isStartOfParagraph());
		assertEquals("a", cursor.getElement().toString());
		// Element 2 is the run of two spaces, and its offset is its first char, 2.
		cursor.moveTo(2, 0);
		assertTrue(cursor.getElement() == ZLTextHSpaceElement.HSpace);
		assertEquals(2, cursor.getMark().getOffset());
		// c is element 3 but has offset 4, since the space run takes two chars.
		cursor.nextWord();
		assertEquals("c", cursor.getElement().toString());
		assertEquals(4, cursor.getMark().getOffset());
		cursor.nextWord();
		assertTrue(cursor.getElement() == ZLTextHSpaceQuanElement.HSpaceQuan);
		// Element 7 is e, after the control at element 6; controls add no chars, so the offset is
		// 7 (a b two spaces c U+3000 d).
		cursor.moveTo(7, 0);
		assertEquals("e", cursor.getElement().toString());
		assertEquals(7, cursor.getMark().getOffset());

		final ZLTextWordCursor copy = new ZLTextWordCursor(cursor);
		// A move past the end clamps to element 10, the paragraph length, with char 0; the copy
		// moves without changing the original cursor.
		copy.moveTo(99, 3);
		assertTrue(copy.isEndOfParagraph() && copy.getElementIndex() == 10 && copy.getCharIndex() == 0);
		assertEquals(7, cursor.getElementIndex());
		assertTrue(copy.compareTo(cursor) > 0);

		// Paragraph 1 was made with kind 4, which the cursor reports as a section end; it has no
		// elements, so it is at its end at once.
		assertTrue(copy.nextParagraph());
		assertTrue(copy.getParagraphCursor().isEndOfSection() && copy.isEndOfParagraph());
		assertTrue(copy.nextParagraph());
		assertEquals(2, copy.getParagraphIndex());
		assertEquals("g", copy.getElement().toString());
		// Element 2 of the last paragraph is the hyperlink control after g and h.
		copy.moveTo(2, 0);
		assertEquals("#note1", ((ZLTextHyperlinkControlElement) copy.getElement()).Hyperlink.Id);
		// There is no paragraph after index 2, so the step fails.
		assertFalse(copy.nextParagraph());
		assertTrue(copy.previousParagraph());
		assertEquals(1, copy.getParagraphIndex());
		// The three-argument form takes a paragraph, then an element, then a char: element 5 of
		// paragraph 0 is d, at offset 6.
		copy.moveTo(0, 5, 0);
		assertEquals("d", copy.getElement().toString());
		assertEquals(6, copy.getMark().getOffset());
	}
}
