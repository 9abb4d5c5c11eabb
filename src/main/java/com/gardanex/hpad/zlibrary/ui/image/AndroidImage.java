/*
 * Keeps an image as encoded bytes plus its pixel size and decodes a bitmap on demand. Each set
 * overload replaces the bytes and size and discards any cached bitmap. getBitmap decodes lazily
 * and caches the result only weakly, so if the bitmap is collected it is decoded again on the next
 * call.
 */
package com.gardanex.hpad.zlibrary.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gardanex.CriticalObject;
import com.gardanex.ErrorUtil;
import com.gardanex.Trace;

import java.lang.ref.WeakReference;

public class AndroidImage extends CriticalObject
{

	protected byte[] mBytes = null; 
	protected int mHeight = 0;
	protected int mWidth = 0;
	/**
	 * Held weakly so the cache never keeps the pixels alive.
	 */
	protected WeakReference<Bitmap> mBitmap = null;

	public AndroidImage()
	{
		mBytes = null;
	}

	/**
	 * Falls back to reading the size from the bytes when the bitmap is null or recycled. With a
	 * live bitmap but null bytes it returns false and changes nothing.
	 */
	public boolean set(Bitmap bmp, byte[] bytes)
	{
		boolean isSuccess = false;
		if(bmp == null || bmp.isRecycled())
		{
			isSuccess = set(bytes);
		}
		else
		{
			if(bytes != null){
				mBytes = bytes;
				mWidth = bmp.getWidth();
				mHeight = bmp.getHeight();
				isSuccess = true;
	
				if (mBitmap != null){
					Bitmap tmp = mBitmap.get();
					// Skips recycling when the same bitmap is set again, since that would hand it
					// back already recycled.
					if (tmp != null && tmp != bmp && !tmp.isRecycled()) {
						tmp.recycle();
					}
					mBitmap.clear();
				}
				mBitmap = new WeakReference<Bitmap>(bmp);
			}
		}
		return isSuccess;
	}

	/**
	 * Takes the caller's size without decoding and returns true for any non-null bytes, even with
	 * zero sizes.
	 */
	public boolean set(byte[] bytes, int width, int height)
	{
		boolean isSuccess = false;
		if(bytes != null){
			mBytes = bytes;

			mWidth = width;
			mHeight = height;
			isSuccess = true;

			if (mBitmap != null){
				Bitmap tmp = mBitmap.get();
				if (tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
				}
				mBitmap.clear();
			}
			mBitmap = null;
		}
		return isSuccess;
	}

	public boolean set(byte[] bytes)
	{
		boolean isSuccess = false;
		if(bytes != null){
			mBytes = bytes;

			mWidth = 0;
			mHeight = 0;

			try{
				if(mBytes != null){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					// Reads only the header size. Unparseable bytes leave the size non-positive,
					// so isValid fails.
					options.inJustDecodeBounds = true;
		
					Bitmap bmp = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length, options);
					mWidth = options.outWidth;
					mHeight = options.outHeight;
					if(bmp != null){
						bmp.recycle();
						System.gc();
					}
				}
			} catch (OutOfMemoryError e) {
				Trace.DBGMSG(4, "decode Bmp not enough Mem %s\n", ErrorUtil.printStackTrace(e));
			}

			if (mBitmap != null){
				Bitmap tmp = mBitmap.get();
				if (tmp != null && !tmp.isRecycled()) {
					tmp.recycle();
					System.gc();
				}
				mBitmap.clear();
			}
			mBitmap = null;
			isSuccess = isValid();
		}
		return isSuccess;
	}
	public byte[] getRawData()
	{
		return mBytes;
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	/**
	 * Afterwards isValid is false and isRecycled is true.
	 */
	public void recycle()
	{
		mBytes = null;
		mHeight = 0;
		mWidth = 0;

		if (mBitmap != null){
			Bitmap tmp = mBitmap.get();
			if (tmp != null && !tmp.isRecycled()) {
				tmp.recycle();
			}
			mBitmap.clear();
			mBitmap = null;
		}
	}

	public boolean isRecycled()
	{
		return !isValid();
	}

	@Override

	protected void finalize()
	{
		Trace.DBGMSG(2, "AndroidImage finalize\n");
	}

	
	public boolean isValid()
	{
		return mBytes != null && mHeight > 0 && mWidth > 0;
	}

	public boolean isEmpty()
	{
		return mBytes != null && mBytes.length == 0 && mHeight > 0 && mWidth > 0;
	}

	public boolean checkSize(int width, int height)
	{
		boolean isSuccess = false;
		// The tolerance is under five pixels per side: a stored 100x200 matches 103x198 but not
		// 105x200.
		if (isValid() && Math.abs(mHeight - height) < 5 && Math.abs(mWidth - width) < 5) {
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Decodes the full bytes in RGB_565 when the weak cache is empty. Returns null when there are
	 * no bytes or memory runs out.
	 */
	public synchronized Bitmap getBitmap()
	{
		Bitmap bmp = null;
		
		if(mBitmap != null)
		{
			bmp = mBitmap.get();
			if(bmp != null && bmp.isRecycled()){
				bmp.recycle();
				bmp = null;
				System.gc();
			}
		}
		
		if(bmp == null){
			try{
				if(mBytes != null){
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					bmp = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.length, options);
				}
			} catch (OutOfMemoryError e) {
				Trace.DBGMSG(4, "decode Bmp not enough Mem %s\n", ErrorUtil.printStackTrace(e));
			}
			if (bmp != null) {
				mBitmap = new WeakReference<Bitmap>(bmp);
			}
		}
		
		return bmp;
	}
}
