/*
 * Takes one bookmark through the reader: added from the tool bar on page 2, found after the book
 * is closed and reopened, edited from a context item, used to jump back to its page, then deleted.
 * answer plays the add and delete dialogs from the intents the reader started.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.reader.preferences.AddBookMarkDialog;
import com.gardanex.hpad.reader.preferences.DeleteBookMarkDialog;
import com.gardanex.hpad.reader.preferences.EditBookMarkDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	/** Shows the dialog the reader started and presses its OK button, with text typed if given. */
	private static void answer(ReaderActivity reader, Class<? extends Activity> dialog, String text)
			throws InterruptedException {
		// The reader must have started exactly this dialog, which is built with that intent so it
		// gets whatever the reader put in it.
		final Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(dialog.getName(), intent.getComponent().getClassName());
		final ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(dialog, intent).setup();
		final Activity shown = controller.get();
		if (text != null) {
			((EditText) shown.findViewById(R.id.edittext)).setText(text);
		}
		shown.findViewById(R.id.Ok_test).performClick();
		// Pressing OK finishes the dialog; tearing it down and settling lets its outcome reach the
		// reader before the caller checks.
		assertTrue(shown.isFinishing());
		controller.pause().stop().destroy();
		settle(5);
	}

	@Test
	public void aBookmarkIsAddedKeptAfterReopeningListedAndDeleted() throws Exception {
		final File book = ReaderBook.write("book.txt", ReaderBook.lines("，用来加书签的文字。", 2000));
		final ActivityController<ReaderActivity> first = ReaderBook.open(book);
		ReaderActivity reader = first.get();
		reader.getVisiableView().gotoPage(2);
		settle(10);

		// The tool bar's 书签 asks for the bookmark's text.
		reader.findViewById(R.id.streamView_marksadd).performClick();
		answer(reader, AddBookMarkDialog.class, "好句");
		first.pause().stop().destroy();
		settle(10);

		reader = ReaderBook.open(book).get();
		// The reopened book shows page 0, not the bookmarked page, so the later return to page 2
		// comes from the bookmark alone.
		assertEquals(0, reader.getVisiableView().getCurrentPage());
		ListView list = ReaderBook.marks(reader, R.id.toc_bookmark);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("好句", ((Bookmark) list.getAdapter().getItem(0)).getText());

		// A row's context item, then the edit dialog's OK, gives the bookmark new text.
		reader.onContextItemSelected(new RoboMenuItem(BookMarkAdapter.EDIT_ITEM_ID) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The menu info names row 0, the only bookmark.
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		reader.editBookmarkContent = "好句";
		final ActivityController<EditBookMarkDialog> edit = Robolectric.buildActivity(EditBookMarkDialog.class).setup();
		((EditText) edit.get().findViewById(R.id.edittext)).setText("更好的句子");
		edit.get().findViewById(R.id.Ok_test).performClick();
		edit.pause().stop().destroy();
		// The adapter fetched before the edit already returns the new text.
		assertEquals("更好的句子", ((Bookmark) list.getAdapter().getItem(0)).getText());
		list.performItemClick(null, 0, 0);
		settle(40);
		// Clicking row 0 brings the view back to page 2, where the bookmark was added.
		assertEquals(2, reader.getVisiableView().getCurrentPage());

		// On a page with a bookmark the same button asks to delete it.
		reader.findViewById(R.id.streamView_marksadd).performClick();
		answer(reader, DeleteBookMarkDialog.class, null);
		list = ReaderBook.marks(reader, R.id.toc_bookmark);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.notice).getVisibility());
	}
}
