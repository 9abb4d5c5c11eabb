/*
 * Encodes a 400 by 300 PNG and checks that the image data decodes it scaled down to fit given
 * bounds, keeping the aspect ratio and never enlarging it.
 */
package com.gardanex.hpad.zlibrary.ui.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * Native graphics mode lets the PNG be encoded and decoded with real pixel sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZLAndroidImageDataTest {
	/** Held here, as the image data holds its bytes weakly. */
	private byte[] bytes;

	@Test
	public void aLargeImageIsDecodedSmallEnoughToFitTheBounds() {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		bytes = png.toByteArray();
		final ZLAndroidImageData image = new ZLAndroidImageData(bytes);

		// Fitting 400 by 300 into 100 by 100 divides both sides by 4, which gives 100 by 75.
		Bitmap bitmap = image.getBitmap(100, 100);
		assertEquals(100, bitmap.getWidth());
		assertEquals(75, bitmap.getHeight());
		// The bounds are larger than the image, so it keeps its own width of 400.
		bitmap = image.getBitmap(500, 500);
		assertEquals(400, bitmap.getWidth());
	}
}
