package com.gardanex;

import android.util.Log;

/**
 * Debug trace of the reader. Level 1 is a debug message, 2 an info, 4 an error; the text is
 * formatted printf-style when arguments are given.
 */
public final class Trace {
	public static void DBGMSG(int level, String fmt, Object... args) {
		final int priority = level >= 4 ? Log.ERROR : (level >= 2 ? Log.INFO : Log.DEBUG);
		Log.println(priority, "Trace", args.length == 0 ? fmt : String.format(fmt, args));
	}
}
