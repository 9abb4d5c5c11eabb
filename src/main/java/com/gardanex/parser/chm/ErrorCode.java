/*
 * Integer status codes, where zero is success and minus one an unknown failure.
 */
package com.gardanex.parser.chm;

public class ErrorCode {
	public static final int ERR_SUCCESS = 0;
	public static final int ERR_INVALID_PARAM = 1;
	public static final int ERR_UNKNOWN = -1;
}
