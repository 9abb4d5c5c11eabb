/*
 * Caches text pen marks in memory as a lazily created shared instance, backed by the text-mark
 * calls of SQLiteBookData. load(bookid) fills the list and remembers the book.
 * flushNewMarksAndChangedMarksById rereads that book's stored marks, copies the marks in memory,
 * and drops every mark found in both. It saves only the stored marks that are gone and the new
 * ones. Unlike the PDF variant, add and delete ignore null arguments, and clear also empties
 * toAddMarks. Every public method locks the instance.
 */
package com.gardanex.hpad.ireader.library;

import android.graphics.Rect;

import com.gardanex.hpad.ireader.ireader.BookDataCache;
import com.gardanex.hpad.reader.ui.SQLiteBookData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PenMarkCache extends BookDataCache {
  private static PenMarkCache mInstance = null;
  /**
   * The live list. getMarks() returns it as is, so callers share and may change it.
   */
  protected final List<PenMark> mMarks = new LinkedList<PenMark>();

  private long          mbookid = 0L;
  /**
   * After a flush, holds stored marks with no equal mark in memory.
   */
  protected List<PenMark> changeMarks = new LinkedList<PenMark>();
  /**
   * After a flush, holds copies of the marks in memory that have no equal stored mark.
   */
  protected List<PenMark> toAddMarks = new LinkedList<PenMark>();
  
  /**
   * Setting mInstance here makes whichever instance was built last, a subclass included, the
   * shared one.
   */
  protected PenMarkCache() {
      mInstance = this;
  }
  
  public static PenMarkCache getInstance() {
      if (null == mInstance) {
          new PenMarkCache();
      }
      
      return mInstance;
  }

  public synchronized  List<PenMark> getMarks() {
      return (mMarks);
  }
  
  /**
   * Gives a fresh list of the book's non-null marks, separate from the cache.
   */
  public synchronized  List<PenMark> getMarks(final int bookID) {
      List<PenMark> marks = new LinkedList<PenMark>();
      for (Iterator<PenMark> itMarkIterator = mMarks.iterator(); itMarkIterator
              .hasNext();) {
          PenMark mark = itMarkIterator.next();
          if (null != mark && mark.getBookID() == bookID) {
              marks.add(mark);
          }
      }
      return marks;
  }
  
  @Override
  public synchronized boolean load() {
      mMarks.clear();
      return SQLiteBookData.getInstance().loadTextPenMarks(mMarks);
  }
  
  @Override
  public synchronized void save() {
      this.flush();
  }
  
  @Override
  public synchronized void flush() {
      SQLiteBookData.getInstance().saveTextPenMarks(mMarks);
  }
  
  public synchronized void add(PenMark mark) {
      if (mark != null) {
          mMarks.add(mark);
	}
  }
  
  public synchronized void add(final List<PenMark> marks) {
      if (marks != null) {
          mMarks.addAll(marks);
      }
  }
  
  /**
   * Removes only the first equal mark, matched on book, page and points.
   */
  public synchronized void delete(final PenMark mark) {
      if (mark != null) {
          mMarks.remove(mark);
      }
  }
  
  public synchronized void delete(final List<PenMark> marks) {
      if (marks != null && marks.size() > 0) {
          mMarks.removeAll(marks);
      }
  }
  
  public synchronized void deleteAllMarks() {
      if (!mMarks.isEmpty()) {
          mMarks.clear();
      }
  }

  /**
   * Resets the current book to 0 as well, which later flushes use.
   */
  @Override
  public synchronized void clear() {
      mMarks.clear();
      mbookid  = 0;
      changeMarks.clear();
      toAddMarks.clear();
  }

  /**
   * Drops the book's marks together with any null entries, removing through the iterator so the
   * loop stays valid.
   */
  public synchronized void clear(int bookID) {
      for(Iterator<PenMark> itMarkIterator = mMarks.iterator();itMarkIterator.hasNext();) {
          PenMark mark = itMarkIterator.next();
          if (null != mark) {
            if(mark.getBookID() == bookID) {
                itMarkIterator.remove();
            }
          }
          else {
              itMarkIterator.remove();
          }
      }
  }
  
  /**
   * Rect.intersects needs a real overlap, so a mark that only touches rcBound at an edge is left
   * out.
   */
  public synchronized List<PenMark>getIntersectPenMarks(Rect rcBound) {
      List<PenMark> list = new ArrayList<PenMark>();
      List<PenMark> penMarklist = mMarks;
      if (!penMarklist.isEmpty()) {
          for (Iterator<PenMark> it = penMarklist.iterator(); it.hasNext();) {
              PenMark mark = it.next();
              Rect rc = mark.getBound();
              if (Rect.intersects(rcBound, rc)) {
                  list.add(mark);
              }
          }
          return list;
      }
      return list;
  }
  
  public synchronized boolean load(final long bookid) {
      mMarks.clear();
      mbookid = bookid;
      changeMarks.clear();
      toAddMarks.clear();
    return SQLiteBookData.getInstance().loadTextPenMarksByID(mMarks,mbookid);
  }
  
  /**
   * Reads stored marks for the book set by load(bookid), or 0 after clear().
   */
  public synchronized void loadChanMarks() {
    changeMarks.clear();
    SQLiteBookData.getInstance().loadTextPenMarksByID(changeMarks, mbookid);
  }
  
  /**
   * The steps must run in this order so that both lists are full before common marks are dropped.
   * For example, stored {A,B} and memory {B,C} send changeMarks {A} and toAddMarks {C}. notify()
   * runs while the lock is held and wakes one thread waiting on this cache.
   */
  public synchronized void flushNewMarksAndChangedMarksById()
  {
      loadChanMarks();
      genenerateToAddmarks();
      getChangedMarksAndNewMarks();
      SQLiteBookData.getInstance().saveTextPenMaksTest(changeMarks, toAddMarks);
      notify();
  }
  
  /**
   * The copies have their own point lists but share the Point, style and Date objects. Later
   * removals touch only toAddMarks, not mMarks.
   */
  public synchronized void genenerateToAddmarks()
  {
      toAddMarks.clear();
      if(!mMarks.isEmpty()) {
          for(Iterator<PenMark> mMarksIterator = mMarks.iterator();mMarksIterator.hasNext();) {
              PenMark m = mMarksIterator.next();
              toAddMarks.add(new PenMark(m.getBookID(),m.getStylus(),m.getTextStyle(),
                      m.getPageId(),m.getTime()));
          }
      }
      else {
          return;
      }
  }
  
  // Drops marks present both in the stored list and in the current list from each of them
  public synchronized boolean getChangedMarksAndNewMarks() {
      boolean isGetted = false;
      List<PenMark> tmpList = new LinkedList<PenMark>();
      if ((null == toAddMarks | null == changeMarks) != true) {
          if (!changeMarks.isEmpty()) {
              if ((!changeMarks.isEmpty()) && (!toAddMarks.isEmpty())) {
                  for(Iterator<PenMark> mMarIterator = toAddMarks.iterator();
                          mMarIterator.hasNext();) {
                      PenMark mark = mMarIterator.next();
                      if (changeMarks.contains(mark)) {
                          tmpList.add(mark);
                      }
                  }
                  changeMarks.removeAll(tmpList);
                  toAddMarks.removeAll(tmpList);
              }
              else if (toAddMarks.isEmpty()) {
                  tmpList = null;
              }
          }
          isGetted = true;
      }
      
      return isGetted;
  }
}
