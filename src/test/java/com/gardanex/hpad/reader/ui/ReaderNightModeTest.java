package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderNightModeTest {
	/** Pixels of the page's middle band: [dark, light]. */
	private static int[] shades(View view) {
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		final int[] counts = new int[2];
		for (int y = view.getHeight() / 4; y < view.getHeight() * 3 / 4; ++y) {
			for (int x = 0; x < view.getWidth(); ++x) {
				final int c = bitmap.getPixel(x, y);
				final int luma = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
				if (luma < 60) {
					++counts[0];
				} else if (luma > 150) {
					++counts[1];
				}
			}
		}
		return counts;
	}

	@Test
	public void nightPageIsDarkWithLightText() throws Exception {
		final ReaderTest books = new ReaderTest();
		final ReaderActivity activity = books.openBook().get();
		final View view = activity.mStreamView;
		int[] day = shades(view);
		// a light page with dark text
		assertTrue(day[1] > day[0] && day[0] > 0);
		activity.onNight();
		int[] night = shades(view);
		assertTrue(night[0] > night[1] && night[1] > 0);
		activity.onDay();
		day = shades(view);
		assertTrue(day[1] > day[0] && day[0] > 0);
	}
}
