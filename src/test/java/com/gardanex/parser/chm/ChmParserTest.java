package com.gardanex.parser.chm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * toc.chm (made with chmcmd) holds part.html, sub/one.html, two.html and a toc.hhc listing
 * Part > One, then Two (two.html#end); plain.chm holds only.html and no toc.
 */
@RunWith(RobolectricTestRunner.class)
public class ChmParserTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String copy(String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.copy(new File("src/test/data/" + name).toPath(), file.toPath());
		return file.getPath();
	}

	@Test
	public void readsTocAndTakesOutPages() throws Exception {
		ChmParser parser = ChmParser.GetInstance();
		assertEquals(0, parser.HWCHM_InitParser(copy("toc.chm")));
		ContentInfo[] toc = parser.HWCHM_GetContent();
		assertEquals(2, toc.length);
		assertEquals("Part", toc[0].title);
		assertEquals("part.html", toc[0].htmlFile);
		assertEquals("One", toc[0].subContentInfo[0].title);
		assertEquals("sub/one.html", toc[0].subContentInfo[0].htmlFile);
		assertEquals("Two", toc[1].title);
		assertNull(toc[1].subContentInfo);

		String page = parser.HWCHM_ParseSingleHtmlFile(toc[1].htmlFile);
		assertEquals(new File(parser.HWCHM_GetDestDirPath(), "two.html").getPath(), page);
		assertTrue(new String(Files.readAllBytes(new File(page).toPath()), "UTF-8").contains("Two"));
		// a page outside the book's folder is not written
		assertNull(parser.HWCHM_ParseSingleHtmlFile("../../evil.html"));
		assertNull(parser.HWCHM_ParseSingleHtmlFile("missing.html"));
		parser.HWCHM_DestroyParser();
		assertTrue(!new File(page).exists());

		// a book without a toc gives its pages, and not the last book's toc
		assertEquals(0, parser.HWCHM_InitParser(copy("plain.chm")));
		assertNull(parser.HWCHM_GetContent());
		String[] pages = parser.HWCHM_ParserHtmlFile();
		assertEquals(1, pages.length);
		assertEquals("/only.html", pages[0]);
		assertTrue(new File(parser.HWCHM_GetDestDirPath() + pages[0]).exists());
		parser.HWCHM_DestroyParser();

		assertEquals(-1, parser.HWCHM_InitParser(folder.newFile("broken.chm").getPath()));
	}

	@Test
	public void readsATocInAFolderNamedLikeItsExtension() throws Exception {
		// toc.chm with /toc.hhc renamed /hhc/toc.hhc: the name grows by 4 bytes in the directory's
		// one chunk (4096 bytes at 204, its free space count at 208), taken from that free space
		ByteBuffer chm = ByteBuffer.wrap(Files.readAllBytes(new File("src/test/data/toc.chm").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		int free = chm.getInt(208);
		chm.putInt(208, free - 4);
		String text = new String(chm.array(), "ISO-8859-1");
		int at = text.indexOf("\b/toc.hhc"), end = 204 + 4096 - free;
		text = text.substring(0, at) + "\f/hhc/toc.hhc" + text.substring(at + 9, end) + text.substring(end + 4);
		File book = new File(folder.getRoot(), "moved.chm");
		Files.write(book.toPath(), text.getBytes("ISO-8859-1"));

		ChmParser parser = ChmParser.GetInstance();
		assertEquals(0, parser.HWCHM_InitParser(book.getPath()));
		ContentInfo[] toc = parser.HWCHM_GetContent();
		assertEquals(2, toc.length);
		assertEquals("Part", toc[0].title);
		parser.HWCHM_DestroyParser();
	}
}
