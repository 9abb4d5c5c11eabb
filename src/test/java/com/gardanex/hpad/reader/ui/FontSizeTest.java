package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {
	@Test
	public void eachFontSizeChangeLaysTheBookOutAnew() throws Exception {
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，字号变大以后页数变多的文字。", 300))).get();
		final int pages = activity.getVisiableView().getTotalPage();
		assertTrue(pages > 5);

		// 设置: the font size slider up by 12, back to the book: the text is laid out anew, larger.
		ReaderBook.pick(activity, 6);
		final SeekBar size = (SeekBar) activity.findViewById(R.id.SeekB);
		size.setProgress(size.getProgress() + 12);
		activity.findViewById(R.id.backbook).performClick();
		settle(100);
		assertTrue(activity.getVisiableView().getTotalPage() > pages * 3 / 2);

		// 设置 again, the slider down to its start, back: the page is drawn at once at the smaller size.
		ReaderBook.pick(activity, 6);
		size.setProgress(0);
		activity.findViewById(R.id.backbook).performClick();
		settle(100);
		assertTrue(activity.getVisiableView().getTotalPage() < pages);
	}
}
