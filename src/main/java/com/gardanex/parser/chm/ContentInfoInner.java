/*
 * Holds one raw contents entry from native code: its parameters and children.
 */
package com.gardanex.parser.chm;

public class ContentInfoInner {
	Param paramList[];
	ContentInfoInner subContentInfoList[];
	
	//test
	void TestContentAdd(){
	}
}
