/*
 * Checks that page starts kept in the layout cache under a style key are written to a file beside
 * the book and read back after the cache is cleared. A file at that place holding some other
 * object gives no entry when the book opens again.
 */
package com.gardanex.hpad.zlibrary.text.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

public class ZLTextPageLayoutCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A book's page starts are saved in .layout beside it and read back when it opens again; a
	 * file there that holds something else is not read.
	 */
	@Test
	public void aSavedLayoutIsReadBackAndAnyOtherFileIsNot() throws Exception {
		final String book = new File(folder.getRoot(), "book.txt").getPath();
		final ZLTextPageLayout layout = new ZLTextPageLayout();
		layout.getPages().add(new ZLTextFixedPosition(3, 1, 0));
		ZLTextPageLayoutCache.getInstance().put("style", layout);
		// The file goes into a .layout folder next to the book, named from the book's file name
		// and the 120 passed here, as book.txt.120.layout.
		ZLTextPageLayoutCache.getInstance().saveToFile(book, 120);
		// Clearing empties memory, so the get below can only see what initFromFile loaded.
		ZLTextPageLayoutCache.getInstance().clear();
		ZLTextPageLayoutCache.getInstance().initFromFile(book, 120);
		assertEquals(new ZLTextFixedPosition(3, 1, 0), ZLTextPageLayoutCache.getInstance().get("style").getPages().get(0));

		// A serialized Date is a valid object stream but not a layout, so after reading, "style"
		// stays absent.
		final ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(new File(folder.getRoot(), ".layout/book.txt.120.layout")));
		out.writeObject(new Date());
		out.close();
		ZLTextPageLayoutCache.getInstance().clear();
		ZLTextPageLayoutCache.getInstance().initFromFile(book, 120);
		assertNull(ZLTextPageLayoutCache.getInstance().get("style"));
	}
}
