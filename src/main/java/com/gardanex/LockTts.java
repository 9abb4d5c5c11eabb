/*
 * Holds four static Object instances that any class can share, for example as synchronization
 * monitors.
 */
package com.gardanex;

public class LockTts {
	public static Object lockSyn = new Object();
	public static Object LockInput = new Object();
	public static Object LockOutput = new Object();
	public static Object LockPlayer = new Object();
}
