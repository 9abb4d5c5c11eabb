package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static com.gardanex.hpad.reader.ui.ReaderBook.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageTurnTest {
	private static void tap(View view, float x, float y) throws InterruptedException {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		settle(20);
	}

	@Test
	public void tapsOnTheRightAndLeftStripTurnToTheNextAndPreviousPage() throws Exception {
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，用来翻页的文字。", 500))).get();
		final View view = activity.findViewById(R.id.stream_view);
		assertTrue(activity.getVisiableView().getTotalPage() > 3);
		assertEquals(0, activity.getVisiableView().getCurrentPage());
		final int w = view.getWidth();
		final int h = view.getHeight();

		tap(view, w - 10, h / 2);
		assertEquals(1, activity.getVisiableView().getCurrentPage());
		tap(view, w - 10, h / 2);
		assertEquals(2, activity.getVisiableView().getCurrentPage());
		tap(view, 10, h / 2);
		assertEquals(1, activity.getVisiableView().getCurrentPage());
	}
}
