/*
 * Keeps highlight marks in memory, ordered by compareTo, and syncs them with SQLiteBookData
 * through one shared instance. load or load(bookid) fills the list, add and delete edit it, and
 * flush writes the whole list back. flushNewMarksAndChangedMarksById instead diffs the stored
 * marks of the book set by load(bookid) against copies of the in-memory marks.
 */
package com.gardanex.hpad.zlibrary.text.model;

import android.util.Log;

import com.gardanex.hpad.ireader.ireader.BookDataCache;
import com.gardanex.hpad.reader.ui.SQLiteBookData;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ZLTextHighlightingMarkCache extends BookDataCache {
	private static ZLTextHighlightingMarkCache mInstance = null;

	protected final List<ZLTextHighlightMark> mMarks = new LinkedList<ZLTextHighlightMark>();

	private long mbookid = 0;
	
	private List<ZLTextHighlightMark> changeMarks = new LinkedList<ZLTextHighlightMark>();
	
	private List<ZLTextHighlightMark> toAddMarks = new LinkedList<ZLTextHighlightMark>();

	/**
	 * Registers itself as the shared instance, so getInstance returns whichever object was built
	 * last, subclasses included.
	 */
	protected ZLTextHighlightingMarkCache() {
		mInstance = this;
	}

	public static ZLTextHighlightingMarkCache getInstance() {
		if (mInstance == null)
			new ZLTextHighlightingMarkCache();
		return mInstance;
	}

	@Override
	public synchronized boolean load() {
		mMarks.clear();
		return SQLiteBookData.getInstance().loadHighlightMarks(mMarks);
	}

	@Override
	public synchronized void save() {
		flush();
	}

	@Override
	public synchronized void flush() {
		SQLiteBookData.getInstance().saveHighlightMarks(mMarks);
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers alter the cache directly.
	 */
	public synchronized List<ZLTextHighlightMark> getMarks() {
		return mMarks;
	}

	public synchronized List<ZLTextHighlightMark> getMarks(int bookID) {
		List<ZLTextHighlightMark> book_marks = new LinkedList<ZLTextHighlightMark>();
		Iterator<ZLTextHighlightMark> itMarkIterator = mMarks.iterator();
		while(itMarkIterator.hasNext()){
			ZLTextHighlightMark mark = itMarkIterator.next();
			if(mark != null && mark.getBookID() == bookID){
				book_marks.add(mark);
		    }
		}
		return book_marks;
	}

	/**
	 * Scans from the end and inserts after the last mark that compares less or equal, so equal
	 * marks stay in insertion order. Example: with [a, c] and a <= m < c, m goes to index 1; if no
	 * mark compares low enough, m goes first.
	 */
	public synchronized void add(ZLTextHighlightMark mark) {
		if (mMarks.size() > 0) {
			int nIdx;
			for (nIdx = mMarks.size() - 1; nIdx >= 0; nIdx--) {
				ZLTextHighlightMark tmp = mMarks.get(nIdx);
				if (tmp != null && tmp.compareTo(mark) <= 0) {
					mMarks.add(nIdx + 1, mark);
					break;
				}

			}
			if (nIdx < 0)
				mMarks.add(0, mark);
		} else {
			mMarks.add(mark);
		}
	}
	
	public synchronized void delete(ZLTextHighlightMark mark) {
		mMarks.remove(mark);
	}

	@Override
	public synchronized void clear() {
		mMarks.clear();
		mbookid = 0;
		changeMarks.clear();
	}

	/**
	 * Null entries are dropped too, whatever book is asked for.
	 */
	public synchronized void clear(int bookID) {
		Iterator<ZLTextHighlightMark> itMarkIterator = mMarks.iterator();
		while(itMarkIterator.hasNext()){
			ZLTextHighlightMark mark = itMarkIterator.next();
			if(mark != null){
				if(mark.getBookID() == bookID){
					itMarkIterator.remove();
				}
			}
			else{
				itMarkIterator.remove();
			}
		}
	}

	public synchronized boolean isEmpty() {
		return mMarks.isEmpty();
	}

	/**
	 * Records bookid for later diffing and always returns true, while load() returns the database
	 * result.
	 */
	public synchronized boolean load(long bookid) {
		mMarks.clear();
		mbookid = bookid;
		changeMarks.clear();
		SQLiteBookData.getInstance().loadHighlightMarksById(mMarks, mbookid);
		return true;
	}

	public synchronized void flushNewMarksAndChangedMarksById() {
		//先读出数据库马克，赋值给changeMarks
		loadChanMarks();
		//生成新的对象到toAddMarks
		genenerateToAddmarks();
		//调用比较和算法函数
		getChangedMarksAndNewMarks();
		//将changeMarks和toAddMarks同时回送到数据库
		SQLiteBookData.getInstance().saveHightlightMarks(changeMarks, toAddMarks);
	}

	//从两表中去掉重复相同的元素，剩下的为改变了的和新增加的元素
	public synchronized boolean getChangedMarksAndNewMarks() {
		// Both lists are created once and never reassigned, so this test always passes and true is
		// returned.
		boolean isGetted = false;
		if ((toAddMarks != null) & (changeMarks != null)) {
			List<ZLTextHighlightMark> tmpList = new LinkedList<ZLTextHighlightMark>();
            if(!changeMarks.isEmpty()){
			// Marks found in both lists by equals are removed from both. Example: stored [A, B]
			// and memory [A, C] leave B in changeMarks and C in toAddMarks.
			if(!changeMarks.isEmpty() && !toAddMarks.isEmpty()){
			int k;
			for (k = 0; k < toAddMarks.size(); k++) {
				ZLTextHighlightMark newmark = toAddMarks.get(k);
				if (changeMarks.contains(newmark)) {
					tmpList.add(newmark);
				}
			}
			//将相同部分从两表中删除
			changeMarks.removeAll(tmpList);
			toAddMarks.removeAll(tmpList);
		}
    }
			isGetted = true;
		}
		show();
		return isGetted;
	}
   
	/**
	 * Logs, at error level, the text of the first in-memory mark and of the first remaining stored
	 * mark, but only when both lists are non-empty.
	 */
	public void show(){
		if(!mMarks.isEmpty() && !changeMarks.isEmpty()){
			String old = mMarks.get(0).getText();
			String cloned = changeMarks.get(0).getText();
			Log.e("old","old============="+old);
	     	Log.e("cloned","cloned============="+cloned);
		}
	}
	
	public synchronized void loadChanMarks() {
		changeMarks.clear();
		SQLiteBookData.getInstance().loadHighlightMarksById(changeMarks, mbookid);
	}

	public synchronized void genenerateToAddmarks() {
		toAddMarks.clear();
		if (!mMarks.isEmpty()) {
			Iterator<ZLTextHighlightMark> mMarksIterator = mMarks.iterator();
			while (mMarksIterator.hasNext()) {
				ZLTextHighlightMark mark = mMarksIterator.next();
				// Each copy is rebuilt from the mark's book ID, range, text and type, so a null
				// text becomes an empty string.
				toAddMarks.add(new ZLTextHighlightMark(mark.getBookID(),
						mark.mStartPos, mark.mEndPos, mark.getText(), mark
								.getType()));
			}
		}
	}
}
