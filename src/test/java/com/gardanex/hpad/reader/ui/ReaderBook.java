package com.gardanex.hpad.reader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Writes a book under the store's book folder and opens it in ReaderActivity the way the store
 * does (Bundle extra "open" holding "path"); runs the main looper while the reader works.
 */
final class ReaderBook {
	private ReaderBook() {
	}

	static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void touch(View view, int action, float x, float y) throws InterruptedException {
		final long time = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		settle(2);
	}

	/** "第i行" + text, one line each, count lines. */
	static String lines(String text, int count) {
		final StringBuilder lines = new StringBuilder();
		for (int i = 0; i < count; i++) {
			lines.append("第").append(i).append("行").append(text).append('\n');
		}
		return lines.toString();
	}

	/** The store's book folder, set as the store's start sets it. */
	static File folder() {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		return dir;
	}

	static File write(String name, String text) throws Exception {
		return write(name, text.getBytes("UTF-8"));
	}

	static File write(String name, byte[] data) throws Exception {
		return write(new File(folder(), name), data);
	}

	static File write(File file, byte[] data) throws Exception {
		final FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/** As the shelf and the book page do: a Bundle extra "open" holding "path". */
	static Intent intent(File book) {
		final Bundle data = new Bundle();
		data.putString("path", book.getPath());
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("open", data);
		return intent;
	}

	static ActivityController<ReaderActivity> open(File book) throws InterruptedException {
		return start(intent(book));
	}

	static ActivityController<ReaderActivity> start(Intent intent) throws InterruptedException {
		final ActivityController<ReaderActivity> controller =
				Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		settle(100);
		return controller;
	}

	/** Picks an item of the reader's menu. */
	static void pick(ReaderActivity reader, int item) throws InterruptedException {
		shadowOf(reader).clickMenuItem(item);
		settle(5);
	}

	/** 选择文字, then a drag over the page from (x0, y0) to (x1, y1). */
	static ZLAndroidStreamView select(ReaderActivity reader, float x0, float y0, float x1, float y1)
			throws InterruptedException {
		shadowOf(reader).clickMenuItem(2);
		final ZLAndroidStreamView view = (ZLAndroidStreamView) reader.findViewById(R.id.stream_view);
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, MotionEvent.ACTION_MOVE, x1, y1);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
		return view;
	}

	/** The buttons of the selection panel shown. */
	static ViewGroup selectionButtons() {
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.selection_controlpanel);
	}

	/** Presses the button of the selection panel shown that does the given action. */
	static void press(String actionId) throws InterruptedException {
		final ViewGroup buttons = selectionButtons();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			final View button = buttons.getChildAt(i);
			if (button instanceof SelectionButtonPanel.TextActionButton
					&& ((SelectionButtonPanel.TextActionButton) button).ActionId.equals(actionId)) {
				button.performClick();
			}
		}
		settle(5);
	}

	/** A tab of the marks page the tool bar's 目录 opens. */
	static ListView marks(ReaderActivity reader, int tab) throws InterruptedException {
		reader.findViewById(R.id.streamView_toc).performClick();
		settle(5);
		reader.findViewById(tab).performClick();
		settle(5);
		return (ListView) reader.findViewById(R.id.bookmarklistview);
	}
}
