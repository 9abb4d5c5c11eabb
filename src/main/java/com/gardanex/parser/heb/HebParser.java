package com.gardanex.parser.heb;

import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

/**
 * Bridge to the native HEB parser: pages are pictures with hot areas, and a page may carry a
 * sub-book (an epub) that is written out when opened. Loading the class also loads the native
 * library.
 */
public final class HebParser {

	static {
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(), "hw_parser_heb");
	}

	private HebParser() {
	}

	public static String GetHebParserVersion() {
		return GetVersion();
	}

	/**
	 * Opens the book for the calls below; info gets {page count, page width, page height}. 0 on
	 * success.
	 */
	public static native int OpenBook(String strFile, int[] info);

	/**
	 * The page's picture as encoded bytes, null when there is none.
	 */
	public static native byte[] GetPageImage(int page);

	public static native boolean HasEpubFile(int page);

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
