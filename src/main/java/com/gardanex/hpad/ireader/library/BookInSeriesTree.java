/*
 * Tree node for a book inside a series, which sorts its siblings by their series index before any
 * other ordering.
 */
package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.ireader.tree.FBTree;

public final class BookInSeriesTree extends BookTree {
	BookInSeriesTree(LibraryTree parent, Book book) {
		super(parent, book);
	}

	public int compareTo(FBTree tree) {
		if (tree instanceof BookInSeriesTree) {
			// The index difference gives the sign of the order, e.g. index 3 against 5 gives -2,
			// so this node sorts first.
			long diff = Book.getSeriesInfo().Index - ((BookTree)tree).Book.getSeriesInfo().Index;
			if (diff != 0) {
				return (int)diff;
			}
		}
		// Equal indexes, or a node of another type, fall back to the ordering in BookTree.
		return super.compareTo(tree);
	}
}
