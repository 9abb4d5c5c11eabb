/*
 * Groups a UMD book's metadata fields, the type returned by UmdParser's GetFileBasicInfo.
 */
package com.gardanex.parser.umd;

public class UmdFileBasicInfo {
	String title;
	String author;
	String vender;
	int fileType;
	String gender;
	String publishDate;
	String publisher;
	int contentLen;

	void TestContentAdd() {
	}
}
