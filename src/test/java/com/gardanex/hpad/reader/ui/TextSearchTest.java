/*
 * Drives the reader's full-text search through its views under Robolectric. Each test writes a
 * book, opens the search page from the tool bar, types a word and presses the search button. It
 * then checks the hit list, the page a hit opens, the text of a row's preview, and which search's
 * rows the seek bar shows. The search helper waits with settle after each search, so the
 * assertions read finished results.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextSearchTest {
	@Before
	public void setUp() {
		// the reader's data sits in this folder; once made, SQLiteBookData ends the process without it
		new File(ReaderBook.folder(), "db").mkdirs();
	}

	/**
	 * Fills the search field and presses the button, then calls settle(40) before returning, so
	 * the caller only reads the list after that wait.
	 */
	private static void search(ReaderActivity reader, String word) throws InterruptedException {
		((EditText) reader.findViewById(R.id.searchText)).setText(word);
		reader.findViewById(R.id.searchButton).performClick();
		settle(40);
	}

	@Test
	public void aWordIsFoundWhereItStandsAndAnUnknownOneIsNot() throws Exception {
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 400; i++) {
			text.append("第").append(i).append(i % 100 == 50 ? "行，这里有钥匙。\n" : "行，用来搜索的文字。\n");
		}
		final ReaderActivity reader = ReaderBook.open(ReaderBook.write("book.txt", text.toString())).get();

		// 全文搜索 opens the search page; each hit is a row, and a row opens its page.
		ReaderBook.pick(reader, 9);
		search(reader, "钥匙");
		final ListView list = (ListView) reader.findViewById(R.id.searchlistview);
		assertEquals(View.VISIBLE, list.getVisibility());
		// There is one row per hit, so four rows for the four lines found above.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		settle(20);
		final StringBuffer words = new StringBuffer();
		// getPageWords fills the buffer with the words of the page now shown and returns true when
		// it did.
		assertTrue(reader.getVisiableView().getPageWords(words, reader.getVisiableView().getCurrentPage()));
		assertTrue(words.toString(), words.indexOf("第250行，这里有钥匙。") >= 0);

		ReaderBook.pick(reader, 9);
		search(reader, "锁头");
		// A word that appears nowhere hides the list and shows the no-result toast instead of an
		// empty list.
		assertEquals(View.GONE, reader.findViewById(R.id.searchlistview).getVisibility());
		assertEquals(reader.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHitsPreviewStopsAfterEightElements() throws Exception {
		final ReaderActivity reader = ReaderBook.open(ReaderBook.write("book.txt",
				ReaderBook.lines(" one two three four five", 300))).get();

		// The row's preview takes eight elements from the hit: o n e, a space, t w o, a space.
		ReaderBook.pick(reader, 9);
		search(reader, "one");
		final ListView list = (ListView) reader.findViewById(R.id.searchlistview);
		final View row = list.getAdapter().getView(0, null, list);
		// The expected preview joins the letters without their spaces and ends in six dots: "one"
		// plus "two", then "......".
		assertEquals("onetwo......", ((TextView) row.findViewById(R.id.search_item_text)).getText().toString());
	}

	@Test
	public void theSeekBarShowsTheRowsOfTheLatestSearch() throws Exception {
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			text.append("第").append(i).append(i % 10 == 5 ? "行，这里有钥匙。\n" : "行，这里有锁头。\n");
		}
		final ReaderActivity reader = ReaderBook.open(ReaderBook.write("book.txt", text.toString())).get();

		// a tap at the seek bar's start shows the first page of the latest search's hits
		ReaderBook.pick(reader, 9);
		final View seekBar = reader.findViewById(R.id.seekbar_search);
		search(reader, "钥匙");
		// A down and then an up at x 0, y 1 make a tap at the bar's start.
		ReaderBook.touch(seekBar, MotionEvent.ACTION_DOWN, 0, 1);
		ReaderBook.touch(seekBar, MotionEvent.ACTION_UP, 0, 1);
		// The second search comes after a tap already showed the first search's rows, so the later
		// check proves the list now follows the newer search.
		search(reader, "锁头");
		ReaderBook.touch(seekBar, MotionEvent.ACTION_DOWN, 0, 1);
		ReaderBook.touch(seekBar, MotionEvent.ACTION_UP, 0, 1);
		final ListView list = (ListView) reader.findViewById(R.id.searchlistview);
		final String row = ((ZLTextMark) list.getAdapter().getItem(0)).getContextText();
		assertTrue(row, row.contains("锁头"));
	}
}
