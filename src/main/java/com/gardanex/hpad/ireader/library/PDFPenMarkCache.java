/*
 * Keeps an in-memory list of pen marks as a lazily created shared instance and loads it from, and
 * saves it to, SQLiteBookData. load(bookid) records the current book.
 * flushNewMarksAndChangedMarksById then rereads that book's stored marks and works out which
 * stored marks are gone from memory and which marks in memory are not yet stored. It passes only
 * those two lists to the database. Every public method locks the instance, so these steps don't
 * interleave with add or delete.
 */
package com.gardanex.hpad.ireader.library;

import android.graphics.Rect;

import com.gardanex.hpad.ireader.ireader.BookDataCache;
import com.gardanex.hpad.reader.ui.SQLiteBookData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PDFPenMarkCache extends BookDataCache {
	private static PDFPenMarkCache mInstance = null;
	/**
	 * The working list of marks. getMarks() hands it out directly, so callers see and change the
	 * same list.
	 */
	protected final List<PDFPenMark> mMarks = new LinkedList<PDFPenMark>();

	private long  		mbookid = 0;
	/**
	 * After a flush, holds the stored marks with no equal mark in memory.
	 */
	protected List<PDFPenMark> changeMarks = new LinkedList<PDFPenMark>();
	/**
	 * After a flush, holds copies of the marks in memory with no equal stored mark.
	 */
	private List<PDFPenMark> toAddMarks = new LinkedList<PDFPenMark>();

	/**
	 * Assigning mInstance here makes any instance built, including one of a subclass, the one that
	 * getInstance returns.
	 */
	protected PDFPenMarkCache() {
		mInstance = this;
	}
	
	public static PDFPenMarkCache getInstance() {
		if (null == mInstance) {
			new PDFPenMarkCache();
		}

		return mInstance;
	}

	public synchronized List<PDFPenMark> getMarks() {
		return (mMarks);
	}

	/**
	 * Returns a new list with only the non-null marks of the given book, so changing it leaves the
	 * cache alone.
	 */
	public synchronized List<PDFPenMark> getMarks(final int bookID) {
		List<PDFPenMark> marks = new LinkedList<PDFPenMark>();
		for (Iterator<PDFPenMark> itMarkIterator = mMarks.iterator(); itMarkIterator
				.hasNext();) {
			PDFPenMark mark = itMarkIterator.next();
			if (null != mark && mark.getBookID() == bookID) {
				marks.add(mark);
			}
		}
		return marks;
	}

	@Override
	public synchronized boolean load() {
		mMarks.clear();
		return SQLiteBookData.getInstance().loadPenMarks(mMarks);
	}
	
	@Override
	public synchronized void save() {
		this.flush();
	}
	
	@Override
	public synchronized void flush() {
		SQLiteBookData.getInstance().savePenMarks(mMarks);
	}
	
	public synchronized void add(PDFPenMark pdfMark) {
		mMarks.add(pdfMark);
	}
	
	public synchronized void add(final List<PDFPenMark> pdfMarks) {
		mMarks.addAll(pdfMarks);
	}

	/**
	 * Removes only the first mark equal to the argument, by book, page and points.
	 */
	public synchronized void delete(final PDFPenMark pdfMark) {
		mMarks.remove(pdfMark);
	}

	public synchronized void delete(final List<PDFPenMark> pdfMarks) {
		mMarks.removeAll(pdfMarks);
	}
	
	public synchronized void deleteAllMarks() {
	  if (!mMarks.isEmpty()) {
	    mMarks.clear();
	  }
	}

	/**
	 * Also resets the current book to 0, so a later flush reads stored marks for book 0.
	 */
	public synchronized void clear() {
		mMarks.clear();
		mbookid = 0;
		changeMarks.clear();
	}
	
	  /**
	   * Removes the book's marks and any null entries, through the iterator so the walk over the
	   * list stays valid.
	   */
	  public synchronized void clear(int bookID) {
	    for(Iterator<PDFPenMark> itMarkIterator = mMarks.iterator();itMarkIterator.hasNext();) {
	      PDFPenMark mark = itMarkIterator.next();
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
	 * Android's Rect.intersects needs real overlap, so a mark whose box only touches rcBound along
	 * an edge is not returned.
	 */
	public synchronized List<PDFPenMark>getIntersectPenMarks(Rect rcBound) {
		List<PDFPenMark> list = new ArrayList<PDFPenMark>();
		List<PDFPenMark> penMarklist = mMarks;
		if (!penMarklist.isEmpty()) {
			for (Iterator<PDFPenMark> it = penMarklist.iterator(); it.hasNext();) {
				PDFPenMark mark = it.next();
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
      return SQLiteBookData.getInstance().loadPenMarksById(mMarks, mbookid);
    }

	/**
	 * The order matters: both lists must be filled before the shared marks are dropped. For
	 * example, stored {A,B} and memory {B,C} leave changeMarks {A} and toAddMarks {C}.
	 */
	public synchronized void flushNewMarksAndChangedMarksById()
	{
		loadChanMarks();
		genenerateToAddmarks();
		getChangedMarksAndNewMarks();
		SQLiteBookData.getInstance().savePenMarks(changeMarks, toAddMarks);
	}
	
	// Drops marks present both in the stored list and in the current list from each of them
	public synchronized boolean getChangedMarksAndNewMarks() {
	  boolean isGetted = false;
      List<PDFPenMark> tmpList = new LinkedList<PDFPenMark>();
      if ((null == toAddMarks | null == changeMarks) != true) {
		  if (!changeMarks.isEmpty()) {
				
				if ((!changeMarks.isEmpty()) && (!toAddMarks.isEmpty())) {
					for(Iterator<PDFPenMark> mMarIterator = toAddMarks.iterator();
							mMarIterator.hasNext();) {
						PDFPenMark mark = mMarIterator.next();
						if (changeMarks.contains(mark)) {
							tmpList.add(mark);
						}
					}
					toAddMarks.removeAll(tmpList);
					changeMarks.removeAll(tmpList);
				}
				else if (toAddMarks.isEmpty()) {
					tmpList = null;
				}
			}
		  
		  isGetted = true;
      }
	  
	  
	  return isGetted;
	}
	
	/**
	 * Each copy gets its own point list but shares the Point and Date objects. The later removals
	 * work on toAddMarks only and leave mMarks untouched.
	 */
	public synchronized void genenerateToAddmarks()
	{
	  toAddMarks.clear();
	  if(!mMarks.isEmpty()) {
	    for(Iterator<PDFPenMark> mMarksIterator = mMarks.iterator();
	    		mMarksIterator.hasNext();) {
	    	PDFPenMark m = mMarksIterator.next();
	      toAddMarks.add(new PDFPenMark(m.getBookID(),m.getStylus(),
	          m.getPageId(),m.getTime()));
	    }
	  }
	  else {
	    return;
	  }
	}
	
	/**
	 * Uses the book set by load(bookid), or 0 after clear().
	 */
	public synchronized void loadChanMarks() {
	  changeMarks.clear();
	  SQLiteBookData.getInstance().loadPenMarksById(changeMarks, mbookid);
	}

}
