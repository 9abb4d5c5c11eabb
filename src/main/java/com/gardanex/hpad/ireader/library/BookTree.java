/*
 * A library tree node for one book, named by the book's title.
 */
package com.gardanex.hpad.ireader.library;

public class BookTree extends LibraryTree {
	public final Book Book;

	BookTree(LibraryTree parent, Book book) {
		super(parent);
		Book = book;
	}

	@Override
	public String getName() {
		return Book.getTitle();
	}
}
