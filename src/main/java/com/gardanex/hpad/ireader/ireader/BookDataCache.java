package com.gardanex.hpad.ireader.ireader;

/**
 * A cache of one kind of per-book data (marks, pen marks, bookmarks, undo steps), loaded from and
 * written back to storage by the reader.
 */
public abstract class BookDataCache {
	public abstract boolean load();

	public abstract void save();

	public abstract void flush();

	public abstract void clear();
}
