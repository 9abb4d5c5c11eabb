/*
 * Draws a background bitmap behind the reader's stream view and passes touches that land on it to
 * the stream view. The bitmap is chosen by screen size class
 * (ZLAndroidActivity.isSmallResolution), by orientation (wider than tall means landscape) and by
 * the reader's day or night mode. onDraw decodes a drawable only when that combination differs
 * from the one recorded in mBackType, and keeps the result in an AndroidImage that is recycled on
 * detach. Touch handling reads the stream view from the shared ReaderActivity.Instance, so that
 * activity must exist while this layout receives events.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gardanex.ErrorUtil;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.ui.image.AndroidImage;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamViewBackLinearLayout extends LinearLayout {

	private Context mContext;
	/**
	 * Last background combination loaded. NO forces a reload on the next draw; it is both the
	 * initial state and the reset after a failed decode.
	 */
	private BackBitmapType mBackType;
	/**
	 * Holds the drawn bitmap together with its JPEG bytes, and is replaced only when mBackType
	 * changes.
	 */
	private final AndroidImage mCurrentBitmap;
	protected final Paint mImagePaint;

	public StreamViewBackLinearLayout(Context context) {
		super(context);
		mBackType = BackBitmapType.NO;
		mCurrentBitmap = new AndroidImage();
		mImagePaint = new Paint();
		mContext = context;
		// A ViewGroup skips onDraw by default, so this flag must be cleared for the background to
		// be painted.
		this.setWillNotDraw(false);
	}

	public StreamViewBackLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackType = BackBitmapType.NO;
		mCurrentBitmap = new AndroidImage();
		mImagePaint = new Paint();
		mContext = context;
		this.setWillNotDraw(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Trace.DBGMSG(1, "onTouchEvent---streamBack ");
		if (isStreamViewShow()) {
			Trace.DBGMSG(1, "onTouchEvent---streamBack----IN ");
			ReaderActivity.Instance.getStreamView().onTouchEvent(
					convertMotionEvent(e));
		}

		// Returns true even when the stream view is hidden, so this layout consumes every gesture
		// and none reaches the views beneath it.
		return true;
	}

	private boolean isStreamViewShow() {
		boolean res = false;
		// A missing stream view counts as not shown, which keeps onTouchEvent from being called on
		// null.
		if ((ReaderActivity.Instance.getStreamView() != null)
				&& (ReaderActivity.Instance.getStreamView().getVisibility() == View.VISIBLE)) {
			res = true;
		}

		return res;
	}

	/**
	 * Clamps coordinates to at most two pixels inside the stream view, so x=800 on a 720-wide
	 * stream view becomes 718. Smaller values, including negatives, pass through unchanged. The
	 * event is changed in place and returned.
	 */
	private MotionEvent convertMotionEvent(MotionEvent e) {
		int streamWith = ReaderActivity.Instance.getStreamView().getWidth();
		int streamHeight = ReaderActivity.Instance.getStreamView().getHeight();

		float eX = (e.getX() > streamWith - 2)
				? streamWith - 2
				: e.getX();

		float eY = (e.getY() > streamHeight - 2)
				? streamHeight - 2
				: e.getY();

		e.setLocation(eX, eY);

		return e;
	}

	private boolean beLand() {

		// A square view counts as portrait.
		return getWidth() > getHeight();
	}

	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel, half of what ARGB_8888 needs.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mCurrentBitmap.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Trace.DBGMSG(1, "StreamViewBackLinearLayout:onDraw\n");
		// Stays 0 when no reload is needed; beAlterBitmap is then false, so 0 is never passed to
		// readBitMap.
		int ResouceId = 0;
		boolean beAlterBitmap = false;
		if (ZLAndroidActivity.isSmallResolution) {
			if (this.beLand()) {

				if (ReaderActivity.getInstance().isDayModel()) {
					// Rotating a day-mode view from portrait moves mBackType from DAY_PORT to
					// DAY_LAND and triggers one reload. Later draws in the same state skip
					// decoding.
					if (mBackType != BackBitmapType.DAY_LAND) {
						mBackType = BackBitmapType.DAY_LAND;
						Log.e("small", "small_horizontal_day");
						ResouceId = (R.drawable.book_stream_background_day_landscape);
						beAlterBitmap = true;
					}
				} else {
					if (mBackType != BackBitmapType.NIGHT_LAND) {
						mBackType = BackBitmapType.NIGHT_LAND;
						Log.e("small", "small_horizontal_night");
						ResouceId = (R.drawable.book_stream_background_night_landscape);
						beAlterBitmap = true;
					}

				}

			} else {

				if (ReaderActivity.getInstance().isDayModel()) {
					if (mBackType != BackBitmapType.DAY_PORT) {
						mBackType = BackBitmapType.DAY_PORT;
						Log.e("small", "small_portrait_day");
						ResouceId = (R.drawable.book_stream_background_day_portrait);
						beAlterBitmap = true;
					}
				} else {
					if (mBackType != BackBitmapType.NIGHT_PORT) {
						mBackType = BackBitmapType.NIGHT_PORT;
						Log.e("small", "small_portrait_night");
						ResouceId = (R.drawable.book_stream_background_night_portrait);
						beAlterBitmap = true;
					}
				}

			}

		} else {

			if (this.beLand()) {

				if (ReaderActivity.getInstance().isDayModel()) {
					if (mBackType != BackBitmapType.DAY_LAND) {
						mBackType = BackBitmapType.DAY_LAND;
						Log.e("large", "large_horizontal_day");
						ResouceId = (R.drawable.book_stream_background_day_large_landscape);
						beAlterBitmap = true;
					}
				} else {
					if (mBackType != BackBitmapType.NIGHT_LAND) {
						mBackType = BackBitmapType.NIGHT_LAND;
						Log.e("large", "large_horizontal_night");
						ResouceId = (R.drawable.book_stream_background_night_large_landscape);
						beAlterBitmap = true;
					}
				}

			} else {

				if (ReaderActivity.getInstance().isDayModel()) {
					if (mBackType != BackBitmapType.DAY_PORT) {
						mBackType = BackBitmapType.DAY_PORT;
						Log.e("large", "large_portrait_day");
						ResouceId = (R.drawable.book_stream_background_day_large_portrait);
						beAlterBitmap = true;
					}
				} else {
					if (mBackType != BackBitmapType.NIGHT_PORT) {
						mBackType = BackBitmapType.NIGHT_PORT;
						Log.e("large", "large_portrait_night");
						ResouceId = (R.drawable.book_stream_background_night_large_portrait);
						beAlterBitmap = true;
					}
				}

			}

		}
		try {
			if (beAlterBitmap) {
				Bitmap bitmap = readBitMap(mContext, ResouceId);
				if (bitmap == null) {
					// Load again on the next draw.
					mBackType = BackBitmapType.NO;
				} else {
					// The old bitmap is recycled only once the new one has decoded, so a failed
					// load leaves the previous background in place.
					mCurrentBitmap.recycle();
					ByteArrayOutputStream compressStream = new ByteArrayOutputStream(
							200 * 1024);
					// 处理后的图像压缩成JPEG格式的byte类型
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, compressStream);
					mCurrentBitmap.set(bitmap, compressStream.toByteArray());
				}
			}
			// draw bitmap
			canvas.drawBitmap(mCurrentBitmap.getBitmap(), null, new Rect(0, 0,
					getWidth(), getHeight()), mImagePaint);

		} catch (Exception e) {
			Trace.DBGMSG(4,
					"drawOnBitmapStreamBack:%s", ErrorUtil.printStackTrace(e));
		} catch (OutOfMemoryError e) {
			Trace.DBGMSG(4,
					"drawOnBitmapStreamBack:%s", ErrorUtil.printStackTrace(e));
		}
	}

	/**
	 * NO means nothing is loaded yet. The other four pair day or night mode with portrait or
	 * landscape, and small and large screens share them.
	 */
	enum BackBitmapType {
		NO, DAY_PORT, DAY_LAND, NIGHT_PORT, NIGHT_LAND
	}
}
