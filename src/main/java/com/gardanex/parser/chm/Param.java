/*
 * Holds one name and value pair of a raw contents entry.
 */
package com.gardanex.parser.chm;

public class Param {
	String name = null;
	String value = null;
	
	//test
	void TestContentAdd(){
	}
}
