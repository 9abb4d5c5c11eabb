/*
 * Collects rectangles in insertion order and derives two shapes from them: padded polygon
 * outlines, and the bounding rectangles of connected runs. add() appends a rectangle and clears
 * both derived lists. normalize() rewrites the stored list in place. compressOutline() rebuilds
 * the outlines on every call, while compressRect() keeps its result until the next add(). Runs are
 * found only between neighbours in list order, so the order of adds decides what counts as
 * connected.
 */
package com.gardanex;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Horizontal convex hull, basic structure for cost rectangle compute algorithm 
 */
public final class HorizontalConvexHull {
	// Rectangles of char
	protected final LinkedList<Rect> mRects;
	// Outline of rectangles
	protected final LinkedList<LinkedList<Point>> mOutlines;
	// Connected area of rectangles
	protected final LinkedList<Rect> mCompressedRect;
	
	public HorizontalConvexHull() {
		mRects = new LinkedList<Rect>();
		mOutlines = new LinkedList<LinkedList<Point>>();
		mCompressedRect = new LinkedList<Rect>();
	}
	
	/**
	 * Append a char rectangle to convex hull
	 * @param rcElement char rectangle
	 * @return If rectangle is null or output is null, return false
	 */
	public boolean add(Rect rcElement) {
		boolean isSuccess = false;
		if (rcElement != null) {
			// Both cached lists are derived from mRects, so each add empties them and forces a
			// rebuild.
			if (!mCompressedRect.isEmpty()) mCompressedRect.clear();
			if (!mOutlines.isEmpty()) mOutlines.clear();
			if (mRects.isEmpty()) {
				mRects.add(new Rect(rcElement));
			} else {
				mRects.add(rcElement);
			}
		}
		return isSuccess;
	}
	
	/**
	 * Separate char rectangles to 1 pixel outlines 
	 */
	public void normalize() {
		ListIterator<Rect> iter = mRects.listIterator();
		Rect previous = null;
		while (iter.hasNext()) {
			Rect current = iter.next();
			if (previous != null) {
				// When the horizontal span is the same, previous grows down to current's bottom
				// and current is removed. Previous stays the comparison base, so a column such as
				// (0,0,10,5) and (0,5,10,9) collapses into (0,0,10,9).
				if (previous.left == current.left && previous.right == current.right) {
					previous.bottom = current.bottom;
					iter.remove();
					continue;
				} else if (previous.bottom != current.top
						&& current.left <= previous.right
						&& previous.left <= current.right) {
					// Stepping back makes add() insert between previous and current, and next()
					// then returns current again. For example, previous (0,0,10,5) and current
					// (4,8,20,12) get the bridge (4,5,10,8).
					iter.previous();
					iter.add(new Rect(Math.max(previous.left, current.left), previous.bottom, Math.min(previous.right, current.right), current.top));
					iter.next();
				}
			}
			previous = current;
		}
	}
	
	/**
	 * Compress to vertical convex hull outline
	 */
	public void compressOutline() {
		LinkedList<Rect> rectangles = new LinkedList<Rect>(mRects);
		mOutlines.clear();
		if (rectangles.isEmpty()) return;
		
		while (!rectangles.isEmpty()) {
			// Fetch a Connected area of rectangles
			LinkedList<Rect> connected = new LinkedList<Rect>();
			Rect previous = null;
			Iterator<Rect> iter = rectangles.iterator();
			while (iter.hasNext()) {
				Rect current = iter.next();
				// A run ends at the first rectangle whose x span is disjoint from its
				// predecessor's; touching edges still connect. Each pass removes at least one
				// rectangle, so the outer loop ends.
				if (previous != null && (previous.left > current.right || current.left > previous.right)) {
					break;
				}
				iter.remove();
				connected.add(current);
				previous = current;
			}
			// Create outline
			LinkedList<Point> outline = new LinkedList<Point>();
			ListIterator<Rect> iter1 = connected.listIterator();
			Rect r = iter1.next();
			// Walks down the right edges, 2 px out. An inward step is placed at r.top + 2 and an
			// outward step at r.top.
			int x = r.right + 2;
			outline.add(new Point(x, r.top));
			int xPrev;
			while (iter1.hasNext()) {
				xPrev = x;
				r = iter1.next();
				x = r.right + 2;
				if (x != xPrev) {
					int y;
					if (x < xPrev) {
						y = r.top + 2;
					} else {
						y = r.top;
					}
					outline.add(new Point(xPrev, y));
					outline.add(new Point(x, y));
				}
			}
			outline.add(new Point(x, r.bottom + 2));
			// After the forward walk, previous() returns the last rectangle again, and the walk
			// goes back up the left edges, 2 px out. For example, a lone (10,0,20,5) gives
			// (22,0),(22,7),(8,7),(8,0).
			Rect r1 = iter1.previous();
			x = r1.left - 2;
			outline.add(new Point(x, r1.bottom + 2));
			while (iter1.hasPrevious()) {
				xPrev = x;
				r1 = iter1.previous();
				x = r1.left - 2;
				if (x != xPrev) {
					int bottom;
					if (x > xPrev) {
						bottom = r1.bottom;
					} else {
						bottom = r1.bottom + 2;
					}
					outline.add(new Point(xPrev, bottom));
					outline.add(new Point(x, bottom));
				}
			}
			outline.add(new Point(x, r1.top));
			
			if (!outline.isEmpty()) mOutlines.add(outline);
		}
	}
	
	/**
	 * Compress to Connected rectangles
	 * @return Rectangle list if it is not empty
	 */
	public final List<Rect> compressRect() {
		if (mCompressedRect.isEmpty()) {
			LinkedList<Rect> rectangles = new LinkedList<Rect>(mRects);
			if (rectangles.isEmpty()) return mCompressedRect;
			
			while (!rectangles.isEmpty()) {
				// Fetch a Connected area of rectangles
				LinkedList<Rect> connected = new LinkedList<Rect>();
				Rect previous = null;
				Iterator<Rect> iter = rectangles.iterator();
				while (iter.hasNext()) {
					Rect current = iter.next();
					// Here runs connect vertically. For example, (0,0,10,5) and (2,5,8,9) touch
					// and union to (0,0,10,9), while a following (0,20,5,25) starts a new
					// rectangle.
					if (previous != null && (previous.top > current.bottom || current.top > previous.bottom)) {
						break;
					}
					iter.remove();
					connected.add(current);
					previous = current;
				}
				// Create the bound rectangle
				if (!connected.isEmpty()) {
					ListIterator<Rect> iter1 = connected.listIterator();
					Rect rcConnected = new Rect(iter1.next());
					while (iter1.hasNext()) {
						rcConnected.union(iter1.next());
					}
					mCompressedRect.add(rcConnected);
				}
			}
		}
		// The internal list itself is returned, so changes a caller makes to it remain in the
		// cache.
		return mCompressedRect;
	}
}
