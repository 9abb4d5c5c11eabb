/*
 * Checks that a pen stroke drawn on the page is still there after the book is closed and opened
 * again. The test writes a TXT book, opens the pen panel, sends a down, two moves and an up to the
 * stream view, then closes the panel. It destroys the activity, opens the same file again and
 * reads the marks of the current book from PenMarkCache.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static com.gardanex.hpad.reader.ui.ReaderBook.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PenMark;
import com.gardanex.hpad.ireader.library.PenMarkCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PenMarkTest {
	/**
	 * Uses the id of whatever book IReader holds now, so after reopening it reads the reopened
	 * book's marks.
	 */
	private static List<PenMark> marks() {
		return PenMarkCache.getInstance().getMarks(
				(int) ((IReader) IReader.getInstance()).getCurrentBookModel().Book_2.getId());
	}

	@Test
	public void aStrokeIsKeptAfterReopeningTheBook() throws Exception {
		final File book = ReaderBook.write("book.txt", ReaderBook.lines("，用来写笔记的文字。", 500));
		final ActivityController<ReaderActivity> first = ReaderBook.open(book);
		final ReaderActivity reader = first.get();

		// The tool bar's 笔记 shows the pen panel in write mode; a stroke over the page is a mark.
		reader.findViewById(R.id.streamView_penmark).performClick();
		// settle runs the main looper in 50 ms rounds, so the click's posted work ends before the
		// panel is checked.
		settle(5);
		assertTrue(reader.getPanelVisibility());
		final View view = reader.findViewById(R.id.stream_view);
		touch(view, MotionEvent.ACTION_DOWN, 80, 100);
		touch(view, MotionEvent.ACTION_MOVE, 120, 110);
		touch(view, MotionEvent.ACTION_MOVE, 160, 130);
		touch(view, MotionEvent.ACTION_UP, 200, 140);
		reader.findViewById(R.id.PenMarkControls_Close).performClick();
		settle(5);
		// Closing the panel must leave exactly one mark before teardown.
		assertEquals(1, marks().size());
		first.pause().stop().destroy();
		settle(10);

		ReaderBook.open(book);
		final List<PenMark> marks = marks();
		assertEquals(1, marks.size());
		assertEquals(0, marks.get(0).getPageId());
		// Point equality compares x and y, so the stored stylus must hold the four touch points in
		// order.
		assertEquals(Arrays.asList(new Point(80, 100), new Point(120, 110), new Point(160, 130),
				new Point(200, 140)), marks.get(0).getStylus());
	}
}
