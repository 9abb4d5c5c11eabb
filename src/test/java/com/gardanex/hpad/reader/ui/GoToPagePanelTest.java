/*
 * Opens a long text book, shows the go-to-page panel from the menu and takes the reader through a
 * full pause-to-resume cycle, checking the panel is still shown. It then types a page number and
 * checks the jump and that the panel closes.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoToPagePanelTest {
	@Test
	public void thePanelOutlivesLeavingTheScreenAndJumpsToTheTypedPage() throws Exception {
		final ActivityController<ReaderActivity> controller = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，用来翻页的文字。", 2000)));
		final ReaderActivity activity = controller.get();
		assertTrue(activity.getVisiableView().getTotalPage() > 5);
		assertEquals(0, activity.getVisiableView().getCurrentPage());

		// 跳页 shows the panel; it is still shown, in a rebuilt view, after the screen was left.
		shadowOf(activity).clickMenuItem(25);
		assertTrue(activity.getPanelVisibility());
		controller.pause().stop().restart().start().resume();
		settle(10);
		assertTrue(activity.getPanelVisibility());

		((EditText) activity.findViewById(R.id.gotopage_page)).setText("5");
		activity.findViewById(R.id.gotopage_goto).performClick();
		settle(40);
		assertFalse(activity.getPanelVisibility());
		// The box counts pages from 1 and the view from 0, so typing 5 lands on index 4.
		assertEquals(4, activity.getVisiableView().getCurrentPage());
	}
}
