package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SelectionPanelTest {
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void touch(View view, int action, float x, float y) throws InterruptedException {
		final long time = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		settle(2);
	}

	@Test
	public void copyPutsTheSelectedTextOnTheClipboardAndClosesThePanel() throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, "book.txt");
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			text.append("第").append(i).append("行，用来选择的文字。\n");
		}
		final FileOutputStream out = new FileOutputStream(book);
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		final Bundle data = new Bundle();
		data.putString("path", book.getPath());
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("open", data);
		final ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		settle(100);

		// 选择文字, then a drag over the text opens the selection panel.
		shadowOf(activity).clickMenuItem(2);
		final ZLAndroidStreamView view = (ZLAndroidStreamView) activity.findViewById(R.id.stream_view);
		touch(view, MotionEvent.ACTION_DOWN, 60, 80);
		touch(view, MotionEvent.ACTION_MOVE, 250, 200);
		touch(view, MotionEvent.ACTION_UP, 250, 200);
		settle(5);
		final SelectionButtonPanel panel = activity.getMySelectionPanel();
		assertTrue(panel.isShowing());
		final String selected = view.getSelectionString();
		assertFalse(selected.isEmpty());

		final ViewGroup buttons = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.selection_controlpanel);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			final View button = buttons.getChildAt(i);
			if (button instanceof SelectionButtonPanel.TextActionButton
					&& ((SelectionButtonPanel.TextActionButton) button).ActionId.equals("copystring")) {
				button.performClick();
			}
		}
		settle(5);
		final ClipboardManager clipboard =
				(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(selected, clipboard.getText().toString());
		assertFalse(panel.isShowing());
		assertFalse(view.isSelectionEnabled());
	}
}
