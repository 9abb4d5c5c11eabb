/*
 * Holds one contents entry: its title, page file and child entries.
 */
package com.gardanex.parser.chm;

public class ContentInfo {
	String title;
	String htmlFile;
	ContentInfo subContentInfo[];
	
	//test
	void TestContentAdd(){
	}
}
