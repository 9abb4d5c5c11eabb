package com.gardanex;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.List;

/**
 * Point calculate method
 */
public final class PointUtil {
	PointUtil() {
		
	}
	
	/**
	 * Return bound rectangle for point list
	 * @param mStylus
	 * @return Rectangle has 0 size for error condition
	 */
	public static Rect getBoundRect(List<Point> mStylus) {
		// Any failure yields an empty (0,0,0,0) rectangle.
		Rect rcBoundRect = new Rect(0, 0, 0, 0);
		if (!PointUtil.getBoundRect(mStylus, rcBoundRect)) {
			rcBoundRect.set(0, 0, 0, 0);
		}
		return rcBoundRect;
	}
	
	/**
	 * Write bound rectangle for point list
	 * @param mStylus
	 * @param rcBound
	 * @return If point list is null or empty or rectangle is null, return false
	 */
	public static boolean getBoundRect(List<Point> mStylus, Rect rcBound) {
		boolean isSuccess = false;
		if (mStylus != null && mStylus.size() > 0 && rcBound != null) {
			// Sentinels let the first non-null point set every edge. If all points are null, they
			// remain and true is still returned.
			rcBound.set(Integer.MAX_VALUE, Integer.MAX_VALUE,
						Integer.MIN_VALUE, Integer.MIN_VALUE);
			for (int nIdx = 0; nIdx < mStylus.size(); nIdx++) {
				Point point = mStylus.get(nIdx);
				if (point != null) {
					// The edges are the extreme coordinates themselves. For example, (3,4) and
					// (7,1) give (3,1,7,4), and a single point gives zero size.
					rcBound.left = Math.min(rcBound.left, point.x);
					rcBound.top = Math.min(rcBound.top, point.y);
					rcBound.right = Math.max(rcBound.right, point.x);
					rcBound.bottom = Math.max(rcBound.bottom, point.y);
				}
	    	}
			isSuccess = true;
		}
		return isSuccess;
	}
	
	/**
	 * Offset point list, help tile-detect-engine switch coordinate between ic and view
	 * @param mStylus
	 * @param org
	 */
	public static void offset(List<Point> mStylus, Point org) {
		// A null origin leaves the points untouched.
		if (org != null) {
			offset(mStylus, org.x, org.y);
		}
	}
	
	/**
	 * Offset point list, help tile-detect-engine switch coordinate between ic and view
	 * @param mStylus
	 * @param dx
	 * @param dy
	 */
	public static void offset(List<Point> mStylus, int dx, int dy) {
		if (mStylus != null) {
			// Points are changed in place.
			for (Point tmpPoint : mStylus) {
				tmpPoint.x += dx;
				tmpPoint.y += dy;
			}
		}
	}
}
