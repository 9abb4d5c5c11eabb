/*
 * Decodes weakly held image bytes into a bitmap shrunk to fit a requested box, and reuses that
 * bitmap until the box changes or the bitmap is recycled. Once the bytes are collected, no new
 * bitmap can be built.
 */
package com.gardanex.hpad.zlibrary.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.hpad.zlibrary.core.image.ZLImageData;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPaintContext;

import java.lang.ref.WeakReference;

public final class ZLAndroidImageData implements ZLImageData {
	private Bitmap myBitmap;
	
	private int myRealWidth, myRealHeight;
	/**
	 * Updated only on success, so a failed decode is retried on the next call.
	 */
	private int myLastRequestedWidth, myLastRequestedHeight;
	
	private WeakReference<byte[]> myArray;
	
	public ZLAndroidImageData(byte[] array) {
		myArray = new WeakReference<byte[]>(array);
		
		// decode once at the paint context's size
		int height=ZLAndroidPaintContext.Instance().getHeight();
		int width=ZLAndroidPaintContext.Instance().getWidth();
		
		getBitmap(width, height);
		
	}

	public synchronized Bitmap getBitmap(int maxWidth, int maxHeight) {
		// A zero box returns null without touching the cache.
		if ((maxWidth == 0) || (maxHeight == 0)) {
			return null;
		}

		if ((maxWidth != myLastRequestedWidth || maxHeight != myLastRequestedHeight)||myBitmap == null||(myBitmap.isRecycled()==true)) {
			if (myBitmap != null) {
				myBitmap.recycle();
				myBitmap = null;
			}
			try {
				final byte[] imageData = myArray.get();

				if (imageData != null) {
					final BitmapFactory.Options options = new BitmapFactory.Options();

					// The real size is read once with a bounds-only decode and reused by later
					// calls.
					if (myRealWidth <= 0) {
						options.inJustDecodeBounds = true;

						final Bitmap tmpBimtap = BitmapFactory.decodeByteArray(
								imageData, 0, imageData.length, options);

						myRealWidth = options.outWidth;
						myRealHeight = options.outHeight;

						if (tmpBimtap != null) {
							tmpBimtap.recycle();
						}
					}

					options.inJustDecodeBounds = false;

					int sampleSize = 1;
					// Doubles the power-of-two sample size until the image fits. For example, a
					// 1600x1200 image in a 600x800 box needs 4, giving about 400x300.
					while ((myRealHeight > maxHeight * sampleSize)
							|| (myRealWidth > maxWidth * sampleSize)) {
						sampleSize *= 2;
					}

					options.inSampleSize = sampleSize;

					myBitmap = BitmapFactory.decodeByteArray(imageData, 0,
							imageData.length, options);


					if (myBitmap != null) {
						myLastRequestedWidth = maxWidth;
						myLastRequestedHeight = maxHeight;
					}
				}
			} catch (OutOfMemoryError e) {
			}
		}

		// Null if the bytes were reclaimed or memory ran out.
		return myBitmap;
	}
}
