package com.gardanex;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.List;

/**
 * Matrix calculate method
 */
public final class MatrixUtil {
	/**
	 * Package-private; all members are static.
	 */
	MatrixUtil() {
		
	}
	
	/**
	 * Point mapping
	 * @param m
	 * @param pt
	 * @return If param or output is null, return false
	 */
	public static boolean map(Matrix m, Point pt) {
		boolean isSuccess = false;
		if (pt != null && m != null) {
			float[] pts = { pt.x, pt.y };
			m.mapPoints(pts);
			// Casting truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
			pt.x = (int)pts[0];
	    	pt.y = (int)pts[1];
	    	isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Point mapping
	 * @param m
	 * @param pt
	 * @return If param or output is null, return false
	 */
	public static boolean map(Matrix m, PointF pt) {
		boolean isSuccess = false;
		if (pt != null && m != null) {
			float[] pts = { pt.x, pt.y };
			m.mapPoints(pts);
			pt.x = pts[0];
	    	pt.y = pts[1];
	    	isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Point list mapping
	 * @param m
	 * @param ptList
	 * @return If param or output is null, return false
	 */
	public static boolean map(Matrix m, List<Point> ptList) {
		boolean isSuccess = false;
		if (ptList != null && m != null) {
			// One buffer is reused for every point. Null elements are skipped, and an empty list
			// still returns true.
			float[] pts = { 0, 0 };
			for (Iterator<Point> itPointIterator = ptList.iterator(); itPointIterator.hasNext();) {
				Point pt = itPointIterator.next();
				if (pt != null) {
					pts[0] = pt.x;
					pts[1] = pt.y;
					m.mapPoints(pts);
					pt.x = (int)pts[0];
			    	pt.y = (int)pts[1];
				}
			}
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * UnPoint mapping
	 * @param m
	 * @param pt
	 * @return If param or output is null, return false
	 */
	public static boolean unMap(Matrix m, Point pt) {
		boolean isSuccess = false;
		if (pt != null && m != null) {
			float[] pts = { pt.x, pt.y };
			Matrix invertMatrix = new Matrix();
			m.invert(invertMatrix);
			invertMatrix.mapPoints(pts);
			pt.x = (int)pts[0];
			pt.y = (int)pts[1];
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * UnPoint mapping
	 * @param m
	 * @param pt
	 * @return If param or output is null, return false
	 */
	public static boolean unMap(Matrix m, PointF pt) {
		boolean isSuccess = false;
		if (pt != null && m != null) {
			float[] pts = { pt.x, pt.y };
			Matrix invertMatrix = new Matrix();
			m.invert(invertMatrix);
			invertMatrix.mapPoints(pts);
			pt.x = pts[0];
			pt.y = pts[1];
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Point list unmapping
	 * @param m
	 * @param ptList
	 * @return If param or output is null, return false
	 */
	public static boolean unMap(Matrix m, List<Point> ptList) {
		boolean isSuccess = false;
		if (ptList != null && m != null) {
			float[] pts = { 0, 0 };
			Matrix invertMatrix = new Matrix();
			m.invert(invertMatrix);
			invertMatrix.mapPoints(pts);
			for (Iterator<Point> itPointIterator = ptList.iterator(); itPointIterator.hasNext();) {
				Point pt = itPointIterator.next();
				if (pt != null) {
					pts[0] = pt.x;
					pts[1] = pt.y;
					invertMatrix.mapPoints(pts);
					pt.x = (int)pts[0];
			    	pt.y = (int)pts[1];
				}
			}
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Rectangle mapping
	 * @param m
	 * @param rect
	 * @return If param or output is null, return false
	 */
	public static boolean map(Matrix m, Rect rect) {
		boolean isSuccess = false;
		if (rect != null && m != null) {
			// Only two corners are mapped. Under rotation or mirroring, the result need not be the
			// mapped bounds, and left can exceed right.
			float[] src = { rect.left, rect.top, rect.right, rect.bottom };
			m.mapPoints(src);
			rect.set((int)src[0], (int)src[1], (int)src[2], (int)src[3]);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Rectangle mapping
	 * @param m
	 * @param rect
	 * @return If param or output is null, return false
	 */
	public static boolean map(Matrix m, RectF rect) {
		boolean isSuccess = false;
		if (rect != null && m != null) {
			float[] src = { rect.left, rect.top, rect.right, rect.bottom };
			m.mapPoints(src);
			rect.set(src[0], src[1], src[2], src[3]);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Rectangle unmapping
	 * @param m
	 * @param rect
	 * @return If param or output is null, return false
	 */
	public static boolean unMap(Matrix m, Rect rect) {
		boolean isSuccess = false;
		if (rect != null && m != null) {
			// The same two-corner mapping as map(), done through the inverse of m.
			float[] src = { rect.left, rect.top, rect.right, rect.bottom };
			Matrix invertMatrix = new Matrix();
			m.invert(invertMatrix);
			invertMatrix.mapPoints(src);
			rect.set((int)src[0], (int)src[1], (int)src[2], (int)src[3]);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Rectangle unmapping
	 * @param m
	 * @param rect
	 * @return If param or output is null, return false
	 */
	public static boolean unMap(Matrix m, RectF rect) {
		boolean isSuccess = false;
		if (rect != null && m != null) {
			float[] src = { rect.left, rect.top, rect.right, rect.bottom };
			Matrix invertMatrix = new Matrix();
			m.invert(invertMatrix);
			invertMatrix.mapPoints(src);
			rect.set(src[0], src[1], src[2], src[3]);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Calculate zoom ratio via m matrix
	 * @param m
	 * @param rcSrc
	 * @param rcDst
	 * @return If param or output is null, return false
	 */
	public static boolean ScaleTo(Matrix m, Rect rcSrc, Rect rcDst) {
		boolean isSuccess = false;
		if (null == m || rcSrc == null || rcDst == null) {
			return isSuccess;
		}
		try {
			int width = rcDst.width();
			int height = rcDst.height();
			// Integer division, so the centre of an odd-sized rectangle rounds toward zero.
			Point tempPoint = new Point((rcSrc.left + rcSrc.right) / 2,
										(rcSrc.top + rcSrc.bottom) / 2);
			
			// Uniform factor that fits rcSrc inside rcDst. For example, 200x100 into 100x100 gives
			// min(0.5, 1.0) = 0.5.
			float minRate = Math.min((float) width / rcSrc.width(),
									 (float) height / rcSrc.height());
			// Continuing the example, m is scaled by 0.5 about the source centre.
			if (minRate != 1.0f) {
				m.postScale(minRate, minRate, tempPoint.x, tempPoint.y);
			}
			
		} catch (Exception e) {}
		// True for any non-null arguments, whether or not m was changed.
		isSuccess = true;
		return isSuccess;
	}
	
	/**
	 * Move src point to dst point
	 * @param m
	 * @param ptSrc
	 * @param ptDst
	 * @return If param or output is null, return false
	 */
	public static boolean TranslateTo(Matrix m, Point ptSrc, Point ptDst) {
		boolean isSuccess = false;
		if (m != null && ptSrc != null && ptDst != null) {
			// Post-concatenated, so the shift applies after the transforms already in m.
			if (!ptSrc.equals(ptDst)) {
				m.postTranslate(ptDst.x - ptSrc.x, ptDst.y - ptSrc.y);
			}
			isSuccess = true;
		}
		return isSuccess;
	}
}
