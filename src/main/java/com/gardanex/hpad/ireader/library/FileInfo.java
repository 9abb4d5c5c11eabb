/*
 * Node in a tree of files, holding a name, an id and a file size.
 */
package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.zlibrary.core.tree.ZLTree;

public final class FileInfo extends ZLTree<FileInfo> {
	public long Id;
	public final String Name;
	/**
	 * Unless they are set, both the size and the id from the two-argument constructor stay at -1.
	 */
	public long FileSize = -1;

	public FileInfo(String name, FileInfo parent, long id) {
		super(parent);
		Name = name;
		Id = id;
	}

	public FileInfo(String name, FileInfo parent) {
		this(name, parent, -1);
	}
}
