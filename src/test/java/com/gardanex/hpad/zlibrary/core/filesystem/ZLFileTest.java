/*
 * Checks that a file made from a path keeps that path, non-ASCII name included, and serves as its
 * own physical file. It also checks that an encrypted physical file keeps its password and an
 * opening flag.
 */
package com.gardanex.hpad.zlibrary.core.filesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ZLFileTest {
	@Test
	public void filesKeepTheirPathAndAreTheirOwnPhysicalFile() {
		final String path = "/sdcard/books/书.txt";
		final ZLFile file = ZLFile.createFileByPath(path);
		// For a plain path the physical file's path is the very string it was made from.
		assertEquals(path, file.getPhysicalFile().getPath());
		assertEquals(path, new ZLPhysicalFile(new File(path)).getPath());

		// The PDF parser casts the book's physical file back to the encrypted file it was opened as.
		final ZLEncryptedPhysicalFile pdf = new ZLEncryptedPhysicalFile("/sdcard/a.pdf", "pw");
		final ZLFile bookFile = pdf;
		// getPhysicalFile on the encrypted file gives back the same object, so a cast to the
		// encrypted type keeps the password.
		assertSame(pdf, (ZLEncryptedPhysicalFile) bookFile.getPhysicalFile());
		assertEquals("pw", pdf.getPassword());
		// The opening flag starts false and then reports whatever the setter last stored.
		assertFalse(pdf.isEncryptionOpenning());
		pdf.setEncryptionOpenning(true);
		assertTrue(pdf.isEncryptionOpenning());
	}
}
