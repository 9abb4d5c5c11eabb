/*
 * Builds small epubs with java.util.zip and can flag one entry as encrypted by editing its central
 * directory record. Checks that DRMDecryptor reports the flags and that GardanexDRMZipFile gives
 * unflagged entries as text and the flagged one as empty. The DRMDecryptor queries answer for the
 * book last passed to InitEpub, so each book is initialised before it is asked about.
 */
package com.gardanex.drmsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritazo.ys.zip.GardanexDRMZipFile;
import com.pritazo.ys.zip.InputStreamHolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DRMDecryptorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An epub of two entries; the second is marked encrypted in the zip directory when asked. */
	private File book(String name, boolean marked) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String entry : new String[] { "OEBPS/plain.html", "OEBPS/locked.html" }) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(("<p>" + entry + " 正文</p>").getBytes("UTF-8"));
			zip.closeEntry();
		}
		zip.close();
		byte[] data = bytes.toByteArray();
		// Looks for a directory record signature (bytes 0x50 0x4b 1 2) whose name at offset 46 is
		// the 17-byte "OEBPS/locked.html" and sets bit 0 of its flags at offset 8; the local
		// header is left as it was.
		for (int p = 0; marked && p + 46 < data.length; ++p) {
			if ((data[p] & 0xFF) == 0x50 && data[p + 1] == 0x4b && data[p + 2] == 1 && data[p + 3] == 2
					&& new String(data, p + 46, 17, "UTF-8").equals("OEBPS/locked.html")) {
				data[p + 8] |= 1;
			}
		}
		File file = new File(folder.getRoot(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	private static String read(final File file, String entry) throws Exception {
		InputStream in = new GardanexDRMZipFile(new InputStreamHolder() {
			public InputStream getInputStream() throws java.io.IOException {
				return new FileInputStream(file);
			}
		}, file.getPath()).getInputStream(entry);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		// Stops on the first read that returns 0 or -1, so an entry that yields nothing reads as
		// the empty string.
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void plainEntriesOpenAndEncryptedOnesAreNotDecrypted() throws Exception {
		File plain = book("plain.epub", false);
		assertEquals(0, DRMDecryptor.InitEpub(plain.getPath()));
		assertFalse(DRMDecryptor.IsEpubEncrypted());
		assertEquals("<p>OEBPS/locked.html 正文</p>", read(plain, "OEBPS/locked.html"));

		File locked = book("locked.epub", true);
		assertEquals(0, DRMDecryptor.InitEpub(locked.getPath()));
		assertTrue(DRMDecryptor.IsEpubEncrypted());
		assertTrue(DRMDecryptor.IsFileEncrypted("OEBPS/locked.html"));
		assertFalse(DRMDecryptor.IsFileEncrypted("OEBPS/plain.html"));
		assertEquals("<p>OEBPS/plain.html 正文</p>", read(locked, "OEBPS/plain.html"));
		assertEquals("", read(locked, "OEBPS/locked.html"));
		byte[] out = new byte[64];
		// The call is expected to refuse with -1 and leave the output buffer all zero.
		assertEquals(-1, DRMDecryptor.Decrypt(1, out, 10, 10, 64, out, 1));
		assertArrayEquals(new byte[64], out);
	}
}
