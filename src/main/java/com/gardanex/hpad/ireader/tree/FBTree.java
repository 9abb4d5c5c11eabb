package com.gardanex.hpad.ireader.tree;

import com.gardanex.hpad.zlibrary.core.tree.ZLTree;

/**
 * A node of the library's book list, ordered by name (the root has none and comes first).
 */
public abstract class FBTree extends ZLTree<FBTree> implements Comparable<FBTree> {
	protected FBTree() {
		super();
	}

	protected FBTree(FBTree parent) {
		super(parent);
	}

	public abstract String getName();

	public int compareTo(FBTree tree) {
		final String name = getName();
		final String other = tree.getName();
		if (name == null || other == null) {
			return name == other ? 0 : (name == null ? -1 : 1);
		}
		return name.compareToIgnoreCase(other);
	}
}
