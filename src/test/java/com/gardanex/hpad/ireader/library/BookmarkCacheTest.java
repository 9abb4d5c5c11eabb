/*
 * Round-trips bookmarks and both kinds of pen marks for book 5 through the SQLite book data in a
 * temporary folder. A mark added to BookmarkCache is written only when
 * flushNewMarksAndChangedBookmarksById runs, and load reads the marks again. The checks after the
 * reload therefore show what was stored, fixed time included.
 */
package com.gardanex.hpad.ireader.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hpad.reader.ui.SQLiteBookData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void marksComeBackForTheirBookWithTheirTimes() throws Exception {
		// Points the application's database location at the rule's fresh folder before the book
		// data is opened.
		HBookStoreApplication.database = folder.getRoot().getPath();
		SQLiteBookData data = SQLiteBookData.getInstance();
		assertTrue(data.openBookData(null));
		Date time = new Date(1700000000000L);

		BookmarkCache cache = BookmarkCache.getInstance();
		assertTrue(cache.load(5));
		Bookmark mark = new Bookmark(5, "春眠不觉晓", time, null, 3, 2, 1);
		cache.add(mark);
		// equal by book, text and place, whatever the time
		assertSame(mark, cache.find(new Bookmark(5, "春眠不觉晓", new Date(), null, 3, 2, 1)));
		// The first flush stores the new mark; the second stores the text changed after it, which
		// the reload has to show.
		cache.flushNewMarksAndChangedBookmarksById();
		mark.setText("处处闻啼鸟");
		cache.flushNewMarksAndChangedBookmarksById();

		assertTrue(cache.load(5));
		// Equality includes the text, so this matches only if the changed text was saved; the time
		// is checked on its own because equality ignores it.
		assertEquals(Arrays.asList(mark), cache.getMarks(5));
		assertEquals(time, cache.getMarks(5).get(0).getTime());

		List<Point> points = Arrays.asList(new Point(1, 2), new Point(3, 4));
		data.saveTextPenMarks(Arrays.asList(new PenMark(5, points, "style", 2, time)));
		List<PenMark> penMarks = new ArrayList<PenMark>();
		data.loadTextPenMarksByID(penMarks, 5);
		assertEquals(time, penMarks.get(0).getTime());
		data.savePenMarks(Arrays.asList(new PDFPenMark(5, points, 2, time)));
		List<PDFPenMark> pdfPenMarks = new ArrayList<PDFPenMark>();
		data.loadPenMarksById(pdfPenMarks, 5);
		assertEquals(time, pdfPenMarks.get(0).getTime());
	}
}
