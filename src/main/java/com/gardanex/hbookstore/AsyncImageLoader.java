/*
 * Loads book images off the calling thread, keeping decoded bitmaps in a static URL-keyed cache of
 * soft references and their files in one directory on external storage. getInstance fixes that
 * directory once; loadDrawable answers from the cache or starts a thread running
 * loadBitmapFromUrl, which reads the stored file or downloads it through readStream, decodes it at
 * a reduced sample size, and passes the bitmap to a Handler that caches it and calls the callback.
 */
package com.gardanex.hbookstore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry is
	 * simply loaded again.
	 */
	private static Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static AsyncImageLoader instance;
	private static File dirFile;

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable);
	}

	private AsyncImageLoader(){
	}
	public static AsyncImageLoader getInstance(){
		Log.d("hwebook", "获取实例=="+instance+HBookStoreApplication.images);
		// The first call sets the directory from HBookStoreApplication.images, defaulting it to
		// hwbooks/images under external storage; later changes to that field do not move dirFile.
		if (instance == null){ 
			instance = new AsyncImageLoader();
			if(HBookStoreApplication.images == null){
				File sdpath = Environment.getExternalStorageDirectory();
				HBookStoreApplication.images = sdpath.getAbsolutePath() + File.separator + "hwbooks/images";
				dirFile = new File(HBookStoreApplication.images);
			}else{
				dirFile = new File(HBookStoreApplication.images);
			}
		}
		return instance;
	}
	public void loadDrawable(final String imageUrl,final int bookId, final int type, final int minSideLength, 
			final int maxNumOfPixels, final ImageCallback callback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			// A cache hit with a live bitmap calls the callback at once, before any thread is
			// started.
			if (softReference.get() != null) {
				callback.imageLoaded(softReference.get());
				return;
			}
		}
		// new Handler() binds to the calling thread's Looper, so loadDrawable must run on a Looper
		// thread such as the main one, and the callback runs there; a null bitmap from a failed
		// load is neither cached nor reported.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (callback != null && message.obj != null) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>((Bitmap)message.obj));
					callback.imageLoaded((Bitmap) message.obj);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadBitmapFromUrl(imageUrl,bookId,type,minSideLength,maxNumOfPixels);
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
	}
	protected Bitmap loadBitmapFromUrl(final String imageUrl,final int bookId,final int type, final int minSideLength, 
			final int maxNumOfPixels) {
		try {
			Bitmap bitmap = null;
			// Type 0 stores the file as "<bookId>.jpg"; any other type adds a letter, so type 2
			// with book 42 uses "b42.jpg". The name ignores the URL, so an existing file is reused
			// whatever URL is passed.
			if (type == 0){
				File f = new File(dirFile, bookId+".jpg");
				if(f.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
		            // The first pass only reads the image bounds, which Utils.computeSampleSize
		            // turns into inSampleSize using the two limits; the second pass decodes at
		            // that size.
		            options.inJustDecodeBounds = true;
		            decodeFile(f, options);
		            options.inSampleSize = Utils.computeSampleSize(options, minSideLength, maxNumOfPixels);
		            options.inJustDecodeBounds = false;
					bitmap = decodeFile(f, options);
					// Below a minimum side of 180 the bitmap is stretched to exactly 145x205
					// whatever its aspect ratio.
					if(minSideLength < 180){
						bitmap = resize(bitmap, 145,205);
					}
				}else{
					InputStream ins = new URL(imageUrl).openStream();
					f = readStream(ins, bookId+".jpg");
					BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = true;
		            decodeFile(f, options);
		            options.inSampleSize = Utils.computeSampleSize(options, minSideLength, maxNumOfPixels);
		            options.inJustDecodeBounds = false;
					bitmap = decodeFile(f, options);
					ins.close();
					if(minSideLength < 180){
						bitmap = resize(bitmap, 145,205);
					}
				}
			}else{
				char ch = (char)('a'+type-1);
				File f = new File(dirFile, ch+""+bookId+".jpg");
				if(f.exists()){
					BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = true;
		            decodeFile(f, options);
		            options.inSampleSize = Utils.computeSampleSize(options, minSideLength, maxNumOfPixels);
		            options.inJustDecodeBounds = false;
					bitmap = decodeFile(f, options);
					if(minSideLength < 180){
						bitmap = resize(bitmap, 145,205);
					}
				}else{
					InputStream ins = new URL(imageUrl).openStream();
					f = readStream(ins, ch+""+bookId+".jpg");
					BitmapFactory.Options options = new BitmapFactory.Options();
		            options.inJustDecodeBounds = true;
		            decodeFile(f, options);
		            options.inSampleSize = Utils.computeSampleSize(options, minSideLength, maxNumOfPixels);
		            options.inJustDecodeBounds = false;
					bitmap = decodeFile(f, options);
					ins.close();
					if(minSideLength < 180){
						bitmap = resize(bitmap, 145,205);
					}
				}
			}
			return bitmap;
		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
		}
		return null;
	}
	
	
	 private static Bitmap resize(Bitmap bitmap, float x, float y) {
			Matrix matrix = new Matrix();
			// Each factor is target size over current size, so 290x410 scales by 0.5 and 0.5 to
			// 145x205.
			float scaleWidth = ((float) x / bitmap.getWidth());
			float scaleHeight = ((float) y / bitmap.getHeight());
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			 return resizeBmp;  
		}



	/**
	 * Copies in 4 KB chunks; if the copy does not finish, the partial file is deleted, and the
	 * input stream is closed either way.
	 */
	public File readStream(InputStream inStream, String fileName) throws Exception{
		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(dirFile, fileName);
		BufferedOutputStream bos = null;
		boolean done = false;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			byte[] buffer = new byte[1024*4];
			int len;
			while((len = inStream.read(buffer)) != -1){
				bos.write(buffer, 0, len);
			}
			bos.flush();
			done = true;
		} finally {
			try {
				if (bos != null) bos.close();
			} finally {
				if (!done) myCaptureFile.delete();
				inStream.close();
			}
		}
		return myCaptureFile;
	}

	/**
	 * With inJustDecodeBounds set this returns null and only fills the options' outWidth and
	 * outHeight.
	 */
	private static Bitmap decodeFile(File f, BitmapFactory.Options options) throws Exception {
		FileInputStream fis = new FileInputStream(f);
		try {
			return BitmapFactory.decodeStream(fis, null, options);
		} finally {
			fis.close();
		}
	}
}
