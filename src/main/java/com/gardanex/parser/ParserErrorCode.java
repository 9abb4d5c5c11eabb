/*
 * Integer status codes for parser results, with zero meaning success.
 */
package com.gardanex.parser;

public class ParserErrorCode {
	public static final int SUCCESS = 0;
	public static final int ERROR_PARAM = 1;
	public static final int ERROR_MEMORY = 2;
	public static final int NORMAL_ERROR = 3;
	
}
