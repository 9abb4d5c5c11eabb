/*
 * Wraps a native initialisation call: init reports true only when it returns 0, and false for any
 * other result or an Exception.
 */
package com.gardanex.hpad.util;

public class Gt {
	private native static int ini();
	static {
		try {
	    	LibPath.load("com.gardanex.hpad.reader", "policyjni");
		} catch (Exception e) {
		}
	}
    public static boolean init() {
    	boolean isOK = false;
    	try {
    		if (0 == ini()) {
    			isOK = true;
    		}
    	} catch (Exception e) {
    	}
    	return isOK;
    }
}
