/*
 * Builds a two-page HEB file by hand and drives the HebParser natives against it. OpenBook comes
 * first, since the picture, hot-area and sub-book calls read the book it opened. The test then
 * checks pictures, hot areas and the sub-book, and ends with a failed open of an empty file.
 */
package com.gardanex.parser.heb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HebParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pagesHotAreasAndSubBooks() throws Exception {
		// two pages: the first with a square and a triangle hot area and a sub-book, the second bare
		ByteArrayOutputStream heb = new ByteArrayOutputStream();
		heb.write("HEB 2 40 30\n".getBytes("UTF-8"));
		// The counts after page match what follows: 3 picture bytes, the 7 bytes of "subbook" and
		// 2 areas. Each area gives its content index, its point count, the points and a tip, and
		// the triangle's tip is empty.
		heb.write("page 3 7 2\narea 5 4 0 0 20 0 20 10 0 10 第一节\narea 7 3 30 20 39 20 39 29 \n".getBytes("UTF-8"));
		heb.write(new byte[] { 1, 2, 3 });
		heb.write("subbook".getBytes("UTF-8"));
		heb.write("page 2 0 0\n".getBytes("UTF-8"));
		heb.write(new byte[] { 9, 8 });
		File file = new File(folder.getRoot(), "book.heb");
		FileOutputStream out = new FileOutputStream(file);
		heb.writeTo(out);
		out.close();

		int[] info = new int[3];
		assertEquals(0, HebParser.OpenBook(file.getPath(), info));
		assertArrayEquals(new int[] { 2, 40, 30 }, info);
		assertArrayEquals(new byte[] { 1, 2, 3 }, HebParser.GetPageImage(0));
		assertArrayEquals(new byte[] { 9, 8 }, HebParser.GetPageImage(1));
		assertNull(HebParser.GetPageImage(2));
		assertTrue(HebParser.HasEpubFile(0));
		assertFalse(HebParser.HasEpubFile(1));

		// the view's call: 2 and the point count when the buffer is short, then 0 with the area
		char[] tip = new char[256];
		int[] items = new int[80];
		int[] points = new int[5];
		// (5, 5) lies in the 20 by 10 square, whose 4 points need 1 + 2 × 4 = 9 ints. The 5-int
		// buffer is too short, so the call gives 2 and only the count.
		assertEquals(2, HebParser.GetAreaDataInfoByCoordinate(0, 5, 5, tip, items, points));
		assertEquals(4, points[0]);
		points = new int[2 * points[0] + 1];
		assertEquals(0, HebParser.GetAreaDataInfoByCoordinate(0, 5, 5, tip, items, points));
		assertArrayEquals(new int[] { 4, 0, 0, 20, 0, 20, 10, 0, 10 }, points);
		assertEquals("第一节", new String(tip).trim());
		assertEquals(5, items[1]);
		// (38, 22) is inside the triangle (30, 20), (39, 20), (39, 29) because 22 − 20 ≤ 38 − 30.
		// Its 3 points fit the 9-int buffer, and the tip that held 第一节 comes back blank.
		assertEquals(0, HebParser.GetAreaDataInfoByCoordinate(0, 38, 22, tip, items, points));
		assertEquals(7, items[1]);
		assertEquals("", new String(tip).trim());
		// (25, 5) falls between the two areas, and page 1 has no areas, so both calls give 1.
		assertEquals(1, HebParser.GetAreaDataInfoByCoordinate(0, 25, 5, tip, items, points));
		assertEquals(1, HebParser.GetAreaDataInfoByCoordinate(1, 5, 5, tip, items, points));

		File epub = new File(folder.getRoot(), "sub.epub");
		assertEquals(0, HebParser.CreateEpubFile(epub.getPath(), 0));
		assertEquals("subbook", new String(Files.readAllBytes(epub.toPath()), "UTF-8"));
		assertEquals(1, HebParser.CreateEpubFile(epub.getPath(), 1));

		assertEquals(1, HebParser.OpenBook(folder.newFile("other.heb").getPath(), info));
	}
}
