/*
 * Turns a throwable's stack trace into a string, and returns an empty string instead of null when
 * given null.
 */
package com.gardanex;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ErrorUtil
{
	ErrorUtil()		
	{
		
	}

	public static String printStackTrace(Throwable e)
	{
		StringWriter out = null;
		String errorString = null;

		if (e != null)
		{
			out = new StringWriter(256);
			e.printStackTrace(new PrintWriter(out));
			errorString = out.toString();
		}
		
		if(errorString == null)
			errorString = new String("");

		return errorString;
	}
}
