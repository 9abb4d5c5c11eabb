package com.gardanex.parser.heb;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookPage;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.ireader.bookmodel.FormatedBookReader;
import com.gardanex.hpad.ireader.bookmodel.HebBook;
import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

/**
 * Reader that lays out a heb book through the native parser: pages are pictures with hot areas,
 * and a page may carry a sub-book (an epub) that is written out when opened.
 */
public class HebParser extends BookReader implements FormatedBookReader {

	static {
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(), "hw_parser_heb");
	}

	protected String strFilePath;

	public HebParser(BookModel model) {
		super(model);
	}

	public boolean readBook() {
		BookModel bookModel = getBookModel();
		if (bookModel == null) {
			return false;
		}
		strFilePath = bookModel.Book_2.File.getPhysicalFile().getPath();
		int[] info = new int[3];
		if (OpenBook(strFilePath, info) != 0) {
			return false;
		}
		bookModel.mImageBook = new HebBook(bookModel, info[0], info[1], info[2]);
		setMainTextModel();
		pushKind((byte) 0);
		insertEndOfSectionParagraph();
		return true;
	}

	public boolean fillPage(BookPage page, int nIdx, int width, int height, boolean isRFPage) {
		if (!(page instanceof HebBook.HebPage)) {
			return false;
		}
		byte[] image = GetPageImage(nIdx);
		if (image == null || !page.setPage(image)) {
			return false;
		}
		if (HasEpubFile(nIdx)) {
			((HebBook.HebPage) page).mEpubFilePath = strFilePath + "." + nIdx + ".epub";
		}
		return true;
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
