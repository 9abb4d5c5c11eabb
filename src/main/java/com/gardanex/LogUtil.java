/*
 * Times repeated calls and keeps the text lines for later export. An instance runs
 * functionStart()/functionEnd() pairs, which add numbered timing lines and total the count and
 * milliseconds. skipOutofFunc() then adds a summary line and files the instance's list in a static
 * map that all instances share, keyed by callee name.
 */
package com.gardanex;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LogUtil {	
	private static LinkedHashMap<String, List<String>> funcLogMap = new LinkedHashMap<String, List<String>>();

	private int count;
	private int timeCount;
	private List<String> funcLogList;
	private long funcStartTime;
	private long funcEndTime;
	private boolean isReset;
	
	public LogUtil() {
		count = 0;
		timeCount = 0;
		funcLogList = null;
		funcStartTime = 0;
		funcEndTime = 0;
		isReset = false;
		funcLogList = new ArrayList<String>();
	}
	
	public void functionStart() {
		funcStartTime = System.currentTimeMillis();
	}
	
	public void functionEnd(String callFuncName, String calledFuncName, boolean hasLog) {
		funcEndTime = System.currentTimeMillis();
		count++;
		// Without an earlier functionStart() the start time is 0, so the elapsed value becomes the
		// whole epoch time.
		long subTime = funcEndTime - funcStartTime;
		timeCount += (int)subTime;
		String log = callFuncName + " ----- " + Integer.toString(count) + " ----- " + calledFuncName 
			+ " ----- " + Integer.toString((int)subTime) + " millis";
		if (hasLog) {
			Log.e(callFuncName, log);
		}
		funcLogList.add(log);
	}
	
	public void skipOutofFunc(String callFuncName, String calledFuncName, boolean hasLog) {
		String log = callFuncName + " call " + calledFuncName + " " + Integer.toString(count) + " times, "
			+ "uses " + Integer.toString(timeCount) + " millis";
		if (hasLog) {
			Log.e(callFuncName, log);
		}
		funcLogList.add(log);
		// The list is stored by reference, so later lines still appear in the map. A repeated name
		// replaces the earlier list.
		funcLogMap.put(calledFuncName, funcLogList);
	}
	
	public void reset(boolean all) {
		// Only the first call on each instance has any effect.
		if (isReset) {
			return;
		}
		isReset = true;
		count = 0;
		timeCount = 0;
		if (all) {
			funcLogMap.clear();
		}
	}
	
	public static void getLogFile(String path, String calledFuncName) {
		if (funcLogMap == null ) {
			return;
		}
		StringBuffer buf = new StringBuffer();
		Iterator<String> it = funcLogMap.keySet().iterator();
		int i;
		while (it.hasNext()) {
			String key = it.next();
			// A null name dumps every list in map insertion order. Otherwise only the named list
			// is written, and the loop stops after one pass. An empty map gives an empty file.
			if (calledFuncName == null) {
				List<String> tmpList2 = new ArrayList<String>();
				tmpList2.addAll(funcLogMap.get(key));
				
				for (i = 0; i < tmpList2.size(); i++) {
					buf.append(tmpList2.get(i));
					buf.append("\r\n");
				}
				continue;
			}
			List<String> tmpList = new ArrayList<String>();
			if (funcLogMap.containsKey(calledFuncName)) {
				tmpList.addAll(funcLogMap.get(calledFuncName));
			}
			
			for (i = 0; i < tmpList.size(); i++) {
				buf.append(tmpList.get(i));
				buf.append("\r\n");
			}
			break;
		}
		try {
			FileOutputStream file = new FileOutputStream(path);
			String s = buf.toString();
			// The text is encoded with the platform default charset and uses CRLF line ends; the
			// file is truncated first.
			byte bytes[] = s.getBytes();
			for (i = 0; i < bytes.length; i++) {
				try {
					file.write(bytes[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
