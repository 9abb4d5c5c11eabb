package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Text is measured by real fonts only in native graphics, so a drag covers what it passes over.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HighlightTest {
	@Test
	public void aHighlightedSelectionIsListedAmongTheMarks() throws Exception {
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，用来标注的文字。", 200))).get();

		// 选择文字, a drag over the first two lines, then 高亮 on the selection panel.
		final ZLAndroidStreamView view = ReaderBook.select(activity, 65, 70, 200, 130);
		final String selected = view.getSelectionString();
		assertTrue(selected.startsWith("第0行，用来标注的文字。"));
		assertTrue(selected.contains("第1行"));
		ReaderBook.press("highLight");

		// The tool bar's 目录 opens the marks page; its 批注 tab lists the highlight.
		final ListView list = ReaderBook.marks(activity, R.id.toc_textmark);
		assertTrue(list.getAdapter() instanceof TextMarkAdapter);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(selected, ((ZLTextHighlightMark) list.getAdapter().getItem(0)).getText());
	}
}
