/*
 * Integer book type codes for UMD files, with BOOK_TYPE_UNKNOWN as -1 and the other three kinds as
 * 1 to 3.
 */
package com.gardanex.parser.umd;

public class UmdFileType {
	public static final int BOOK_TYPE_UNKNOWN = -1;
	public static final int BOOK_TYPE_TEXT = 1;
	public static final int BOOK_TYPE_CARTTON = 2;
	public static final int BOOK_TYPE_COMIC_BOOK = 3;
}
