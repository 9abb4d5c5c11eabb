/*
 * Holds a book's id, file, title and language, all fixed when it is built. Only the series info
 * changes later; it stays null until setSeriesInfoWithNoCheck is called.
 */
package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;

public class Book {
	public final ZLFile File;
	private final long myId;
	private final String myTitle;
	private final String myLanguage;
	private SeriesInfo mySeriesInfo;

	public Book(long id, ZLFile file, String title, String encoding, String language) {
		myId = id;
		File = file;
		myTitle = title;
		myLanguage = language;
	}

	public long getId() {
		return myId;
	}

	public String getTitle() {
		return myTitle;
	}

	public String getLanguage() {
		return myLanguage;
	}

	public SeriesInfo getSeriesInfo() {
		return mySeriesInfo;
	}

	/**
	 * Sets the series as read from the database, without checking it against the book's file.
	 */
	public void setSeriesInfoWithNoCheck(String name, long index) {
		mySeriesInfo = new SeriesInfo(name, index);
	}
}
