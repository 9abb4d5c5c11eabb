/*
 * Opens a 500-line text book, picks the shortest automatic-paging preset in the settings panel and
 * starts paging from the menu. It then checks that one page turns across two waits and that the
 * same menu item stops paging.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoPageTest {
	@Test
	public void theShortestPresetTurnsAPageEveryFifteenSeconds() throws Exception {
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，自动翻页的文字。", 500))).get();
		assertTrue(activity.getVisiableView().getTotalPage() > 2);

		// 设置: the 15 s preset, back to the book, then 自动翻页 (the timer runs on real time).
		ReaderBook.pick(activity, 6);
		activity.findViewById(R.id.time1).performClick();
		activity.findViewById(R.id.backbook).performClick();
		settle(5);
		shadowOf(activity).clickMenuItem(4);
		settle(200);
		// The first wait ends before any turn and the second after one, so the page goes from 0 to
		// 1.
		assertEquals(0, activity.getVisiableView().getCurrentPage());
		settle(130);
		assertEquals(1, activity.getVisiableView().getCurrentPage());

		// 自动翻页 again stops it.
		shadowOf(activity).clickMenuItem(4);
		assertFalse(activity.isPaging());
	}
}
