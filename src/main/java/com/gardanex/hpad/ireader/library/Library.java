package com.gardanex.hpad.ireader.library;

import com.gardanex.hpad.ireader.Paths;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * The books found in the books directory, and the list of recently opened ones (newest first).
 */
public final class Library {
	private static Library ourInstance;
	private final List<Book> myBooks = new LinkedList<Book>();
	private final LinkedList<Book> myRecentBooks = new LinkedList<Book>();

	public static Library getInstance() {
		if (ourInstance == null) {
			ourInstance = new Library();
		}
		return ourInstance;
	}

	private Library() {
	}

	public synchronized void addBookToRecentList(Book book) {
		if (book != null) {
			myRecentBooks.remove(book);
			myRecentBooks.addFirst(book);
		}
	}

	public synchronized void clear() {
		myBooks.clear();
	}

	/**
	 * Collects the book files under the books directory; each book takes its file id and is
	 * titled by its file name.
	 */
	public synchronized void synchronize() {
		myBooks.clear();
		final FileInfoSet fileInfos = new FileInfoSet();
		final List<File> files = new LinkedList<File>();
		collectBooks(new File(Paths.BooksDirectoryOption.getValue()), files);
		for (File file : files) {
			fileInfos.check(ZLFile.createFileByPath(file.getPath()));
		}
		fileInfos.save();
		for (File file : files) {
			final ZLFile zlFile = ZLFile.createFileByPath(file.getPath());
			final String name = file.getName();
			myBooks.add(new Book(fileInfos.getId(zlFile), zlFile, name.substring(0, name.lastIndexOf('.')), null, null));
		}
	}

	private static void collectBooks(File dir, List<File> files) {
		final File[] children = dir.listFiles();
		if (children != null) {
			for (File file : children) {
				final String name = file.getName().toLowerCase();
				if (file.isDirectory()) {
					collectBooks(file, files);
				} else if (name.matches(".*\\.(pdf|txt|epub|hpub|heb|htxt|umd|htm|html|chm)")) {
					files.add(file);
				}
			}
		}
	}

	/**
	 * A tree of the books whose title holds the pattern, ignoring case.
	 */
	public synchronized LibraryTree searchBooks(String pattern) {
		final RootTree root = new RootTree();
		final String lowerCasePattern = pattern.toLowerCase();
		for (Book book : myBooks) {
			if (book.getTitle().toLowerCase().contains(lowerCasePattern)) {
				new BookTree(root, book);
			}
		}
		return root;
	}
}
