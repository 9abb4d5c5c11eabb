/*
 * Holds one chapter title string, as returned by UmdParser's chapter title natives.
 */
package com.gardanex.parser.umd;

public class Title {
	String strTitle;

	void TestContentAdd() {
	}
}
