/*
 * Base of the library's list nodes, made either as a root or under a parent.
 */
package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.ireader.tree.FBTree;

public abstract class LibraryTree extends FBTree {
	protected LibraryTree() {
		super();
	}

	protected LibraryTree(LibraryTree parent) {
		super(parent);
	}
}
