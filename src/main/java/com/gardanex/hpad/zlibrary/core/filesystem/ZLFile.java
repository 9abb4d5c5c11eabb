package com.gardanex.hpad.zlibrary.core.filesystem;

import java.io.File;

/**
 * A book file, known by its path.
 */
public abstract class ZLFile {
	public static ZLFile createFileByPath(String path) {
		return new ZLPhysicalFile(new File(path));
	}

	public abstract String getPath();

	/**
	 * The file on disk that holds this file.
	 */
	public abstract ZLPhysicalFile getPhysicalFile();
}
