package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;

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
public class FontSizeTest {
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aLargerFontLaysTheBookOutOnMorePages() throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, "book.txt");
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			text.append("第").append(i).append("行，字号变大以后页数变多的文字。\n");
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
		final int pages = activity.getVisiableView().getTotalPage();
		assertTrue(pages > 5);

		// 设置: the font size slider up by 12, back to the book: the text is laid out anew, larger.
		shadowOf(activity).clickMenuItem(6);
		settle(5);
		final SeekBar size = (SeekBar) activity.findViewById(R.id.SeekB);
		size.setProgress(size.getProgress() + 12);
		activity.findViewById(R.id.backbook).performClick();
		settle(100);
		assertTrue(activity.getVisiableView().getTotalPage() > pages * 3 / 2);
	}
}
