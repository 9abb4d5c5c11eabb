package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayNightTest {
	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Counts the dark and the light pixels of the page's middle third as drawn now. */
	private static int[] shades(View view) {
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		final int[] counts = new int[2];
		for (int x = view.getWidth() / 3; x < view.getWidth() * 2 / 3; x++) {
			for (int y = 0; y < view.getHeight(); y++) {
				final int green = Color.green(bitmap.getPixel(x, y));
				if (green < 0x40) {
					counts[0]++;
				} else if (green > 0xA0) {
					counts[1]++;
				}
			}
		}
		return counts;
	}

	@Test
	public void nightAndDayRepaintThePageInTheirColours() throws Exception {
		final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hwbooks");
		dir.mkdirs();
		HBookStoreApplication.file = dir.getPath();
		HBookStoreApplication.database = new File(dir, "db").getPath();
		final File book = new File(dir, "book.txt");
		final StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			text.append("第").append(i).append("行，白天和夜间的文字。\n");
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
		final View page = activity.findViewById(R.id.stream_view);
		int[] shades = shades(page);
		assertTrue(shades[1] > shades[0] * 4);

		// 设置 → 夜间, back to the book: the page is drawn dark; 日间 brings the light page back.
		shadowOf(activity).clickMenuItem(6);
		settle(5);
		activity.findViewById(R.id.nightPattern).performClick();
		activity.findViewById(R.id.backbook).performClick();
		settle(20);
		// dark ground, and text drawn light on it
		shades = shades(page);
		assertTrue(shades[0] > shades[1] * 4);
		assertTrue(shades[1] > 100);

		shadowOf(activity).clickMenuItem(6);
		settle(5);
		activity.findViewById(R.id.dayPattern).performClick();
		activity.findViewById(R.id.backbook).performClick();
		settle(20);
		shades = shades(page);
		assertTrue(shades[1] > shades[0] * 4);
	}
}
