package com.gardanex.hpad.zlibrary.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.gardanex.FileUtil;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.image.ZLImageData;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;
import com.gardanex.hpad.zlibrary.ui.image.ZLAndroidImageData;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.util.Arrays;
import java.util.List;

/**
 * Paints on the canvas given to beginPaint; measuring needs no canvas, so a layout thread can
 * use a context of its own.
 */
public final class ZLAndroidPaintContext extends ZLPaintContext {
	private static ZLAndroidPaintContext ourInstance;

	private Canvas myCanvas;
	private int myWidth;
	private int myHeight;
	private final Paint myTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint myLinePaint = new Paint();
	private final Paint myFillPaint = new Paint();
	/** Widths of the elements measured by code byte, -1 when not measured yet. */
	private final int[] myCodeCharWidths = new int[256];

	public static ZLAndroidPaintContext Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLAndroidPaintContext();
		}
		return ourInstance;
	}

	public ZLAndroidPaintContext() {
		myLinePaint.setStyle(Paint.Style.STROKE);
		Arrays.fill(myCodeCharWidths, -1);
	}

	/** Text is painted in the reading mode's text colour (day or night profile). */
	public void beginPaint(Canvas canvas) {
		myCanvas = canvas;
		if (ZLApplication.getInstance() instanceof IReader) {
			myTextPaint.setColor(rgb(((IReader) ZLApplication.getInstance()).getColorProfile().RegularTextOption.getValue()));
		}
	}

	public void endPaint() {
		myCanvas = null;
	}

	public void setSize(int w, int h, int scrollbarWidth) {
		myWidth = w - scrollbarWidth;
		myHeight = h;
	}

	@Override
	public int getWidth() {
		return myWidth;
	}

	@Override
	public int getHeight() {
		return myHeight;
	}

	public int getCodeCharWidth(byte code) {
		return myCodeCharWidths[code & 0xFF];
	}

	public void setCodeCharWidth(byte code, int width) {
		myCodeCharWidths[code & 0xFF] = width;
	}

	private static int rgb(ZLColor color) {
		return Color.rgb(color.Red, color.Green, color.Blue);
	}

	@Override
	public void clear(ZLColor color) {
		if (myCanvas != null) {
			myFillPaint.setColor(rgb(color));
			myCanvas.drawRect(0, 0, myWidth, myHeight, myFillPaint);
		}
	}

	@Override
	public boolean isRectVisible(int left, int top, int right, int bottom) {
		return myCanvas == null
				|| Rect.intersects(myCanvas.getClipBounds(), new Rect(left, top, right, bottom));
	}

	/** A font chosen in the settings (FileUtil) wins over the family. */
	@Override
	public void setFont(String family, int size, boolean bold, boolean italic, boolean underline) {
		final int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
		final Typeface chosen = FileUtil.getTypeface();
		myTextPaint.setTypeface(chosen != null ? Typeface.create(chosen, style)
				: Typeface.create(family, style));
		myTextPaint.setTextSize(size);
		myTextPaint.setUnderlineText(underline);
	}

	@Override
	public int getStringWidth(char[] string, int offset, int length) {
		return (int) (myTextPaint.measureText(string, offset, length) + 0.5f);
	}

	@Override
	public int getStringHeight() {
		return (int) (myTextPaint.getTextSize() + 0.5f);
	}

	@Override
	public int getSpaceWidth() {
		return (int) (myTextPaint.measureText(" ") + 0.5f);
	}

	@Override
	public int getDescent() {
		return (int) (myTextPaint.descent() + 0.5f);
	}

	@Override
	public void drawString(int x, int y, char[] string, int offset, int length) {
		myCanvas.drawText(string, offset, length, x, y, myTextPaint);
	}

	@Override
	public void drawString(int x, int y, char[] string, int offset, int length, Paint paint) {
		myCanvas.drawText(string, offset, length, x, y, paint);
	}

	@Override
	public void setFillColor(ZLColor color) {
		myFillPaint.setColor(rgb(color));
	}

	@Override
	public void fillRectangle(int x0, int y0, int x1, int y1) {
		myCanvas.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1) + 1,
				Math.max(y0, y1) + 1, myFillPaint);
	}

	@Override
	public void drawLine(int x0, int y0, int x1, int y1) {
		myLinePaint.setStrokeWidth(1);
		myCanvas.drawLine(x0, y0, x1, y1, myLinePaint);
	}

	@Override
	public void drawLine(int x0, int y0, int x1, int y1, int color) {
		drawLine(myCanvas, x0, y0, x1, y1, 1, color);
	}

	@Override
	public void drawLine(List<Point> points, int width, int color) {
		drawLine(myCanvas, points, width, color);
	}

	public static void drawLine(Canvas canvas, List<Point> points, int width, int argb) {
		if (points.size() < 2)
			return;
		final Path path = new Path();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 1; i < points.size(); ++i) {
			path.lineTo(points.get(i).x, points.get(i).y);
		}
		canvas.drawPath(path, strokePaint(width, argb));
	}

	public static void drawLine(Canvas canvas, int x1, int y1, int x2, int y2, int width, int argb) {
		canvas.drawLine(x1, y1, x2, y2, strokePaint(width, argb));
	}

	public static void drawRect(Canvas canvas, int left, int top, int right, int bottom, int width,
			int argb) {
		canvas.drawRect(left, top, right, bottom, strokePaint(width, argb));
	}

	private static Paint strokePaint(int width, int argb) {
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(width);
		paint.setColor(argb);
		return paint;
	}

	/** The selection handle; the chosen one shows highlighted. */
	@Override
	public void drawSelectionEndsRect(Rect rect, boolean chosen) {
		final Drawable handle = ZLAndroidApplication.Instance().getResources().getDrawable(
				chosen ? R.drawable.selection_ends_highlighten : R.drawable.selection_ends);
		handle.setBounds(rect);
		handle.draw(myCanvas);
	}

	/** (x, y) is the bitmap's top left. */
	@Override
	public void DrawImage(int x, int y, Bitmap bitmap) {
		if (bitmap != null)
			myCanvas.drawBitmap(bitmap, x, y, myFillPaint);
	}

	@Override
	public void DrawImage(Rect rect, Bitmap bitmap) {
		if (bitmap != null)
			myCanvas.drawBitmap(bitmap, null, rect, myFillPaint);
	}

	private Bitmap getBitmap(ZLImageData image) {
		return image instanceof ZLAndroidImageData ? ((ZLAndroidImageData) image).getBitmap(
				myWidth, myHeight) : null;
	}

	/** y is the image's bottom line. */
	@Override
	public void drawImage(int x, int y, ZLImageData image) {
		final Bitmap bitmap = getBitmap(image);
		if (bitmap != null && !bitmap.isRecycled())
			myCanvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), myFillPaint);
	}

	@Override
	public int imageWidth(ZLImageData image) {
		final Bitmap bitmap = getBitmap(image);
		return bitmap != null ? bitmap.getWidth() : 0;
	}

	@Override
	public int imageHeight(ZLImageData image) {
		final Bitmap bitmap = getBitmap(image);
		return bitmap != null ? bitmap.getHeight() : 0;
	}
}
