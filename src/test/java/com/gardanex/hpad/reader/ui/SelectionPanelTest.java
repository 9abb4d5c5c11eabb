/*
 * Checks the text selection panel over a TXT book, in native graphics mode. ReaderBook opens the
 * book and selects text by a drag from (60,80) to (250,200). The test reads the selection and
 * checks that each of the panel's five buttons lies within the screen width. It then presses copy
 * and, after a second selection, web search, and compares the clipboard and the started intent
 * with the selected text.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Text is measured by real fonts only in native graphics, so a drag covers what it passes over.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SelectionPanelTest {
	@Test
	public void thePanelFitsTheScreenAndItsButtonsCopyAndSearchTheSelectedText() throws Exception {
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，用来选择的文字。", 200))).get();

		// 选择文字, then a drag over the text opens the selection panel.
		final ZLAndroidStreamView view = ReaderBook.select(activity, 60, 80, 250, 200);
		settle(5);
		final SelectionButtonPanel panel = activity.getMySelectionPanel();
		assertTrue(panel.isShowing());
		final String selected = view.getSelectionString();
		assertTrue(selected.startsWith("第0行，用来选择的文字。"));
		assertTrue(selected.contains("第1行"));
		// Its five buttons show, each within the screen.
		final ViewGroup buttons = ReaderBook.selectionButtons();
		assertEquals(5, buttons.getChildCount());
		final int screen = activity.getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < 5; i++) {
			final int[] at = new int[2];
			buttons.getChildAt(i).getLocationOnScreen(at);
			final int right = at[0] + buttons.getChildAt(i).getWidth();
			// The left edge must be at least 0, the width positive, and the right edge no more
			// than the screen's widthPixels.
			assertTrue(at[0] >= 0 && right > at[0] && right <= screen);
		}

		// press clicks every TextActionButton whose ActionId matches. Copying must also close the
		// panel and end selection mode.
		ReaderBook.press("copystring");
		final ClipboardManager clipboard =
				(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(selected, clipboard.getText().toString());
		assertFalse(panel.isShowing());
		assertFalse(view.isSelectionEnabled());

		// 网络搜索 hands the selected text to a web search.
		ReaderBook.select(activity, 60, 80, 250, 200);
		settle(5);
		ReaderBook.press("searchOnline");
		// getNextStartedActivity returns the intent the search button started; it must carry the
		// selected text as SearchManager.QUERY.
		final Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
		assertEquals(selected, search.getStringExtra(SearchManager.QUERY));
	}
}
