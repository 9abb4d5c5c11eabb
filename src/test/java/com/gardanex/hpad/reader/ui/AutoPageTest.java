package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AutoPageTest {
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void theShortestPresetTurnsAPageEveryFifteenSeconds() throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, "book.txt");
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 500; i++) {
			text.append("第").append(i).append("行，自动翻页的文字。\n");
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
		assertTrue(activity.getVisiableView().getTotalPage() > 2);

		// 设置: the 15 s preset, back to the book, then 自动翻页 (the timer runs on real time).
		shadowOf(activity).clickMenuItem(6);
		settle(5);
		activity.findViewById(R.id.time1).performClick();
		activity.findViewById(R.id.backbook).performClick();
		settle(5);
		shadowOf(activity).clickMenuItem(4);
		settle(200);
		assertEquals(0, activity.getVisiableView().getCurrentPage());
		settle(130);
		assertEquals(1, activity.getVisiableView().getCurrentPage());

		// 自动翻页 again stops it.
		shadowOf(activity).clickMenuItem(4);
		assertFalse(activity.isPaging());
	}
}
