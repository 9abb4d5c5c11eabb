package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static com.gardanex.hpad.reader.ui.ReaderBook.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		shadowOf(activity).clickMenuItem(2);
		final ZLAndroidStreamView view = (ZLAndroidStreamView) activity.findViewById(R.id.stream_view);
		touch(view, MotionEvent.ACTION_DOWN, 65, 70);
		touch(view, MotionEvent.ACTION_MOVE, 200, 130);
		touch(view, MotionEvent.ACTION_UP, 200, 130);
		final String selected = view.getSelectionString();
		assertTrue(selected.startsWith("第0行，用来标注的文字。"));
		assertTrue(selected.contains("第1行"));
		final ViewGroup buttons = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.selection_controlpanel);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			final View button = buttons.getChildAt(i);
			if (button instanceof SelectionButtonPanel.TextActionButton
					&& ((SelectionButtonPanel.TextActionButton) button).ActionId.equals("highLight")) {
				button.performClick();
			}
		}
		settle(5);

		// The tool bar's 目录 opens the marks page; its 批注 tab lists the highlight.
		activity.findViewById(R.id.streamView_toc).performClick();
		settle(5);
		activity.findViewById(R.id.toc_textmark).performClick();
		settle(5);
		final ListView list = (ListView) activity.findViewById(R.id.bookmarklistview);
		assertTrue(list.getAdapter() instanceof TextMarkAdapter);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(selected, ((ZLTextHighlightMark) list.getAdapter().getItem(0)).getText());
	}
}
