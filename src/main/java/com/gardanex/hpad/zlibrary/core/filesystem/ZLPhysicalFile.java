/*
 * A file on disk: its path is the wrapped File's path, and it is its own physical file.
 */
package com.gardanex.hpad.zlibrary.core.filesystem;

import java.io.File;

public class ZLPhysicalFile extends ZLFile {
	private final File myFile;

	public ZLPhysicalFile(File file) {
		myFile = file;
	}

	@Override
	public String getPath() {
		return myFile.getPath();
	}

	@Override
	public ZLPhysicalFile getPhysicalFile() {
		return this;
	}
}
