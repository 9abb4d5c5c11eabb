/*
 * Handles uncaught exceptions by writing a report to a fixed text file on external storage: the
 * exception message, then one "ClassName line" entry per stack frame. FileWriter opens without
 * append, so each report replaces the previous one.
 */
package com.gardanex.hpad.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExceptionLog implements Thread.UncaughtExceptionHandler {
	public void uncaughtException(Thread thread, Throwable ex) {
		// mkdir creates only one level, so the parent folder is made before the log folder; if
		// either step fails, nothing is written.
		File dir = new File("/sdcard/hanvon/");
		if (dir.exists() || dir.mkdir()) {
			File dir2 = new File("/sdcard/hanvon/log/");
			if (dir2.exists() || dir2.mkdir()) {
				FileWriter fw = null;
				try {
					fw = new FileWriter(
							"/sdcard/hanvon/log/log.txt");
					// fall back to the exception itself when it has no cause
					Throwable source = ex.getCause() != null ? ex.getCause() : ex;
					StackTraceElement[] error_point = source.getStackTrace();
					fw.write(ex.getMessage() + "\n\n");
					for (int i = 0; i < error_point.length; i++)
						fw.write(error_point[i].getClassName() + " "
								+ error_point[i].getLineNumber() + "\n");
					fw.flush();
					fw.close();
				} catch (IOException e) {
					ex.printStackTrace();
				} finally {
					if (fw != null) {
						try {
							fw.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}
}
