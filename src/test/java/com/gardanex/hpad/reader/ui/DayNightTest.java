package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.gardanex.hbookstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayNightTest {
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
		final ReaderActivity activity = ReaderBook.open(
				ReaderBook.write("book.txt", ReaderBook.lines("，白天和夜间的文字。", 100))).get();
		final View page = activity.findViewById(R.id.stream_view);
		int[] shades = shades(page);
		assertTrue(shades[1] > shades[0] * 4);

		// 设置 → 夜间, back to the book: the page is drawn dark; 日间 brings the light page back.
		ReaderBook.pick(activity, 6);
		activity.findViewById(R.id.nightPattern).performClick();
		activity.findViewById(R.id.backbook).performClick();
		settle(20);
		// dark ground, and text drawn light on it
		shades = shades(page);
		assertTrue(shades[0] > shades[1] * 4);
		assertTrue(shades[1] > 100);

		ReaderBook.pick(activity, 6);
		activity.findViewById(R.id.dayPattern).performClick();
		activity.findViewById(R.id.backbook).performClick();
		settle(20);
		shades = shades(page);
		assertTrue(shades[1] > shades[0] * 4);
	}
}
