package com.gardanex.hpad.reader.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardanex.hbookstore.HBookStoreApplication;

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

	static File write(String name, String text) throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, name);
		final FileOutputStream out = new FileOutputStream(book);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return book;
	}

	static ActivityController<ReaderActivity> open(File book) throws InterruptedException {
		final Bundle data = new Bundle();
		data.putString("path", book.getPath());
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		intent.putExtra("open", data);
		final ActivityController<ReaderActivity> controller =
				Robolectric.buildActivity(ReaderActivity.class, intent).setup();
		settle(100);
		return controller;
	}
}
