/*
 * Pairs a font size with a screen width, one entry of UmdParser's layout list.
 */
package com.gardanex.parser.umd;

public class FontSizeScreenWidth {

	int fontSize;
	int screenWidth;

	void TestContentAdd() {
	}
}
