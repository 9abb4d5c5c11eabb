package com.gardanex.hpad.reader.ui;

import java.io.File;

/**
 * The reader's books database in the given directory; making it makes sure the directory is
 * there. The book marks themselves are kept by SQLiteBookData.
 */
public final class SQLiteBooksDatabase {
	public SQLiteBooksDatabase(String directory) {
		new File(directory).mkdirs();
	}
}
