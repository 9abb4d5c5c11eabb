/*
 * Keeps every book's marks in one in-memory list behind a lazily created shared instance, and
 * every instance method is synchronized on it. Lookups filter by book ID or scan for the nearest
 * mark in paragraph-and-offset order; load, flush and save do no work, so marks last only as long
 * as the instance.
 */
package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.ireader.ireader.BookDataCache;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 书签缓存
 */
public class ZLTextMarkCache extends BookDataCache{

	private static ZLTextMarkCache mInstance = null;

	protected final List<ZLTextMark> mMarks = new LinkedList<ZLTextMark>();

	protected ZLTextMarkCache()
	{
		mInstance = this;
	}

	public static ZLTextMarkCache getInstance()
	{
		if(mInstance==null)
		{
			new ZLTextMarkCache();
		}

		return mInstance;
	}
	
	/**
	 * Returns the live list itself, so changes through it change the cache.
	 */
	public synchronized List<ZLTextMark> getMarks() {
		return mMarks;
	}

	/**
	 * 获取指定bookid的书签列表
	 */
	public synchronized List<ZLTextMark> getMarks(int bookId) {
		List<ZLTextMark> marks = new LinkedList<ZLTextMark>();
		Iterator<ZLTextMark> itMarkIterator = mMarks.iterator();
		while (itMarkIterator.hasNext()) {
			ZLTextMark zlTextMark = itMarkIterator.next();
			if (zlTextMark != null
					&& zlTextMark.getBookID() == bookId) {
				marks.add(zlTextMark);
			}
		}
		return marks;
	}

	public synchronized void add(ZLTextMark mark) {
		mMarks.add(mark);
	}

	/**
	 * remove uses equals, which ZLTextMark does not override, so only that same object is removed.
	 */
	public synchronized void delete(ZLTextMark mark) {
		mMarks.remove(mark);
	}

	public synchronized boolean isEmpty() {
		return mMarks.isEmpty();
	}

	/**
	 * First and last follow insertion order, not paragraph order.
	 */
	public final synchronized ZLTextMark getFirstMark() {
		return mMarks.isEmpty() ? null : mMarks.get(0);
	}

	public final synchronized ZLTextMark getLastMark() {
		return mMarks.isEmpty() ? null : mMarks.get(mMarks.size() - 1);
	}

	/**
	 * Smallest mark at or after position, across all books; a mark at the same place, position
	 * itself included, qualifies, and among equal marks the earliest in the list wins.
	 */
	public final synchronized ZLTextMark getNextMark(ZLTextMark position) {
		if (position == null) {
			return null;
		}
		ZLTextMark mark = null;
		for (ZLTextMark current : mMarks) {
			if ((current.compareTo(position) >= 0)
				&& ((mark == null) || (mark.compareTo(current) > 0))) {
				mark = current;
			}
		}
		return mark;
	}

	/**
	 * Largest mark strictly before position, across all books.
	 */
	public final synchronized ZLTextMark getPreviousMark(ZLTextMark position) {
		if (position == null) {
			return null;
		}
		ZLTextMark mark = null;
		for (ZLTextMark current : mMarks) {
			if ((current.compareTo(position) < 0)
				&& ((mark == null) || (mark.compareTo(current) < 0))) {
				mark = current;
			}
		}
		return mark;
	}



	@Override
	public synchronized boolean load() {
		return true;
	}

	@Override
	public synchronized void flush() {
	}

	@Override
	public synchronized void save() {
	}

	@Override
	public synchronized void clear() {
		if(mMarks!=null)
		{
			mMarks.clear();
		}
	}
	

}
