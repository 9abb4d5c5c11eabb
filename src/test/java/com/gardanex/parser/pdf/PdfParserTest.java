/*
 * Writes small PDF files by hand and checks PdfParser and the reader's model against them. pdf()
 * lays out numbered objects and works out their xref offsets. book() makes a two-page outlined
 * document for page size, outline, text rects, search and rendering, and locked() makes a one-page
 * document under a user password. The parser tests take the single instance, call HWPDF_InitParser
 * before anything else and destroy the parser at the end.
 */
package com.gardanex.parser.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLEncryptedPhysicalFile;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class PdfParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A PDF file of the given objects (numbered from 1), written by hand with its xref table. */
	private String pdf(String name, String trailer, String... objects) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
		// The table has objects.length + 1 entries, entry 0 being the free head; every in-use
		// entry is 20 bytes: a 10-digit offset, the generation, n, then a space and newline.
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			// out.size() before the write is the object's byte offset, so the first object sits at
			// 9, just past the header.
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes("ISO-8859-1"));
		}
		// startxref must point at the xref keyword itself, so its offset is taken before the table
		// is written.
		int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R " + trailer
				+ " >>\nstartxref\n" + start + "\n%%EOF\n").getBytes("ISO-8859-1"));
		File file = new File(folder.getRoot(), name);
		FileOutputStream f = new FileOutputStream(file);
		out.writeTo(f);
		f.close();
		return file.getPath();
	}

	private static String stream(String content) {
		// /Length counts chars, which match bytes because the content is ASCII written as
		// ISO-8859-1.
		return "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
	}

	private static String page(int contents) {
		return "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] /Contents " + contents
				+ " 0 R /Resources << /Font << /F1 8 0 R >> >> >>";
	}

	/**
	 * Objects are numbered in argument order: 1 catalog, 2 page tree, 3 and 4 the pages, 5 and 6
	 * their streams, 7 outline root, 8 font, and 9 to 11 the outline items. Chapter 1 targets page
	 * object 3 (index 0); Section 1.1 and Chapter 2 target page object 4 (index 1).
	 */
	public String book() throws Exception {
		return pdf("book.pdf", "",
				"<< /Type /Catalog /Pages 2 0 R /Outlines 7 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
				page(5), page(6),
				stream("BT /F1 12 Tf 20 60 Td (Hello pdf world) Tj ET"),
				stream("BT /F1 12 Tf 20 60 Td (Second page, hello and hello) Tj ET"),
				"<< /Type /Outlines /First 9 0 R /Last 10 0 R /Count 3 >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Title (Chapter 1) /Parent 7 0 R /Next 10 0 R /Dest [3 0 R /Fit] /First 11 0 R /Last 11 0 R /Count 1 >>",
				"<< /Title (Chapter 2) /Parent 7 0 R /Prev 9 0 R /Dest [4 0 R /Fit] >>",
				"<< /Title (Section 1.1) /Parent 9 0 R /Dest [4 0 R /XYZ 0 100 0] >>");
	}

	@Test
	public void pagesOutlineTextSearchAndPicture() throws Exception {
		PdfParser parser = PdfParser.GetInstance();
		assertEquals(0, parser.HWPDF_InitParser(book()));
		assertEquals(2, parser.HWPDF_GetPageCount());
		int[] size = new int[2];
		assertEquals(0, parser.HWPDF_GetPageSize(1, size));
		assertEquals(200, size[0]);
		assertEquals(100, size[1]);

		ContentInfo[] toc = parser.HWPDF_GenerateTOC();
		assertEquals(2, toc.length);
		assertEquals("Chapter 1", toc[0].strTitle);
		assertEquals("Section 1.1", toc[0].subContents[0].strTitle);
		assertEquals(1, parser.HWPDF_GetPageIdxByBk(toc[0].subContents[0].nPage));
		assertEquals("Chapter 2", toc[1].strTitle);
		assertNull(toc[1].subContents);
		assertEquals(1, parser.HWPDF_GetPageIdxByBk(toc[1].nPage));
		assertEquals(-1, parser.HWPDF_GetPageIdxByBk(2));

		StringBuffer text = new StringBuffer();
		List<Rect> rects = new ArrayList<Rect>();
		// The device rect is twice the 200 by 100 page, so x = 20pt lands near 40 px and the
		// baseline near 80 px. The call returns the text's length less one.
		assertEquals("Hello pdf world".length() - 1, parser.HWPDF_GetPageContent(0, text, rects, new Rect(0, 0, 400, 200)));
		assertEquals("Hello pdf world", text.toString().trim());
		// rects in the device rect: the text's baseline is 40pt below the top of a 100pt page
		assertTrue(rects.get(0).left >= 38 && rects.get(0).left <= 42 && rects.get(0).bottom > 70 && rects.get(0).top < 80);

		// page 2 has two hits, shown in the device rect (twice the page size, moved by 10, 20)
		Rect device = new Rect(10, 20, 410, 220);
		List<Rect> hits = parser.HWPDF_GetSearchResult(1, "hello", device, 0, 0, false);
		assertEquals(2, hits.size());
		// At scale 2 with offset (10, 20), text starting at 20pt begins right of 50 px. The
		// baseline moves to 100 px, so a 12pt word's top falls between 70 and 100 and its bottom
		// between 100 and 130.
		assertTrue(hits.get(0).left > 10 + 40 && hits.get(0).right < hits.get(1).left && hits.get(1).right < 410);
		assertTrue(hits.get(0).top > 20 + 50 && hits.get(0).top < 20 + 80 && hits.get(0).bottom > 20 + 80 && hits.get(0).bottom < 20 + 110);
		// With the fourth argument at 1, HELLO finds nothing where hello found two, while Hello
		// still finds page 0's word, so case counts then.
		assertNull(parser.HWPDF_GetSearchResult(1, "HELLO", device, 1, 0, false));
		assertEquals(1, parser.HWPDF_GetSearchResult(0, "Hello", device, 1, 0, false).size());

		// The 200 by 100 bitmap is one pixel per point. The corner stays white, and 12pt text on
		// the baseline at y = 40 must ink some pixel in rows 30 to 41 from x = 20.
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		assertEquals(0, parser.HWPDF_ParsePageJPG(bitmap, 0));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(2, 2));
		boolean inked = false;
		for (int x = 20; x < 120 && !inked; x++) {
			for (int y = 30; y < 42 && !inked; y++) {
				inked = bitmap.getPixel(x, y) != 0xFFFFFFFF;
			}
		}
		assertTrue(inked);
		assertEquals(0, parser.HWPDF_DestroyParser());
	}

	private static byte[] rc4(byte[] key, byte[] data) throws Exception {
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return rc4.doFinal(data);
	}

	private static byte[] padded(String password) throws Exception {
		// Takes the password's bytes, at most 32, with the fixed pad filling what is left; every
		// password used here is shorter than 32 bytes.
		byte[] pad = { 0x28, (byte) 0xBF, 0x4E, 0x5E, 0x4E, 0x75, (byte) 0x8A, 0x41, 0x64, 0x00, 0x4E, 0x56, (byte) 0xFF,
				(byte) 0xFA, 0x01, 0x08, 0x2E, 0x2E, 0x00, (byte) 0xB6, (byte) 0xD0, 0x68, 0x3E, (byte) 0x80, 0x2F, 0x0C,
				(byte) 0xA9, (byte) 0xFE, 0x64, 0x53, 0x69, 0x7A };
		byte[] p = password.getBytes("ISO-8859-1"), out = new byte[32];
		System.arraycopy(p, 0, out, 0, Math.min(32, p.length));
		System.arraycopy(pad, 0, out, p.length, Math.max(0, 32 - p.length));
		return out;
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder("<");
		for (byte x : b) {
			s.append(String.format("%02X", x));
		}
		return s.append('>').toString();
	}

	/** A one-page PDF locked with the user password (standard security handler, RC4 40-bit). */
	public String locked(String password) throws Exception {
		byte[] id = "0123456789abcdef".getBytes("ISO-8859-1");
		// /O: the first 5 bytes of the MD5 of the padded owner password form the RC4 key over the
		// padded user password.
		byte[] owner = rc4(java.util.Arrays.copyOf(MessageDigest.getInstance("MD5").digest(padded("owner")), 5), padded(password));
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(padded(password));
		md5.update(owner);
		// -60 is 0xFFFFFFC4, fed low byte first.
		md5.update(new byte[] { (byte) 0xC4, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }); // P = -60
		md5.update(id);
		// /U: a 5-byte key from the MD5 of the padded password, /O, P and the file ID encrypts the
		// padded empty string.
		byte[] user = rc4(java.util.Arrays.copyOf(md5.digest(), 5), padded(""));
		return pdf("locked.pdf", "/Encrypt 4 0 R /ID [" + hex(id) + " " + hex(id) + "]",
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 100] >>",
				"<< /Filter /Standard /V 1 /R 2 /O " + hex(owner) + " /U " + hex(user) + " /P -60 >>");
	}

	@Test
	public void passwordOpensALockedBook() throws Exception {
		PdfParser parser = PdfParser.GetInstance();
		String path = locked("secret");
		// A locked file gives 2 from HWPDF_InitParser. A wrong password is refused and leaves a
		// page count of 0; the right one opens the single page.
		assertEquals(2, parser.HWPDF_InitParser(path));
		assertNotEquals(0, parser.HWPDF_ParseEncryptedDocument(path, "wrong"));
		assertEquals(0, parser.HWPDF_GetPageCount());
		assertEquals(0, parser.HWPDF_ParseEncryptedDocument(path, "secret"));
		assertEquals(1, parser.HWPDF_GetPageCount());
		parser.HWPDF_DestroyParser();
	}

	@Test
	public void readerOpensALockedBookOnlyWithItsPassword() throws Exception {
		String path = locked("secret");
		// ZLEncryptedPhysicalFile carries the password along with the path, and here it is the
		// wrong one.
		ZLEncryptedPhysicalFile wrong = new ZLEncryptedPhysicalFile(path, "wrong");
		BookModel model = BookModel.createModel(new Book(1, wrong, "locked", null, null));
		// the reader shows no pages and bookOpened sees the file not opened
		assertNull(model.mImageBook);
		assertFalse(wrong.isEncryptionOpenning());
		// the same book as a plain file (no password) is not read either
		assertNull(BookModel.createModel(new Book(2, ZLFile.createFileByPath(path), "locked", null, null)));
	}
}
