package com.gardanex.parser.heb;

import com.gardanex.hpad.ireader.Paths;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookPage;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.ireader.bookmodel.FormatedBookReader;
import com.gardanex.hpad.ireader.bookmodel.HebBook;
import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.File;

/**
 * Reader that lays out a heb book through the native parser: pages are pictures with hot areas,
 * and a page may carry a sub-book (an epub) that is written out when opened.
 */
public class HebParser extends BookReader implements FormatedBookReader {

	static {
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(), "hw_parser_heb");
	}

	public HebParser(BookModel model) {
		super(model);
	}

	public boolean readBook() {
		BookModel bookModel = getBookModel();
		if (bookModel == null) {
			return false;
		}
		int[] info = new int[3];
		if (OpenBook(bookModel.Book_2.File.getPhysicalFile().getPath(), info) != 0) {
			return false;
		}
		bookModel.mImageBook = new HebBook(bookModel, info[0], info[1], info[2]);
		setMainTextModel();
		pushKind((byte) 0);
		insertEndOfSectionParagraph();
		return true;
	}

	/**
	 * The page gets its picture, and the path its sub-book is written to when it has one.
	 */
	public boolean fillPage(BookPage page, int nIdx, int width, int height, boolean isRFPage) {
		if (!(page instanceof HebBook.HebPage)) {
			return false;
		}
		HebBook.HebPage hebPage = (HebBook.HebPage) page;
		byte[] image = GetPageImage(nIdx);
		if (image == null) {
			return false;
		}
		try {
			hebPage.enter();
			// setPage reports false even when the picture decodes, so isValid tells.
			hebPage.setPage(image);
		} finally {
			hebPage.leave();
		}
		if (HasEpubFile(nIdx)) {
			File epub = new File(Paths.cacheDirectory(), "heb" + nIdx + ".epub");
			epub.getParentFile().mkdirs();
			hebPage.mEpubFilePath = epub.getPath();
		}
		return hebPage.isValid();
	}

	public static String GetHebParserVersion() {
		return GetVersion();
	}

	private static native int OpenBook(String strFile, int[] info);

	private static native byte[] GetPageImage(int page);

	private static native boolean HasEpubFile(int page);

	private static native String GetVersion();

	/**
	 * Hot area at (x, y) of a page: 0 with tip, itemnum {area, content index} and pts {n, x1, y1,
	 * ...}; 2 with pts[0] = n when pts is too small; 1 when no area is there.
	 */
	public static native int GetAreaDataInfoByCoordinate(int page, int x, int y, char[] tip,
			int[] itemnum, int[] pts);

	/**
	 * Writes the page's sub-book to path; 0 on success.
	 */
	public static native int CreateEpubFile(String path, int page);
}
