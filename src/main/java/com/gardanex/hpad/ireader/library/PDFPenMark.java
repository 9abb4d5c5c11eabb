/*
 * Holds one pen stroke on a page of a book: the book ID, the page ID, the stroke's points in
 * order, and a timestamp. The cache uses the bounding box of the points for hit-testing. It uses
 * equality on book, page and points to find matching strokes and remove them.
 */
package com.gardanex.hpad.ireader.library;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class PDFPenMark
{
    /**
     * Filled by copying the caller's list, so later changes to that list don't reach the mark. The
     * Point objects themselves are shared.
     */
    public final List<Point> mPenStylus = new ArrayList<Point>(100);
    
    private Date             mDate      = null;
    private int              mBookID    = -1;
    public int               mPageId;
    
    public PDFPenMark(int nBookID, final List<Point> penStylus,
            int nPageId, final Date date)
    {
        this.mBookID = nBookID;
        this.mPenStylus.addAll(penStylus);
        this.mPageId = nPageId;
        this.mDate = date;
    }
    
    public PDFPenMark(int nBookID, final List<Point> penStylus,
            int nPageId)
    {
        this(nBookID, penStylus, nPageId, new Date());
    }

    public Date getTime()
    {
        return mDate;
    }

    public List<Point> getStylus()
    {
        return mPenStylus;
    }

    public int getPageId() {
        return mPageId;
    }

    /**
     * Finds the smallest rectangle around the non-null points. The sides start at extreme values
     * so the first point sets all four. For (3,5) and (10,2) this gives left 3, top 2, right 10,
     * bottom 5. An empty list gives an all-zero Rect.
     */
    public Rect getBound()
    {
        Rect rcBound = null;
        if (mPenStylus != null && mPenStylus.size() > 0) {
            rcBound = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            for (int nIdx = 0; nIdx < mPenStylus.size(); nIdx++) {
                Point point = mPenStylus.get(nIdx);
                if (point != null) {
                    rcBound.left = Math.min(rcBound.left, point.x);
                    rcBound.top = Math.min(rcBound.top, point.y);
                    rcBound.right = Math.max(rcBound.right, point.x);
                    rcBound.bottom = Math.max(rcBound.bottom, point.y);
                }
            }
        } else {
            rcBound = new Rect();
        }
        return rcBound;
    }

    public void add(List<Point> penStylus)
    {
        mPenStylus.addAll(penStylus);
    }

    public int getBookID()
    {
        return mBookID;
    }

    /**
     * The date is not compared, so marks with the same book, page and points in the same order are
     * equal even when their times differ. List.equals compares the points pairwise by x and y.
     */
    @Override
    public boolean equals(Object other)
    {
        boolean result = false;
        if (other instanceof PDFPenMark)
        {
            PDFPenMark mark = (PDFPenMark)other;
            result = this.getBookID() == mark.getBookID() && this.getPageId() == ((PDFPenMark)other).getPageId() && this.getStylus().equals(mark.getStylus());
        }
        return result;
    }

    public static class ByTimeComparator implements Comparator<PDFPenMark>
    {
        /**
         * Reverses the natural Date order so the newest mark sorts first. Both marks need a
         * non-null time.
         */
        public int compare(PDFPenMark object0, PDFPenMark object1)
        {
            return object1.getTime().compareTo(object0.getTime());
        }
    }

}
