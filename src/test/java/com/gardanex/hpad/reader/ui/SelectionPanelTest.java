package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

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
	public void copyPutsTheSelectedTextOnTheClipboardAndClosesThePanel() throws Exception {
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

		ReaderBook.press("copystring");
		final ClipboardManager clipboard =
				(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(selected, clipboard.getText().toString());
		assertFalse(panel.isShowing());
		assertFalse(view.isSelectionEnabled());
	}
}
