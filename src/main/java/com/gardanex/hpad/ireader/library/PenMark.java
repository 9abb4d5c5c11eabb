/*
 * Holds one text pen mark: a book ID, a page ID, an ordered list of points, a text style string
 * and a timestamp. Its bounding box lets the cache find marks that cross a region. Equality on
 * book, page and points, ignoring style and time, lets the cache find matching marks and remove
 * them.
 */
package com.gardanex.hpad.ireader.library;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class PenMark
{
  /**
   * Filled by copying the caller's list, so later changes to that list don't reach the mark. The
   * Point objects are shared.
   */
  public final List<Point> mPenStylus = new ArrayList<Point>(100);
  
  private Date             mDate      = null;
  private int              mBookID    = -1;
  private String           textStyle;
  private int              nPageId;
  
  public PenMark(int nBookID, final List<Point> penStylus, final String textsTytle,
      int nPageId, final Date date)
  {
      this.mBookID = nBookID;
      this.mPenStylus.addAll(penStylus);
      this.textStyle = textsTytle;
      this.mDate = date;
      this.nPageId = nPageId;
  }
  
  /**
   * Stamps the mark with the current time.
   */
  public PenMark(int nBookID, final List<Point> penStylus, final String textsTytle,
      int nPageId)
  {
      this(nBookID, penStylus, textsTytle, nPageId, new java.util.Date());
  }
  
  public Date getTime()
  {
      return mDate;
  }
  
  public List<Point> getStylus()
  {
      return mPenStylus;
  }
  
  public String getTextStyle()
  {
      return textStyle;
  }
  
  public int getPageId() {
    int i = nPageId;
      return i;
  }
  
  /**
   * Finds the rectangle around the non-null points by starting at extreme values and shrinking to
   * the points. For (3,5) and (10,2) this gives left 3, top 2, right 10, bottom 5. An empty list
   * gives an all-zero Rect.
   */
  public Rect getBound()
  {
      int nIdx = 0;
      Rect rcBound = null;
      if (mPenStylus != null && mPenStylus.size() > 0) {
          rcBound = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
          while (nIdx < mPenStylus.size()) {
              Point point = mPenStylus.get(nIdx);
              if (point != null) {
                  rcBound.left = Math.min(rcBound.left, point.x);
                  rcBound.top = Math.min(rcBound.top, point.y);
                  rcBound.right = Math.max(rcBound.right, point.x);
                  rcBound.bottom = Math.max(rcBound.bottom, point.y);
              }
              nIdx++;
          }
      } else {
          rcBound = new Rect();
      }
      return rcBound;
  }
  
  public int getBookID()
  {
      return mBookID;
  }
  
  /**
   * Text style and date are not compared, so the same points on the same page and book match even
   * when the style or time differs.
   */
  @Override
  public boolean equals(java.lang.Object other)
  {
      if(other instanceof PenMark)
      {
          PenMark mark = (PenMark)other;
          if(getBookID() == mark.getBookID() && getPageId() == ((PenMark)other).getPageId() &&
                  getStylus().equals(mark.getStylus())) {
              return true;
          }
          else {
            return false;
          }
      }
      else {
        return false;
      }
  }
  public static class ByTimeComparator implements Comparator<PenMark>
  {
      /**
       * Newest first. Both marks need a non-null time.
       */
      public int compare(PenMark object0, PenMark object1)
      {
          return object1.getTime().compareTo(object0.getTime());
      }
  }

}
