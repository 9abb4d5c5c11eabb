/*
 * Opens a three-chapter HTML book in the reader and jumps to a chapter from the contents list. The
 * check is that the page shown holds that chapter's heading paragraph, and that the text view is
 * visible again with the contents view hidden.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.ireader.IReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TocJumpTest {
	@Test
	public void aChapterChosenInTheContentsOpensAtItsPage() throws Exception {
		final StringBuilder html = new StringBuilder("<html><head><meta http-equiv='Content-Type' "
				+ "content='text/html; charset=utf-8'><title>书</title></head><body>");
		// Each chapter is an h2 heading followed by 100 paragraphs, so chapter 2 starts well past
		// the first page, which is where the book opens.
		for (int chapter = 1; chapter <= 3; chapter++) {
			html.append("<h2>第").append(chapter).append("回</h2>");
			for (int i = 0; i < 100; i++) {
				html.append("<p>第").append(chapter).append("回第").append(i).append("段文字。</p>");
			}
		}
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.html", html.append("</body></html>").toString())).get();
		final IReader reader = (IReader) IReader.getInstance();
		assertEquals(0, activity.getVisiableView().getCurrentPage());

		// The tool bar's 目录 opens the marks page; its 目录 tab lists the chapters.
		final ListView list = ReaderBook.marks(activity, R.id.toc);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is the second heading, and its tree node carries the text and the paragraph
		// reference the jump uses.
		final TOCTree chapter2 = (TOCTree) list.getAdapter().getItem(1);
		assertEquals("第2回", chapter2.getText());

		list.performItemClick(null, 1, 1);
		settle(40);
		assertTrue(activity.getVisiableView().getCurrentPage() > 0);
		// The page shown holds the chapter's heading.
		final int heading = chapter2.getReference().ParagraphIndex;
		assertTrue(reader.getTextView().getStartCursor().getParagraphIndex() <= heading);
		assertTrue(reader.getTextView().getEndCursor().getParagraphIndex() > heading);
		// After the jump the text view is shown again and the contents view is hidden.
		assertEquals(View.VISIBLE, activity.mStreamView.getVisibility());
		assertEquals(View.GONE, activity.myStreamTocView.myView.getVisibility());
	}
}
