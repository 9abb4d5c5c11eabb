/*
 * Keeps a reader's per-book annotations (bookmarks, text highlights, pen strokes over reflowable
 * text and pen strokes over PDF pages) in one SQLite file, reader_books.db, reached through a
 * single shared instance. openBookData must run first: it opens or creates the file under
 * HBookStoreApplication.database and creates any of the four mark tables that are missing; most
 * other methods test mDatabase and skip their work, or return false, while it is null. Loaders
 * append rows to a caller-supplied list, and savers come in three shapes: append everything,
 * replace everything for one book id, or delete a "changed" list and then insert a "new" list. Pen
 * strokes are stored as blobs of packed 16-bit x,y pairs, and the same packing is used both to
 * write rows and to find rows to delete. Table-building and migration helpers for book, series,
 * file, recent-book and reading-state tables sit at the end.
 */
package com.gardanex.hpad.reader.ui;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

import com.gardanex.ErrorUtil;
import com.gardanex.Trace;
import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.FileInfo;
import com.gardanex.hpad.ireader.library.FileInfoSet;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.ireader.library.PenMark;
import com.gardanex.hpad.zlibrary.core.config.ZLConfig;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;
import com.gardanex.hpad.zlibrary.core.options.ZLIntegerOption;
import com.gardanex.hpad.zlibrary.core.options.ZLStringOption;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;
import com.gardanex.hpad.zlibrary.text.view.ZLTextFixedPosition;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.File;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SQLiteBookData {
	/**
	 * Shared instance, assigned by the constructor itself and cleared by getInstance when the
	 * database directory has disappeared.
	 */
	private static SQLiteBookData mInstance = null;
	/**
	 * Open connection, or null before openBookData succeeds, after a failed open, or after
	 * closeDatabase; most methods test it and do nothing when it is null.
	 */
	private SQLiteDatabase mDatabase = null;
	/**
	 * Set to true by saveTextPenMaksTest once its transaction is marked successful; nothing in
	 * this class sets it back to false, so it stays true after the first such save unless reset
	 * from outside.
	 */
	public boolean TextPenMarkSaved = false;

	/**
	 * On the first call it creates the instance without touching the disk. On each later call it
	 * first confirms that the database directory still exists and, if not, logs, shows a toast and
	 * ends the whole process, so nothing after that point returns. The instance returned may still
	 * have no open connection until openBookData has been called.
	 */
	public static SQLiteBookData getInstance() {
		if (mInstance == null)
			new SQLiteBookData();
		else {
			// The database directory vanished: the process cannot go on.
			String dbPathString = HBookStoreApplication.database;
			File dbDir = new File(dbPathString);
			if (!dbDir.exists()) {
				Log.e("BookData Error",
						"BooksDatabase Error: database is deleted!");
				mInstance = null;
				Log.e("BookData Error", "Activity will be finished!");
				Toast.makeText(ZLAndroidApplication.Instance(),
						"Activity will be finished!", Toast.LENGTH_LONG)
						.show();
				// If killProcess returns, System.exit(0) ends the VM.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
		return mInstance;
	}

	/**
	 * Any direct construction, including through a subclass, replaces whatever instance
	 * getInstance handed out before.
	 */
	protected SQLiteBookData() {
		mInstance = this;
	}

	/**
	 * Rebuilds the file to reclaim free pages; unlike most methods it has no null check, so it
	 * needs the database to be open.
	 */
	public void VacuumDB() {
		mDatabase.execSQL("VACUUM");
	}

	/**
	 * Closing twice is harmless: the second call sees null and still returns true.
	 */
	public boolean closeDatabase() {
		if (mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		return true;
	}

	/**
	 * Reports only whether a connection handle is held, not whether the file still exists on disk.
	 */
	public boolean isOpen() {
		return mDatabase != null;
	}

	/**
	 * Opens or creates reader_books.db inside the directory named by
	 * HBookStoreApplication.database, creating that directory if needed, and makes sure the four
	 * mark tables exist. Returns true only when the open and all four table checks succeeded; on
	 * any exception the error is logged, mDatabase is set back to null and false is returned.
	 */
	public boolean openBookData(String dataPath) {
		boolean isopenMarksDB = false;
		try {

			String dbPathString = HBookStoreApplication.database;
			File dbpathFile = new File(dbPathString);
			if (!dbpathFile.exists())
				dbpathFile.mkdirs();
			// A null cursor factory gives the default cursor type.
			mDatabase = SQLiteDatabase.openOrCreateDatabase(new File(
					dbpathFile, "reader_books.db"), null);

			// The four tables are independent of one another, so the order of these checks carries
			// no meaning.
			ensureBookmarkTableExits();
			ensurePenMarkTableExits();
			ensureTextHightlightTableExits();
			ensureTextPenMarkTableExits();
			isopenMarksDB = true;
		} catch (Exception e) {

			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			mDatabase = null;
		}
		// The version step runs only on an open connection, so a failed open skips it.
		if (mDatabase != null) {
			int version = mDatabase.getVersion();
			// A file whose user version is below 8 gets an empty committed transaction and a
			// VACUUM and is then stamped 8; a file already at 8 or above skips this, so it happens
			// once per file.
			if (version < 8) {
				mDatabase.beginTransaction();
				mDatabase.setTransactionSuccessful();
				mDatabase.endTransaction();
				// SQLite refuses VACUUM inside a transaction, which is why it comes after
				// endTransaction.
				mDatabase.execSQL("VACUUM");
				mDatabase.setVersion(8);
			}
		}

		return isopenMarksDB;
	}

	/**
	 * Runs the actions in one transaction: if run() throws, setTransactionSuccessful is skipped
	 * and endTransaction in the finally block rolls everything back, after which the exception is
	 * logged rather than passed on. With no open database the actions are not run at all.
	 */
	protected void executeAsATransaction(Runnable actions) {
		if (mDatabase != null) {
			try {
				mDatabase.beginTransaction();
				try {

					actions.run();

					mDatabase.setTransactionSuccessful();
				} finally {
					mDatabase.endTransaction();
				}

			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			}
		}
	}

	/**
	 * Binds NULL for a null string, so nullable columns such as model_id need no branch at each
	 * call site.
	 */
	private static void bindString(SQLiteStatement statement, int index,
			String value) {
		if (value != null) {
			statement.bindString(index, value);
		} else {
			statement.bindNull(index);
		}
	}

	/**
	 * Stores a date as epoch milliseconds from getTime(), or NULL when absent; getDate reverses
	 * this.
	 */
	private static void bindDate(SQLiteStatement statement, int index,
			Date value) {
		if (value != null) {
			statement.bindLong(index, value.getTime());
		} else {
			statement.bindNull(index);
		}
	}

	/**
	 * A NULL column yields a null Date rather than one built from whatever getLong would return.
	 */
	private static Date getDate(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
	}

	/**
	 * Replaces the whole RecentBooks table with the given ids, in list order, inside one
	 * transaction, so a failure rolls back and leaves the old list in place. book_index is an
	 * INTEGER PRIMARY KEY, so SQLite assigns ascending keys as rows go into the emptied table: ids
	 * [7, 3] become rows (1, 7) and (2, 3).
	 */
	protected void saveRecentBookIds(List<Long> ids) {
		if (mDatabase != null) {
			final SQLiteStatement mySaveRecentBookStatement = mDatabase
					.compileStatement("INSERT INTO RecentBooks (book_id) VALUES (?)");
			executeAsATransaction(new Runnable() {
				public void run() {
					mDatabase.delete("RecentBooks", null, null);
					for (long l : ids) {
						mySaveRecentBookStatement.bindLong(1, l);
						mySaveRecentBookStatement.execute();
					}
					// The statement is compiled outside the transaction and closed at the end of
					// its body, after its last use.
					mySaveRecentBookStatement.close();
				}
			});
		}
	}

	/**
	 * Appends every Bookmarks row, for all books, to list. Columns are read by position in the
	 * SELECT order, so the query text and the getter indexes must change together. Returns false
	 * only when no database is open; a query or cursor failure is logged and still returns true,
	 * possibly after some rows were already added.
	 */
	public boolean loadBookmarks(List<Bookmark> list) {
		boolean isLoaded = false;
		// Reads the field once into a local, so the whole method works on one connection reference
		// even if closeDatabase nulls the field meanwhile.
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				Cursor cursor = mDatabase
						.rawQuery(
								"SELECT book_id, bookmark_text, creation_time, model_id, paragraph, word, char FROM Bookmarks ",
								null);
				while (cursor.moveToNext()) {
					// book_id is read as an int, and paragraph, word and char are read as longs
					// and narrowed to int, matching createBookmark's int parameters.
					list.add(createBookmark(cursor.getInt(0),
							cursor.getString(1), getDate(cursor, 2),
							cursor.getString(3), (int) cursor.getLong(4),
							(int) cursor.getLong(5), (int) cursor.getLong(6)));
				}
				cursor.close();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Same as the all-books loader, filtered to one book; bookId is a long, so concatenating it
	 * puts only a decimal number into the SQL, e.g. 42 gives WHERE book_id = 42.
	 */
	public boolean loadBookmarks(List<Bookmark> list, long bookId) {
		boolean isLoaded = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				Cursor cursor = mDatabase
						.rawQuery(
								"SELECT book_id, bookmark_text, creation_time, model_id, paragraph, word, char FROM Bookmarks "
										+ "WHERE book_id = " + bookId, null);
				while (cursor.moveToNext()) {
					list.add(createBookmark(cursor.getInt(0),
							cursor.getString(1), getDate(cursor, 2),
							cursor.getString(3), (int) cursor.getLong(4),
							(int) cursor.getLong(5), (int) cursor.getLong(6)));
				}
				cursor.close();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Inserts every bookmark as a new row without deleting anything, so saving the same list twice
	 * stores each bookmark twice. Returns false only when no database is open; a failure part way
	 * through is logged, returns true and keeps the rows already inserted, since no transaction is
	 * opened.
	 */
	public boolean saveBookmarks(List<Bookmark> bookmarks) {

		boolean isSuccess = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {

				SQLiteStatement statement = mDatabase
						.compileStatement("INSERT INTO Bookmarks (book_id,bookmark_text,creation_time,model_id,paragraph,word,char) VALUES (?,?,?,?,?,?,?)");
				Iterator<Bookmark> itBookmark = bookmarks.iterator();
				while (itBookmark.hasNext()) {
					Bookmark bookmark = (Bookmark) itBookmark.next();
					statement.bindLong(1, bookmark.getBookID());
					// bookmark_text is NOT NULL in the table, so the text is bound directly, while
					// model_id, the only nullable column, goes through the null-aware helper.
					statement.bindString(2, bookmark.getText());
					bindDate(statement, 3, bookmark.getTime());
					bindString(statement, 4, bookmark.getModelId());
					// ParagraphIndex, ElementIndex and CharIndex fill the paragraph, word and char
					// columns.
					statement.bindLong(5, bookmark.ParagraphIndex);
					statement.bindLong(6, bookmark.ElementIndex);
					statement.bindLong(7, bookmark.CharIndex);
					statement.execute();
				}
				statement.close();
				isSuccess = true;
			}

		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Applies an edit in two independent steps: each bookmark in Chbookmarks is deleted by exact
	 * match, then each bookmark in NewBookmarks is inserted, with null entries skipped in both.
	 * Each step has its own catch, so a failed delete still lets the inserts run, and the result
	 * is true whenever a database is open.
	 */
	public boolean saveBookmaks(List<Bookmark> Chbookmarks,
			List<Bookmark> NewBookmarks, long bookid) {
		boolean isSuccess = false;
		if (mDatabase != null) {

			if (!Chbookmarks.isEmpty()) {
				try {
					// A row matches on book id, text, creation time and the three position
					// columns, but not on model_id; every row equal in all six columns is removed,
					// so duplicate rows go together.
					SQLiteStatement deleteStatement = mDatabase
							.compileStatement("DELETE FROM Bookmarks WHERE book_id =?  and bookmark_text =?  and creation_time =?"
									+ " and paragraph =? and word =? and char =? ");
					if (deleteStatement != null) {
						Iterator<Bookmark> itBookmark = Chbookmarks.iterator();
						while (itBookmark.hasNext()) {
							Bookmark bookmark = (Bookmark) itBookmark.next();
							if (bookmark != null) {

								deleteStatement.bindLong(1, bookmark
										.getBookID());

								deleteStatement.bindString(2, bookmark
										.getText());

								// A null time binds NULL, and creation_time = NULL is never true
								// in SQL, so such a bookmark deletes nothing.
								bindDate(deleteStatement, 3, bookmark
										.getTime());
								deleteStatement.bindLong(4,
										bookmark.ParagraphIndex);
								deleteStatement.bindLong(5,
										bookmark.ElementIndex);
								deleteStatement.bindLong(6, bookmark.CharIndex);
								deleteStatement.execute();
							}
						}
						deleteStatement.close();
					}
				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

				}

			}

			// Inserts use the same column order as saveBookmarks.
			if (!NewBookmarks.isEmpty()) {
				try {
					String InsertString = "INSERT INTO Bookmarks (book_id,bookmark_text,creation_time,"
							+ "model_id,paragraph,word,char) VALUES (?,?,?,?,?,?,?)";
					SQLiteStatement insertStatement = mDatabase
							.compileStatement(InsertString);
					if (insertStatement != null) {
						Iterator<Bookmark> newbookmIterator = NewBookmarks
								.iterator();
						while (newbookmIterator.hasNext()) {
							Bookmark bookmark = newbookmIterator.next();
							if (bookmark != null) {
								insertStatement.bindLong(1, bookmark
										.getBookID());

								insertStatement.bindString(2, bookmark
										.getText());

								bindDate(insertStatement, 3, bookmark.getTime());
								bindString(insertStatement, 4, bookmark
										.getModelId());
								insertStatement.bindLong(5,
										bookmark.ParagraphIndex);
								insertStatement
										.bindLong(6, bookmark.ElementIndex);
								insertStatement.bindLong(7, bookmark.CharIndex);
								insertStatement.execute();
							}
						}
					}
					insertStatement.close();
				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

				}

			}
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Replaces one book's bookmarks: deletes every row whose book_id equals bookid, then inserts
	 * the list. Each statement commits on its own since no transaction is opened, and inserted
	 * rows take each bookmark's getBookID() rather than bookid, so the replacement is exact only
	 * when every bookmark in the list carries that id.
	 */
	public boolean saveBookmarks(List<Bookmark> bookmarks, long bookid) {

		boolean isSuccess = false;
		if (mDatabase != null) {
			try {
				// A failed delete is logged and the inserts still run, adding to whatever rows
				// remain.
				mDatabase.execSQL("DELETE FROM Bookmarks WHERE book_id =" + bookid);
			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
			try {
				SQLiteStatement statement = mDatabase
						.compileStatement("INSERT INTO Bookmarks (book_id,bookmark_text,creation_time,model_id,paragraph,word,char) VALUES (?,?,?,?,?,?,?)");
				Iterator<Bookmark> itBookmark = bookmarks.iterator();
				while (itBookmark.hasNext()) {
					Bookmark bookmark = (Bookmark) itBookmark.next();
					statement.bindLong(1, bookmark.getBookID());
					statement.bindString(2, bookmark.getText());
					bindDate(statement, 3, bookmark.getTime());
					bindString(statement, 4, bookmark.getModelId());
					statement.bindLong(5, bookmark.ParagraphIndex);
					statement.bindLong(6, bookmark.ElementIndex);
					statement.bindLong(7, bookmark.CharIndex);
					statement.execute();
				}
				statement.close();
			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
			isSuccess = true;

		}

		return isSuccess;
	}

	/**
	 * Loads one book's text pen marks. Each stylus blob is unpacked into points, two big-endian
	 * shorts at a time, and each row becomes a PenMark. Returns false only with no open database;
	 * other failures are logged and return true.
	 */
	public boolean loadTextPenMarksByID(List<PenMark> marks, long bookId) {
		boolean isLoaded = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				Cursor cursor = mDatabase
						.rawQuery(
								"SELECT date,textStyle,stylus,page,book_id FROM TxtPenMark WHERE book_id ="
										+ bookId, null);
				while (cursor.moveToNext()) {
					// 200 is only the starting capacity; the list grows for longer strokes.
					List<Point> points = new ArrayList<Point>(200);

					byte[] stylus = cursor.getBlob(2);
					// wrap never returns null, so the check below always passes; a NULL blob makes
					// wrap throw instead, which the outer catch logs and which ends the whole
					// load.
					ByteBuffer byteBuff = ByteBuffer.wrap(stylus);
					if (byteBuff != null) {

						// Java evaluates constructor arguments left to right, so the first short
						// read is x and the second y. A blob whose length is not a multiple of 4
						// ends in an underflow that stops the loop: a 10-byte blob gives 2 points,
						// then reads one more x and drops it when the y read fails.
						while (byteBuff.hasRemaining()) {
							try {
								Point pt = new Point(byteBuff.getShort(),
										byteBuff.getShort());
								points.add(pt);
							} catch (BufferUnderflowException exc) {
								break;
							} catch (Exception exc) {
								Trace.DBGMSG(4, "%s",
										ErrorUtil.printStackTrace(exc));
								continue;
							}
						}
					}
					// The constructor order differs from the SELECT order: book_id (column 4),
					// points, textStyle (1), page (3), then date (0) as epoch milliseconds.
					PenMark mark = new PenMark(cursor.getInt(4), points, cursor
							.getString(1), cursor.getInt(3), new Date(cursor
							.getLong(0)));
					marks.add(mark);
				}
				cursor.close();
				Thread.currentThread();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Same decoding and column mapping as loadTextPenMarksByID, over all books.
	 */
	public boolean loadTextPenMarks(List<PenMark> marks) {
		boolean isLoaded = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				Cursor cursor = mDatabase
						.rawQuery(
								"SELECT date,textStyle,stylus,page,book_id FROM TxtPenMark",
								null);
				while (cursor.moveToNext()) {
					List<Point> points = new ArrayList<Point>(200);

					byte[] stylus = cursor.getBlob(2);
					ByteBuffer byteBuff = ByteBuffer.wrap(stylus);
					if (byteBuff != null) {

						while (byteBuff.hasRemaining()) {
							try {
								Point pt = new Point(byteBuff.getShort(),
										byteBuff.getShort());
								points.add(pt);
							} catch (BufferUnderflowException exc) {
								break;
							} catch (Exception exc) {
								Trace.DBGMSG(4, "%s",
										ErrorUtil.printStackTrace(exc));
								continue;
							}
						}
					}
					PenMark mark = new PenMark(cursor.getInt(4), points, cursor
							.getString(1), cursor.getInt(3), new Date(cursor
							.getLong(0)));
					marks.add(mark);
				}
				cursor.close();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Appends every text pen mark as a new row, packing its points into one reused 512-byte
	 * buffer; each point takes 4 bytes, so the buffer holds 128 points. Coordinates are cast to
	 * short, which keeps the low 16 bits, so x = 70000 is stored as 4464. A failure is logged and
	 * ends the loop, keeping rows already inserted.
	 */
	public void saveTextPenMarks(List<PenMark> marks) {
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				SQLiteStatement insertStatement = mDatabase
						.compileStatement("INSERT INTO TxtPenMark (book_id,date,textStyle,stylus,page) VALUES"
								+ " (?,?,?,?,?)");
				if (insertStatement != null) {
					ByteBuffer byteBuff = ByteBuffer.allocate(512);
					Iterator<PenMark> itMarksIterator = marks.iterator();
					while (itMarksIterator.hasNext()) {
						PenMark mark = itMarksIterator.next();
						if (mark != null) {
							insertStatement.bindLong(1, mark.getBookID());
							insertStatement
									.bindLong(2, mark.getTime().getTime());
							insertStatement.bindString(3, mark.getTextStyle());
							// clear() resets the position to 0 so this mark's bytes start at the
							// front; byteBufferToArray copies only up to the position, so bytes
							// left from a longer earlier stroke are not copied.
							byteBuff.clear();
							List<Point> stylus = mark.getStylus();
							Iterator<Point> itPointIterator = stylus.iterator();
							while (itPointIterator.hasNext()) {
								Point pt = itPointIterator.next();
								byteBuff.putShort((short) pt.x);
								byteBuff.putShort((short) pt.y);
							}
							byte[] data = byteBufferToArray(byteBuff);

							insertStatement.bindBlob(4, data);
							byteBuff.clear();
							insertStatement.bindLong(5, mark.getPageId());
							insertStatement.execute();
						}

					}
				}
				insertStatement.close();

			}

		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

		}
	}

	/**
	 * Deletes each mark in changedMarks through saveChangedMarks, then inserts each mark in
	 * newMarks. Neither step opens a transaction and each logs its own failure, so a failed delete
	 * does not stop the inserts.
	 */
	public void saveTextPenMaks(List<PenMark> changedMarks,
			List<PenMark> newMarks) {

		if (mDatabase != null) {

			if (!changedMarks.isEmpty()) {
				saveChangedMarks(changedMarks);
			}

			if (!newMarks.isEmpty()) {
				try {
					SQLiteStatement insertStatement = mDatabase
							.compileStatement("INSERT INTO TxtPenMark (book_id,date,textStyle,stylus,page) VALUES"
									+ " (?,?,?,?,?)");
					if (insertStatement != null) {

						int showNum = 0;

						Iterator<PenMark> itMarksIterator = newMarks.iterator();
						while (itMarksIterator.hasNext()) {
							PenMark mark = itMarksIterator.next();
							if (mark != null) {
								insertStatement.bindLong(1, mark.getBookID());
								insertStatement.bindLong(2, mark.getTime()
										.getTime());
								insertStatement.bindString(3, mark
										.getTextStyle());

								int length = mark.getStylus().size();

								// Sized to this stroke at 4 bytes per point, so 50 points take 200
								// bytes and no fixed point limit applies.
								ByteBuffer byteBuff = ByteBuffer
										.allocate(length * 4);
								byteBuff.clear();
								List<Point> stylus = mark.getStylus();
								Iterator<Point> itPointIterator = stylus
										.iterator();
								while (itPointIterator.hasNext()) {
									Point pt = itPointIterator.next();
									byteBuff.putShort((short) pt.x);
									byteBuff.putShort((short) pt.y);
								}
								byte[] data = byteBufferToArray(byteBuff);

								insertStatement.bindBlob(4, data);
								byteBuff.clear();
								insertStatement.bindLong(5, mark.getPageId());
								insertStatement.execute();

								showNum++;
								// Logs a running count of inserted marks at error level.
								Log
										.e("TextPenMarkInsert",
												"this is time================================="
														+ showNum);
							}

						}

					}
					insertStatement.close();

				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

				}
			}
		}
	}

	/**
	 * Performs the same delete-then-insert as saveTextPenMaks, but inside one transaction, and
	 * returns at once when both lists are empty. The two helpers catch their own exceptions, so
	 * the transaction is still marked successful and commits whatever part of the work went
	 * through, after which TextPenMarkSaved is set to true.
	 */
	public void saveTextPenMaksTest(List<PenMark> changedMarks,
			List<PenMark> newMarks) {

		if (changedMarks.isEmpty() && newMarks.isEmpty()) {
			return;
		}

		if (mDatabase != null) {
			try {
				mDatabase.beginTransaction();

				if (!changedMarks.isEmpty()) {
					saveChangedMarks(changedMarks);
				}

				if (!newMarks.isEmpty()) {
					saveNewMarks(newMarks);
				}

				mDatabase.setTransactionSuccessful();
				TextPenMarkSaved = true;
				mDatabase.endTransaction();
			} catch (SQLiteException err) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(err));

			} catch (IllegalStateException err) {

				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(err));
			}
		}
	}

	/**
	 * Inserts each non-null mark with a stroke buffer sized to its point count; it uses the shared
	 * connection, so it takes part in any transaction the caller has open, and it logs its own
	 * failure instead of throwing.
	 */
	private void saveNewMarks(List<PenMark> newMarks) {
		try {
			SQLiteStatement insertStatement = mDatabase
					.compileStatement("INSERT INTO TxtPenMark (book_id,date,textStyle,stylus,page)"
							+ " VALUES (?,?,?,?,?)");

			if (insertStatement != null) {

				int showNum = 0;

				Iterator<PenMark> itMarksIterator = newMarks.iterator();
				while (itMarksIterator.hasNext()) {
					PenMark mark = itMarksIterator.next();
					if (mark != null) {
						insertStatement.bindLong(1, mark.getBookID());
						insertStatement.bindLong(2, mark.getTime().getTime());
						insertStatement.bindString(3, mark.getTextStyle());

						int length = mark.getStylus().size();

						ByteBuffer byteBuff = ByteBuffer.allocate(length * 4);
						byteBuff.clear();
						List<Point> stylus = mark.getStylus();
						Iterator<Point> itPointIterator = stylus.iterator();
						while (itPointIterator.hasNext()) {
							Point pt = itPointIterator.next();
							byteBuff.putShort((short) pt.x);
							byteBuff.putShort((short) pt.y);
						}
						byte[] data = byteBufferToArray(byteBuff);

						insertStatement.bindBlob(4, data);
						byteBuff.clear();
						insertStatement.bindLong(5, mark.getPageId());
						insertStatement.execute();

						showNum++;

					}

				}

			}
			insertStatement.close();

		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

		}

	}

	/**
	 * Finds rows to delete by book_id plus the stroke blob, re-encoded exactly as at insert time,
	 * so a changed mark must still hold its original points to be found, and every row of that
	 * book with identical bytes is removed. Failures are logged, not thrown.
	 */
	private void saveChangedMarks(List<PenMark> changedMarks) {
		try {

			String del = "DELETE FROM TxtPenMark WHERE book_id =? and stylus=?";

			SQLiteStatement delteStatement = mDatabase.compileStatement(del);

			if (delteStatement != null) {
				Iterator<PenMark> chMark = changedMarks.iterator();
				while (chMark.hasNext()) {
					PenMark mark = chMark.next();

					if (mark != null) {
						delteStatement.bindLong(1, mark.getBookID());
						int length = mark.getStylus().size();
						ByteBuffer byteBuff = ByteBuffer.allocate(length * 4);
						byteBuff.clear();

						List<Point> stylus = mark.getStylus();
						Iterator<Point> itPointIterator = stylus.iterator();
						while (itPointIterator.hasNext()) {
							Point pt = itPointIterator.next();
							byteBuff.putShort((short) pt.x);
							byteBuff.putShort((short) pt.y);
						}
						byte[] data = byteBufferToArray(byteBuff);

						delteStatement.bindBlob(2, data);
						byteBuff.clear();
						delteStatement.execute();

					}
				}

				delteStatement.close();
			}

		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

		}

	}

	/**
	 * Inner, non-static thread that holds the two lists and, when run, repeats the
	 * delete-then-insert of saveTextPenMaks on the enclosing instance's connection without a
	 * transaction.
	 */
	class SaveTextPenMarksThread extends Thread {

		List<PenMark> changedMarks;
		List<PenMark> newMarks;

		public SaveTextPenMarksThread(List<PenMark> changedMarks,
				List<PenMark> newMarks) {
			this.changedMarks = changedMarks;
			this.newMarks = newMarks;

		}

		/**
		 * The field is read when the thread runs, so a database closed before then makes run do
		 * nothing.
		 */
		public void run() {
			if (mDatabase != null) {

				if (!changedMarks.isEmpty()) {
					try {

						String del = "DELETE FROM TxtPenMark WHERE book_id =? and stylus=?";

						SQLiteStatement delteStatement = mDatabase
								.compileStatement(del);

						if (delteStatement != null) {
							Iterator<PenMark> chMark = changedMarks.iterator();
							while (chMark.hasNext()) {
								PenMark mark = chMark.next();

								if (mark != null) {
									// Rows are matched by book id and the re-encoded stroke bytes,
									// as in saveChangedMarks.
									delteStatement.bindLong(1, mark.getBookID());
									int length = mark.getStylus().size();
									ByteBuffer byteBuff = ByteBuffer
											.allocate(length * 4);
									byteBuff.clear();

									List<Point> stylus = mark.getStylus();
									Iterator<Point> itPointIterator = stylus
											.iterator();
									while (itPointIterator.hasNext()) {
										Point pt = itPointIterator.next();
										byteBuff.putShort((short) pt.x);
										byteBuff.putShort((short) pt.y);
									}
									byte[] data = byteBufferToArray(byteBuff);

									delteStatement.bindBlob(2, data);
									byteBuff.clear();
									delteStatement.execute();

								}
							}

							delteStatement.close();
						}

					} catch (Exception e) {
						Trace.DBGMSG(4, "%s", ErrorUtil
								.printStackTrace(e));

					}
				}

				if (!newMarks.isEmpty()) {
					try {
						SQLiteStatement insertStatement = mDatabase
								.compileStatement("INSERT INTO TxtPenMark (book_id,date,textStyle,stylus,page) VALUES"
										+ " (?,?,?,?,?)");
						if (insertStatement != null) {

							int showNum = 0;

							Iterator<PenMark> itMarksIterator = newMarks
									.iterator();
							while (itMarksIterator.hasNext()) {
								PenMark mark = itMarksIterator.next();
								if (mark != null) {
									insertStatement.bindLong(1, mark.getBookID());
									insertStatement.bindLong(2, mark.getTime()
											.getTime());
									insertStatement.bindString(3, mark
											.getTextStyle());

									int length = mark.getStylus().size();

									// Each new stroke gets a buffer of exactly 4 bytes per point.
									ByteBuffer byteBuff = ByteBuffer
											.allocate(length * 4);
									byteBuff.clear();
									List<Point> stylus = mark.getStylus();
									Iterator<Point> itPointIterator = stylus
											.iterator();
									while (itPointIterator.hasNext()) {
										Point pt = itPointIterator.next();
										byteBuff.putShort((short) pt.x);
										byteBuff.putShort((short) pt.y);
									}
									byte[] data = byteBufferToArray(byteBuff);

									insertStatement.bindBlob(4, data);
									byteBuff.clear();
									insertStatement.bindLong(5, mark
											.getPageId());
									insertStatement.execute();

									showNum++;
									Log
											.e("TextPenMarkInsert",
													"this is time================================="
															+ showNum);
								}

							}

						}
						insertStatement.close();

					} catch (Exception e) {
						Trace.DBGMSG(4, "%s", ErrorUtil
								.printStackTrace(e));

					}
				}
			}

		}
	}

	/**
	 * Replaces one book's text pen marks: deletes all TxtPenMark rows with book_id = bookid, then
	 * inserts the list through the shared 512-byte buffer (128 points per stroke). The two steps
	 * commit separately, and inserted rows take each mark's own getBookID().
	 */
	public void saveTextPenMarks(List<PenMark> marks, long bookid) {
		if (mDatabase != null) {
			try {
				mDatabase.execSQL("DELETE FROM TxtPenMark WHERE book_id =" + bookid);
			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
			try {
				SQLiteStatement insertStatement = mDatabase
						.compileStatement("INSERT INTO TxtPenMark (book_id,date,textStyle,stylus,page) VALUES"
								+ " (?,?,?,?,?)");
				if (insertStatement != null) {
					ByteBuffer byteBuff = ByteBuffer.allocate(512);
					Iterator<PenMark> itMarksIterator = marks.iterator();
					while (itMarksIterator.hasNext()) {
						PenMark mark = itMarksIterator.next();
						if (mark != null) {
							insertStatement.bindLong(1, mark.getBookID());
							insertStatement
									.bindLong(2, mark.getTime().getTime());
							insertStatement.bindString(3, mark.getTextStyle());
							byteBuff.clear();
							List<Point> stylus = mark.getStylus();
							Iterator<Point> itPointIterator = stylus.iterator();
							while (itPointIterator.hasNext()) {
								Point pt = itPointIterator.next();
								byteBuff.putShort((short) pt.x);
								byteBuff.putShort((short) pt.y);
							}
							byte[] data = byteBufferToArray(byteBuff);

							insertStatement.bindBlob(4, data);
							byteBuff.clear();
							insertStatement.bindLong(5, mark.getPageId());
							insertStatement.execute();
						}

					}
				}
				insertStatement.close();

			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
		}
	}

	/**
	 * Loads one book's highlights. Columns 3 to 5 form the start position and 6 to 8 the end
	 * position, each as paragraph, word, char, and the mark is built as (book_id, start, end, tip
	 * text, type). Returns false only with no open database.
	 */
	public boolean loadHighlightMarksById(List<ZLTextHighlightMark> marks,
			long bookId) {
		boolean isLoaded = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {

			if (mDatabase != null) {
				Cursor cursor = mDatabase
						.rawQuery(
								"SELECT book_id, type,tip,paragraphA,wordA,charA,paragraphB,wordB,charB FROM TextHighlight"
										+ " WHERE book_id =" + bookId,
								null);
				while (cursor.moveToNext()) {
					marks.add(new ZLTextHighlightMark(cursor.getInt(0),

					new ZLTextFixedPosition(cursor.getInt(3), cursor.getInt(4),
							cursor.getInt(5)), new ZLTextFixedPosition(cursor
							.getInt(6), cursor.getInt(7), cursor.getInt(8)),
							cursor.getString(2), cursor.getInt(1))

					);
				}
				cursor.close();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Same column mapping as loadHighlightMarksById, over all books.
	 */
	public boolean loadHighlightMarks(List<ZLTextHighlightMark> marks) {
		boolean isLoaded = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				Cursor cursor = mDatabase
						.rawQuery(
								"SELECT book_id, type,tip,paragraphA,wordA,charA,paragraphB,wordB,charB FROM TextHighlight",
								null);
				while (cursor.moveToNext()) {
					marks.add(new ZLTextHighlightMark(cursor.getInt(0),
							new ZLTextFixedPosition(cursor.getInt(3), cursor
									.getInt(4), cursor.getInt(5)),
							new ZLTextFixedPosition(cursor.getInt(6), cursor
									.getInt(7), cursor.getInt(8)), cursor
									.getString(2), cursor.getInt(1))

					);
				}
				cursor.close();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Appends every non-null highlight as a row, storing getText() in tip and the start and end
	 * positions as paragraph, word and char columns. tip is NOT NULL in the table, so a highlight
	 * without text cannot be stored; the failure is logged and ends the loop.
	 */
	public void saveHighlightMarks(List<ZLTextHighlightMark> marks) {
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				SQLiteStatement insertStatement = mDatabase
						.compileStatement("INSERT INTO TextHighlight (book_id,type,"
								+ "tip,paragraphA,wordA,charA,paragraphB,wordB,charB) VALUES (?,?,?,?,?,?,?,?,?)");
				if (insertStatement != null) {
					Iterator<ZLTextHighlightMark> itHightIterator = marks
							.iterator();
					while (itHightIterator.hasNext()) {
						ZLTextHighlightMark mark = itHightIterator.next();
						if (mark != null) {
							insertStatement.bindLong(1, mark.getBookID());
							insertStatement.bindLong(2, mark.getType());
							insertStatement.bindString(3, mark.getText());
							insertStatement.bindLong(4, mark.mStartPos
									.getParagraphIndex());
							insertStatement.bindLong(5, mark.mStartPos
									.getElementIndex());
							insertStatement.bindLong(6, mark.mStartPos
									.getCharIndex());
							insertStatement.bindLong(7, mark.mEndPos
									.getParagraphIndex());
							insertStatement.bindLong(8, mark.mEndPos
									.getElementIndex());
							insertStatement.bindLong(9, mark.mEndPos
									.getCharIndex());
							insertStatement.execute();
						}

					}
					insertStatement.close();

				}

			}

		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

		}

	}

	/**
	 * Deletes each highlight in chMarks by book id and both end positions, with type and tip not
	 * compared, then inserts newMarks. Each step has its own catch, so one failing does not stop
	 * the other.
	 */
	public void saveHightlightMarks(List<ZLTextHighlightMark> chMarks,
			List<ZLTextHighlightMark> newMarks) {
		if (mDatabase != null) {

			if (!chMarks.isEmpty()) {
				String delString = "DELETE FROM TextHighlight WHERE book_id=? and paragraphA=?"
						+ "and wordA=?and charA=?and paragraphB=?and wordB= ?and charB=?";

				try {
					SQLiteStatement delStatement = mDatabase
							.compileStatement(delString);
					if (delStatement != null) {
						Iterator<ZLTextHighlightMark> itHightIterator = chMarks
								.iterator();
						while (itHightIterator.hasNext()) {
							ZLTextHighlightMark mark = itHightIterator.next();
							if (mark != null) {
								delStatement.bindLong(1, mark.getBookID());

								delStatement.bindLong(2, mark.mStartPos
										.getParagraphIndex());
								delStatement.bindLong(3, mark.mStartPos
										.getElementIndex());
								delStatement.bindLong(4, mark.mStartPos
										.getCharIndex());
								delStatement.bindLong(5, mark.mEndPos
										.getParagraphIndex());
								delStatement.bindLong(6, mark.mEndPos
										.getElementIndex());
								delStatement.bindLong(7, mark.mEndPos
										.getCharIndex());
								delStatement.execute();
							}
						}
						delStatement.close();
					}
				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

				}

			}

			if (!newMarks.isEmpty()) {
				try {
					SQLiteStatement insertStatement = mDatabase
							.compileStatement("INSERT INTO TextHighlight (book_id,type,"
									+ "tip,paragraphA,wordA,charA,paragraphB,wordB,charB) VALUES (?,?,?,?,?,?,?,?,?)");
					if (insertStatement != null) {
						Iterator<ZLTextHighlightMark> itHightIterator = newMarks
								.iterator();
						while (itHightIterator.hasNext()) {
							ZLTextHighlightMark mark = itHightIterator.next();
							if (mark != null) {
								insertStatement.bindLong(1, mark.getBookID());
								insertStatement.bindLong(2, mark.getType());
								insertStatement.bindString(3, mark.getText());
								insertStatement.bindLong(4, mark.mStartPos
										.getParagraphIndex());
								insertStatement.bindLong(5, mark.mStartPos
										.getElementIndex());
								insertStatement.bindLong(6, mark.mStartPos
										.getCharIndex());
								insertStatement.bindLong(7, mark.mEndPos
										.getParagraphIndex());
								insertStatement.bindLong(8, mark.mEndPos
										.getElementIndex());
								insertStatement.bindLong(9, mark.mEndPos
										.getCharIndex());
								insertStatement.execute();
							}

						}
						insertStatement.close();

					}

				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

				}
			}
		}

	}

	/**
	 * Replaces one book's highlights: deletes by book_id, then inserts the list, as two separate
	 * commits; inserted rows take each mark's own book id.
	 */
	public void saveHighlightMarks(List<ZLTextHighlightMark> marks, long bookid) {
		if (mDatabase != null) {
			try {
				mDatabase.execSQL("DELETE FROM TextHighlight WHERE book_id = "
						+ bookid);
			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
			try {
				SQLiteStatement insertStatement = mDatabase
						.compileStatement("INSERT INTO TextHighlight (book_id,type,"
								+ "tip,paragraphA,wordA,charA,paragraphB,wordB,charB) VALUES (?,?,?,?,?,?,?,?,?)");
				if (insertStatement != null) {
					Iterator<ZLTextHighlightMark> itHightIterator = marks
							.iterator();
					while (itHightIterator.hasNext()) {
						ZLTextHighlightMark mark = itHightIterator.next();
						if (mark != null) {
							insertStatement.bindLong(1, mark.getBookID());
							insertStatement.bindLong(2, mark.getType());
							insertStatement.bindString(3, mark.getText());
							insertStatement.bindLong(4, mark.mStartPos
									.getParagraphIndex());
							insertStatement.bindLong(5, mark.mStartPos
									.getElementIndex());
							insertStatement.bindLong(6, mark.mStartPos
									.getCharIndex());
							insertStatement.bindLong(7, mark.mEndPos
									.getParagraphIndex());
							insertStatement.bindLong(8, mark.mEndPos
									.getElementIndex());
							insertStatement.bindLong(9, mark.mEndPos
									.getCharIndex());
							insertStatement.execute();
						}

					}
					insertStatement.close();

				}

			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
		}

	}

	/**
	 * Loads one book's PDF pen marks; stroke blobs decode as in the text pen loaders, and each
	 * mark is built from book_id (column 3), the points, page (1) and date (0).
	 */
	public boolean loadPenMarksById(List<PDFPenMark> marks, long bookId) {
		boolean isLoaded = false;
		SQLiteDatabase mDatabase = this.mDatabase;
		try {

			if (mDatabase != null) {
				Cursor cursor = mDatabase.rawQuery(
						"SELECT date,page,stylus, book_id FROM PenMark"
								+ " WHERE book_id = " + bookId, null);
				while (cursor.moveToNext()) {
					List<Point> points = new ArrayList<Point>(200);

					byte[] stylus = cursor.getBlob(2);
					ByteBuffer byteBuff = ByteBuffer.wrap(stylus);
					if (byteBuff != null) {

						while (byteBuff.hasRemaining()) {
							try {
								Point pt = new Point(byteBuff.getShort(),
										byteBuff.getShort());
								points.add(pt);
							} catch (BufferUnderflowException exc) {
								break;
							} catch (Exception exc) {
								Trace.DBGMSG(4, "%s",
										ErrorUtil.printStackTrace(exc));
								continue;
							}
						}
					}
					PDFPenMark mark = new PDFPenMark(cursor.getInt(3), points,
							cursor.getInt(1), new Date(cursor.getLong(0)));
					marks.add(mark);
				}
				cursor.close();
				isLoaded = true;
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Unlike the by-id loader, this one re-checks that the PenMark table exists before querying,
	 * and it returns true whenever a database is open, even if the query failed.
	 */
	public boolean loadPenMarks(List<PDFPenMark> marks) {
		boolean isLoaded = false;
		if (mDatabase != null) {
			// A missing table is created here, so the query then finds no rows instead of failing.
			ensurePenMarkTableExits();
			try {
				Cursor cursor = mDatabase.rawQuery(
						"SELECT date,page,stylus, book_id FROM PenMark", null);
				while (cursor.moveToNext()) {
					List<Point> points = new ArrayList<Point>(200);

					byte[] stylus = cursor.getBlob(2);
					ByteBuffer byteBuff = ByteBuffer.wrap(stylus);
					if (byteBuff != null) {

						while (byteBuff.hasRemaining()) {
							try {
								Point pt = new Point(byteBuff.getShort(),
										byteBuff.getShort());
								points.add(pt);
							} catch (BufferUnderflowException exc) {
								break;
							} catch (Exception exc) {
								Trace.DBGMSG(4, "%s",
										ErrorUtil.printStackTrace(exc));
								continue;
							}
						}
					}
					PDFPenMark mark = new PDFPenMark(cursor.getInt(3), points,
							cursor.getInt(1), new Date(cursor.getLong(0)));
					marks.add(mark);
				}
				cursor.close();

			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
			isLoaded = true;
		}
		return isLoaded;
	}

	/**
	 * Appends every PDF pen mark through one reused 512-byte stroke buffer, so a stroke fits up to
	 * 128 points; coordinates keep only their low 16 bits.
	 */
	public void savePenMarks(List<PDFPenMark> marks) {
		SQLiteDatabase mDatabase = this.mDatabase;
		try {
			if (mDatabase != null) {
				SQLiteStatement insertStatement = mDatabase
						.compileStatement("INSERT INTO PenMark (book_id,date,page,stylus) VALUES (?,?,?,?)");
				if (insertStatement != null) {
					ByteBuffer byteBuff = ByteBuffer.allocate(512);
					Iterator<PDFPenMark> itMarksIterator = marks.iterator();

					while (itMarksIterator.hasNext()) {
						PDFPenMark mark = itMarksIterator.next();
						if (mark != null) {
							insertStatement.bindLong(1, mark.getBookID());
							insertStatement
									.bindLong(2, mark.getTime().getTime());
							insertStatement.bindLong(3, mark.getPageId());

							// Cleared at the start of each mark rather than after binding; either
							// way the next stroke writes from position 0.
							byteBuff.clear();
							List<Point> stylus = mark.getStylus();
							Iterator<Point> itPointIterator = stylus.iterator();
							while (itPointIterator.hasNext()) {
								Point pt = itPointIterator.next();
								byteBuff.putShort((short) pt.x);
								byteBuff.putShort((short) pt.y);
							}
							byte[] data = byteBufferToArray(byteBuff);

							insertStatement.bindBlob(4, data);
							insertStatement.execute();

						}

					}
					insertStatement.close();

				}

			}

		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

		}

	}

	/**
	 * Replaces one book's PDF pen marks: deletes by book_id, then inserts with a buffer sized per
	 * stroke. The two steps commit separately, and each row takes the mark's own book id.
	 */
	public void savePenMarks(List<PDFPenMark> marks, long bookid) {
		if (mDatabase != null) {
			try {
				mDatabase.execSQL("DELETE FROM PenMark WHERE book_id =" + bookid);
			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
			try {
				SQLiteStatement insertStatement = mDatabase
						.compileStatement("INSERT INTO PenMark (book_id,date,page,stylus) VALUES (?,?,?,?)");
				if (insertStatement != null) {
					Iterator<PDFPenMark> itMarksIterator = marks.iterator();

					while (itMarksIterator.hasNext()) {
						PDFPenMark mark = itMarksIterator.next();
						if (mark != null) {
							insertStatement.bindLong(1, mark.getBookID());
							insertStatement
									.bindLong(2, mark.getTime().getTime());
							insertStatement.bindLong(3, mark.getPageId());
							int length = mark.getStylus().size();
							ByteBuffer byteBuff = ByteBuffer.allocate(length * 4);
							byteBuff.clear();
							List<Point> stylus = mark.getStylus();
							Iterator<Point> itPointIterator = stylus.iterator();
							while (itPointIterator.hasNext()) {
								Point pt = itPointIterator.next();
								byteBuff.putShort((short) pt.x);
								byteBuff.putShort((short) pt.y);
							}
							byte[] data = byteBufferToArray(byteBuff);
							insertStatement.bindBlob(4, data);
							insertStatement.execute();
						}

					}
					insertStatement.close();

				}

			} catch (Exception e) {
				Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));

			}
		}

	}

	/**
	 * Deletes each changed PDF pen mark by book id and exact stroke bytes, then inserts each new
	 * mark with a per-stroke buffer; the two steps have separate catches and no transaction.
	 */
	public void savePenMarks(List<PDFPenMark> chmarks,List<PDFPenMark> newmarks){

		if (mDatabase != null) {

			if (!chmarks.isEmpty()) {
				try {
					String del = "DELETE FROM PenMark WHERE book_id =? and stylus = ?";
					SQLiteStatement delLiteStatement = mDatabase
							.compileStatement(del);

					if (delLiteStatement != null) {

						Iterator<PDFPenMark> itMarkIterator = chmarks
								.iterator();

						while (itMarkIterator.hasNext()) {
							PDFPenMark mark = itMarkIterator.next();
							if (mark != null) {
								delLiteStatement.bindLong(1, mark.getBookID());
								int length = mark.getStylus().size();
								ByteBuffer byteBuff = ByteBuffer
										.allocate(length * 4);
								byteBuff.clear();
								List<Point> stylus = mark.getStylus();
								Iterator<Point> itPointIterator = stylus
										.iterator();
								while (itPointIterator.hasNext()) {
									Point pt = itPointIterator.next();
									byteBuff.putShort((short) pt.x);
									byteBuff.putShort((short) pt.y);
								}
								byte[] data = byteBufferToArray(byteBuff);
								delLiteStatement.bindBlob(2, data);
								delLiteStatement.execute();
							}

						}

						delLiteStatement.close();
					}

				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil
							.printStackTrace(e));

				}
			}

			if (!newmarks.isEmpty()) {
				try {
					SQLiteStatement insertStatement = mDatabase
							.compileStatement("INSERT INTO PenMark (book_id,date,page,stylus) VALUES (?,?,?,?)");
					if (insertStatement != null) {
						Iterator<PDFPenMark> itMarkIterator = newmarks
								.iterator();

						while (itMarkIterator.hasNext()) {
							PDFPenMark mark = itMarkIterator.next();
							if (mark != null) {
								insertStatement.bindLong(1, mark.getBookID());
								insertStatement.bindLong(2, mark.getTime()
										.getTime());
								insertStatement.bindLong(3, mark.getPageId());
								int length = mark.getStylus().size();
								ByteBuffer byteBuff = ByteBuffer
										.allocate(length * 4);
								byteBuff.clear();
								List<Point> stylus = mark.getStylus();
								Iterator<Point> itPointIterator = stylus
										.iterator();
								while (itPointIterator.hasNext()) {
									Point pt = itPointIterator.next();
									byteBuff.putShort((short) pt.x);
									byteBuff.putShort((short) pt.y);
								}
								byte[] data = byteBufferToArray(byteBuff);
								insertStatement.bindBlob(4, data);
								insertStatement.execute();
							}

						}
						insertStatement.close();

					}

				} catch (Exception e) {
					Trace.DBGMSG(4, "%s", ErrorUtil
							.printStackTrace(e));

				}
			}
		}


	}

	/**
	 * Copies the bytes written so far, from index 0 up to the current position, out of the
	 * buffer's backing array; 3 points leave the position at 12 and give a 12-byte array. Returns
	 * null when nothing was written, as with an empty stroke. It needs an array-backed buffer,
	 * which ByteBuffer.allocate provides.
	 */
	private byte[] byteBufferToArray(ByteBuffer byteBuff) {
		byte[] data = null;
		int length = byteBuff.position();
		if (length > 0) {
			data = new byte[length];
			System.arraycopy(byteBuff.array(), 0, data, 0, length);
		}
		return data;
	}

	/**
	 * Counts TextHighlight entries in sqlite_master and, when there are none, creates the table
	 * and its book_id index. Returns true only when the table already existed; a fresh creation or
	 * a closed database both give false.
	 */
	protected boolean ensureTextHightlightTableExits() {
		boolean isExist = false;
		if (mDatabase != null) {
			Cursor cursor = mDatabase
					.rawQuery(
							"SELECT COUNT(*) FROM sqlite_master where type='table' and name='TextHighlight'",
							null);
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
			cursor.close();
			if (!isExist) {
				mDatabase
						.execSQL("CREATE TABLE IF NOT EXISTS TextHighlight(book_id INTEGER NOT NULL,type INTEGER NOT NULL,tip TEXT NOT NULL,paragraphA INTEGER NOT NULL,wordA INTEGER NOT NULL,charA INTEGER NOT NULL,paragraphB INTEGER NOT NULL,wordB INTEGER NOT NULL,charB INTEGER NOT NULL)");
				mDatabase
						.execSQL("CREATE INDEX TextHighlightIndex ON TextHighlight (book_id)");
			}

		}
		return isExist;
	}

	// TextPenMarks
	protected boolean ensureTextPenMarkTableExits() {
		boolean isExist = false;
		if (mDatabase != null) {
			Cursor cursor = mDatabase
					.rawQuery(
							"SELECT COUNT(*) FROM sqlite_master where type='table' and name='TxtPenMark'",
							null);
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
			cursor.close();
			if (!isExist) {
				mDatabase
						.execSQL("CREATE TABLE IF NOT EXISTS TxtPenMark(book_id INTEGER NOT NULL ,date INTEGER NOT NULL,"
								+ "textStyle TEXT NOT NULL,"
								+ "stylus BLOB NOT NULL,"
								+ "page INTEGER NOT NULL)"

						);
				mDatabase
						.execSQL("CREATE INDEX TxtPenMarkIndex ON TxtPenMark (book_id)");
			}

		}
		return isExist;
	}

	/**
	 * Same check-then-create for PenMark, the PDF stroke table; loadPenMarks also calls it before
	 * reading.
	 */
	protected boolean ensurePenMarkTableExits() {
		boolean isExist = false;
		if (mDatabase != null) {
			Cursor cursor = mDatabase
					.rawQuery(
							"SELECT COUNT(*) FROM sqlite_master where type='table' and name='PenMark'",
							null);
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
			cursor.close();
			if (!isExist) {
				mDatabase
						.execSQL("CREATE TABLE IF NOT EXISTS PenMark(book_id INTEGER NOT NULL ,date INTEGER NOT NULL,page INTEGER NOT NULL,"
								+ "stylus BLOB NOT NULL)");
				mDatabase
						.execSQL("CREATE INDEX PenMarkIndex ON PenMark (book_id)");
			}

		}
		return isExist;
	}

	
	/**
	 * Same check-then-create for Bookmarks, where model_id is the only column allowed to be NULL.
	 */
	protected boolean ensureBookmarkTableExits() {
		boolean isExist = false;
		if (mDatabase != null) {
			Cursor cursor = mDatabase
					.rawQuery(
							"SELECT COUNT(*) FROM sqlite_master where type='table' and name='Bookmarks'",
							null);
			if (cursor.moveToNext()) {
				if (cursor.getInt(0) > 0) {
					isExist = true;
				} else {
					isExist = false;
				}
			}
			cursor.close();
			if (!isExist) {
				// This CREATE TABLE has no IF NOT EXISTS, so it relies on the count check above
				// having found no table.
				mDatabase
						.execSQL("CREATE TABLE Bookmarks(book_id INTEGER NOT NULL ,bookmark_text TEXT NOT NULL,"
								+ "creation_time INTEGER NOT NULL,paragraph INTEGER NOT NULL,word INTEGER NOT NULL,"
								+ "char INTEGER NOT NULL,model_id TEXT )"

						);
				mDatabase
						.execSQL("CREATE INDEX bookmarkIndex ON Bookmarks (book_id)");
			}

		}
		return isExist;
	}

	// for Book
	private void createTables() {
		// Builds the book catalogue tables Books, Series and BookSeries on a fresh database, then
		// the four mark tables through the ensure helpers, which leave existing ones alone. Books
		// and BookSeries declare references to Files and Books; Files itself is created by
		// updateTables3.
		if (mDatabase != null) {
			mDatabase
					.execSQL("CREATE TABLE Books("
							+ "book_id INTEGER PRIMARY KEY,"
							+ "encoding TEXT,"
							+ "language TEXT,"
							+ "title TEXT NOT NULL,"
							+ "file_name TEXT UNIQUE NOT NULL,"
							+ "file_id INTEGER UNIQUE NOT NULL REFERENCES Files(file_id)"
							+ ")");
			mDatabase
					.execSQL("CREATE TABLE Series(series_id INTEGER PRIMARY KEY,name TEXT UNIQUE NOT NULL)");
			mDatabase
					.execSQL("CREATE TABLE BookSeries("
							+ "series_id INTEGER NOT NULL REFERENCES Series(series_id),"
							+ "book_id INTEGER NOT NULL UNIQUE REFERENCES Books(book_id),"
							+ "book_index INTEGER)");
			ensureBookmarkTableExits();
			ensureTextHightlightTableExits();
			ensureTextPenMarkTableExits();
			ensurePenMarkTableExits();

		}

	}

	/**
	 * Adds an index on BookSeries.book_id for looking up a book's series.
	 */
	private void updateTables2() {
		if (mDatabase != null) {
			mDatabase
					.execSQL("CREATE INDEX BookSeries_BookIndex ON BookSeries (book_id)");
		}
	}

	/**
	 * Creates the Files tree, where each row names one entry under parent_id and the pair (name,
	 * parent_id) must be unique.
	 */
	private void updateTables3() {
		if (mDatabase != null) {
			mDatabase.execSQL("CREATE TABLE Files(" + "file_id INTEGER PRIMARY KEY,"
					+ "name TEXT NOT NULL,"
					+ "parent_id INTEGER REFERENCES Files(file_id),"
					+ "size INTEGER,"
					+ "CONSTRAINT Files_Unique UNIQUE (name, parent_id)" + ")");
		}
	}

	/**
	 * Registers the physical file of every book in a file-info set and saves it, creates
	 * RecentBooks, then moves up to 20 recent entries from the LastOpenedBooks option group (keys
	 * Book0 to Book19) into it, blanking each option as it is read.
	 */
	private void updateTables4() {
		if (mDatabase != null) {
			final FileInfoSet fileInfos = new FileInfoSet();
			Cursor cursor = mDatabase.rawQuery("SELECT file_name FROM Books",
					null);
			while (cursor.moveToNext()) {
				fileInfos.check(ZLFile.createFileByPath(cursor.getString(0))
						.getPhysicalFile());
			}
			cursor.close();
			fileInfos.save();

			mDatabase
					.execSQL("CREATE TABLE RecentBooks("
							+ "book_index INTEGER PRIMARY KEY,"
							+ "book_id INTEGER REFERENCES Books(book_id)" + ")");
			ArrayList<Long> ids = new ArrayList<Long>();
			SQLiteStatement statement = mDatabase
					.compileStatement("SELECT book_id FROM Books WHERE file_name = ?");
			if (statement != null) {
				for (int i = 0; i < 20; ++i) {
					final ZLStringOption option = new ZLStringOption(
							"LastOpenedBooks", "Book" + i, "");
					String fileName = option.getValue();
					option.setValue("");
					try {
						statement.bindString(1, fileName);
						// simpleQueryForLong throws SQLiteDoneException, a subclass of
						// SQLException, when no book has that file name; the empty catch skips
						// such entries.
						long bookId = statement.simpleQueryForLong();
						if (bookId != -1) {
							ids.add(bookId);
						}
					} catch (SQLException e) {
					}
				}
				statement.close();
			}
			// Ids are saved in option order, Book0 first, so that order becomes book_index order.
			saveRecentBookIds(ids);
		}
	}

	/**
	 * Creates BookState and moves each book's saved reading position out of per-file options into
	 * it. The PositionInBuffer option picks which slot to read: a value of 2 selects Paragraph_2,
	 * Word_2 and Char_2.
	 */
	private void updateTables5() {
		if (mDatabase != null) {
			mDatabase
					.execSQL("CREATE TABLE BookState("
							+ "book_id INTEGER UNIQUE NOT NULL REFERENCES Books(book_id),"
							+ "paragraph INTEGER NOT NULL,"
							+ "word INTEGER NOT NULL," + "char INTEGER NOT NULL" + ")");
			Cursor cursor = mDatabase.rawQuery(
					"SELECT book_id,file_name FROM Books", null);
			SQLiteStatement statement = mDatabase
					.compileStatement("INSERT INTO BookState (book_id,paragraph,word,char) VALUES (?,?,?,?)");
			if (statement != null) {
				while (cursor.moveToNext()) {
					final long bookId = cursor.getLong(0);
					String fileName = cursor.getString(1);
					int position = new ZLIntegerOption(fileName,
							"PositionInBuffer", 0).getValue();
					int paragraph = new ZLIntegerOption(fileName, "Paragraph_"
							+ position, 0).getValue();
					int word = new ZLIntegerOption(fileName, "Word_" + position,
							0).getValue();
					int chr = new ZLIntegerOption(fileName, "Char_" + position,
							0).getValue();
					// A position of all zeros is not stored, but the file's option group is
					// removed either way.
					if ((paragraph != 0) || (word != 0) || (chr != 0)) {
						statement.bindLong(1, bookId);
						statement.bindLong(2, paragraph);
						statement.bindLong(3, word);
						statement.bindLong(4, chr);
						statement.execute();
					}
					ZLConfig.Instance().removeGroup(fileName);
				}
				cursor.close();
				statement.close();
			}
		}
	}

	/**
	 * Links every book to a Files row and then drops the file_name column. Books whose path maps
	 * to no file id (-1) are deleted; the rest get file_id set. Books is then rebuilt by renaming
	 * it, creating the new layout, copying the five kept columns and dropping the old table, so
	 * book_id values stay the same.
	 */
	private void updateTables6() {
		if (mDatabase != null) {
			final FileInfoSet infoSet = new FileInfoSet();
			Cursor cursor = mDatabase.rawQuery("SELECT file_name FROM Books",
					null);
			while (cursor.moveToNext()) {
				infoSet.check(ZLFile.createFileByPath(cursor.getString(0))
						.getPhysicalFile());
			}
			cursor.close();
			infoSet.save();

			cursor = mDatabase.rawQuery(
					"SELECT book_id,file_name FROM Books", null);
			SQLiteStatement deleteStatement = mDatabase
					.compileStatement("DELETE FROM Books WHERE book_id = ?");
			SQLiteStatement updateStatement = mDatabase
					.compileStatement("UPDATE Books SET file_id = ? WHERE book_id = ?");
			while (cursor.moveToNext()) {
				final long bookId = cursor.getLong(0);
				final long fileId = infoSet.getId(ZLFile
						.createFileByPath(cursor.getString(1)));
				if (fileId == -1) {
					deleteStatement.bindLong(1, bookId);
					deleteStatement.execute();
				} else {
					updateStatement.bindLong(1, fileId);
					updateStatement.bindLong(2, bookId);
					updateStatement.execute();
				}
			}
			cursor.close();
			deleteStatement.close();
			updateStatement.close();

			mDatabase.execSQL("ALTER TABLE Books RENAME TO Books_Obsolete");
			mDatabase
					.execSQL("CREATE TABLE Books("
							+ "book_id INTEGER PRIMARY KEY,"
							+ "encoding TEXT,"
							+ "language TEXT,"
							+ "title TEXT NOT NULL,"
							+ "file_id INTEGER UNIQUE NOT NULL REFERENCES Files(file_id)"
							+ ")");
			mDatabase
					.execSQL("INSERT INTO Books (book_id,encoding,language,title,file_id) "
							+ "SELECT book_id,encoding,language,title,file_id FROM Books_Obsolete");
			mDatabase.execSQL("DROP TABLE Books_Obsolete");
		}
	}

	/**
	 * Removes series whose name is over 200 characters, together with their BookSeries links and
	 * their books: one 250-character series with 3 books deletes one Series row, 3 BookSeries rows
	 * and 3 Books rows. Returns early when no name is that long.
	 */
	private void updateTables7() {
		if (mDatabase != null) {
			final ArrayList<Long> seriesIDs = new ArrayList<Long>();
			Cursor cursor = mDatabase.rawQuery(
					"SELECT series_id,name FROM Series", null);
			while (cursor.moveToNext()) {
				if (cursor.getString(1).length() > 200) {
					seriesIDs.add(cursor.getLong(0));
				}
			}
			cursor.close();
			if (seriesIDs.isEmpty()) {
				return;
			}

			final ArrayList<Long> bookIDs = new ArrayList<Long>();
			for (long id : seriesIDs) {
				cursor = mDatabase.rawQuery(
						"SELECT book_id FROM BookSeries WHERE series_id=" + id,
						null);
				while (cursor.moveToNext()) {
					bookIDs.add(cursor.getLong(0));
				}
				cursor.close();
				mDatabase.execSQL("DELETE FROM BookSeries WHERE series_id="
						+ id);
				mDatabase.execSQL("DELETE FROM Series WHERE series_id=" + id);
			}
			// Books are deleted only after every long series has been handled, using ids gathered
			// across all of them.
			for (long id : bookIDs) {
				mDatabase.execSQL("DELETE FROM Books WHERE book_id=" + id);
			}
		}
	}

	/**
	 * Resolves fileId through a FileInfoSet built for that id, giving null when no file is found
	 * for it.
	 */
	protected Book createBook(long id, long fileId, String title,
			String encoding, String language) {
		final FileInfoSet infos = new FileInfoSet(fileId);
		return createBook(id, infos.getFile(fileId), title, encoding, language);
	}

	/**
	 * Returns null instead of a Book when file is null.
	 */
	protected Book createBook(long id, ZLFile file, String title,
			String encoding, String language) {
		return file != null ? new Book(id, file, title, encoding, language)
				: null;
	}

	protected void setSeriesInfo(Book book, String series, long index) {
		book.setSeriesInfoWithNoCheck(series, index);
	}

	/**
	 * FileInfo takes its arguments as (name, parent, id), a different order from this method's
	 * parameters.
	 */
	protected FileInfo createFileInfo(long id, String name,
			FileInfo parent) {
		return new FileInfo(name, parent, id);
	}

	/**
	 * The bookmark loaders build every Bookmark through this overridable method; wordIndex is the
	 * value stored in the word column.
	 */
	protected Bookmark createBookmark(int bookId, String text,
			Date creationDate, String modelId, int paragraphIndex,
			int wordIndex, int charIndex) {
		return new Bookmark(bookId, text, creationDate, modelId,
				paragraphIndex, wordIndex, charIndex);

	}
}
