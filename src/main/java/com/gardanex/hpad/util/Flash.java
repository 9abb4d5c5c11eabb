/*
 * Reads two values from a native library loaded by the static block: getDevID returns the native
 * string, or "0" when it is null, and getKey returns the native bytes, or null if the call throws
 * an Exception.
 */
package com.gardanex.hpad.util;

public class Flash {
	private native static String get(int type);
	private native static byte[] getBytes(int type);
	static {
		try {
	    	LibPath.load("com.gardanex.hpad.reader", "policyjni");
		} catch (Exception e) {
		} 
	}
	public static String getDevID() {
		String id = null;
		id = get(0);
		if (null == id) {
			id = "0";
		}
		return id;
	}
	public static byte[] getKey() {
		byte[] key = null;
		try {
			key = getBytes(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
}
