/*
 * Declares the surface a text view paints through: its size, clearing, font selection and text
 * metrics, string drawing, fills, lines, selection-end boxes and images. Subclasses supply every
 * operation except the String overload of getStringWidth, which forwards to the char-array form.
 * Text is measured and drawn from char arrays with an offset and length, so callers can pass a
 * slice of a shared buffer without copying.
 */
package com.gardanex.hpad.zlibrary.core.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.gardanex.hpad.zlibrary.core.image.ZLImageData;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;

import java.util.List;

/**
 * Where a view paints and measures text, lines and images.
 */
public abstract class ZLPaintContext {
	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void clear(ZLColor color);

	public abstract boolean isRectVisible(int left, int top, int right, int bottom);

	public abstract void setFont(String family, int size, boolean bold, boolean italic, boolean underline);

	public abstract int getStringWidth(char[] string, int offset, int length);

	public int getStringWidth(String string) {
		// Measures the whole string by copying it into a new char array. The result therefore
		// matches the char-array overload for offset 0 and the full length.
		return getStringWidth(string.toCharArray(), 0, string.length());
	}

	public abstract int getStringHeight();

	public abstract int getSpaceWidth();

	public abstract int getDescent();

	public abstract void drawString(int x, int y, char[] string, int offset, int length);

	public abstract void drawString(int x, int y, char[] string, int offset, int length, Paint paint);

	public abstract void setFillColor(ZLColor color);

	public abstract void fillRectangle(int x0, int y0, int x1, int y1);

	public abstract void drawLine(int x0, int y0, int x1, int y1);

	public abstract void drawLine(int x0, int y0, int x1, int y1, int color);

	public abstract void drawLine(List<Point> points, int width, int color);

	public abstract void drawSelectionEndsRect(Rect rect, boolean chosen);

	/**
	 * The capitalised DrawImage overloads take an Android Bitmap at a point or into a Rect;
	 * drawImage below takes ZLImageData.
	 */
	public abstract void DrawImage(int x, int y, Bitmap bitmap);

	public abstract void DrawImage(Rect rect, Bitmap bitmap);

	public abstract void drawImage(int x, int y, ZLImageData image);

	public abstract int imageWidth(ZLImageData image);

	public abstract int imageHeight(ZLImageData image);
}
