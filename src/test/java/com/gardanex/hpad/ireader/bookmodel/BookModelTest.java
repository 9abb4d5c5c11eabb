/*
 * Builds small books in a temporary folder and checks the text model and table of contents
 * BookModel.createModel gives for epub, html, heb and txt files. open writes the bytes to a named
 * file and wraps it in a Book. paragraphs flattens each paragraph to a string and toc flattens the
 * TOCTree, so whole models compare as plain lists and strings. epub assembles the container,
 * package, NCX and two chapters in memory, and the heb test wraps that same epub behind a picture
 * page.
 */
package com.gardanex.hpad.ireader.bookmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLPhysicalFile;
import com.gardanex.hpad.zlibrary.text.model.ZLTextModel;
import com.gardanex.hpad.zlibrary.text.model.ZLTextParagraph;
import com.gardanex.parser.heb.HebParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookModelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BookModel open(String name, byte[] data) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return BookModel.createModel(new Book(7, new ZLPhysicalFile(file), name, null, "zh"));
	}

	/**
	 * The text of each paragraph, "|" for an end of section.
	 */
	private static List<String> paragraphs(ZLTextModel model) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < model.getParagraphsNumber(); ++i) {
			ZLTextParagraph paragraph = model.getParagraph(i);
			// A kind-4 paragraph starts with "|", and only entries of type 1 add characters, each
			// as a slice of the entry's text array.
			StringBuilder text = new StringBuilder(paragraph.getKind() == 4 ? "|" : "");
			for (ZLTextParagraph.EntryIterator it = paragraph.iterator(); it.hasNext(); ) {
				it.next();
				if (it.getType() == 1) {
					text.append(it.getTextData(), it.getTextOffset(), it.getTextLength());
				}
			}
			texts.add(text.toString());
		}
		return texts;
	}

	private static String toc(TOCTree tree) {
		StringBuilder text = new StringBuilder();
		for (TOCTree entry : tree.subTrees()) {
			// Each entry becomes text@paragraph-index, its children wrapped in parentheses by
			// recursion, with a space after every entry, so a chapter with one child reads like
			// 第一章@0(一节@0 ) .
			text.append(entry.getText()).append('@').append(entry.getReference().ParagraphIndex)
					.append(entry.hasChildren() ? "(" + toc(entry) + ")" : "").append(' ');
		}
		return text.toString();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	private static byte[] epub() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "META-INF/container.xml", "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
				+ "<rootfile full-path='OPS/book.opf' media-type='application/oebps-package+xml'/></rootfiles></container>");
		put(zip, "OPS/book.opf", "<package xmlns='http://www.idpf.org/2007/opf'><manifest>"
				+ "<item id='ncx' href='toc.ncx'/><item id='a' href='text/a.xhtml'/><item id='b' href='text/b.xhtml'/>"
				+ "</manifest><spine toc='ncx'><itemref idref='a'/><itemref idref='b'/></spine></package>");
		put(zip, "OPS/toc.ncx", "<?xml version='1.0'?><!DOCTYPE ncx PUBLIC '-//NISO//DTD ncx 2005-1//EN' "
				+ "'http://www.daisy.org/z3986/2005/ncx-2005-1.dtd'><ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'><navMap>"
				+ "<navPoint><navLabel><text>第一章</text></navLabel><content src='text/a.xhtml'/>"
				+ "<navPoint><navLabel><text>一节</text></navLabel><content src='text/a.xhtml#s'/></navPoint></navPoint>"
				+ "<navPoint><navLabel><text>第二章</text></navLabel><content src='text/b.xhtml'/></navPoint></navMap></ncx>");
		put(zip, "OPS/text/a.xhtml", "<?xml version='1.0' encoding='utf-8'?><html xmlns='http://www.w3.org/1999/xhtml'>"
				+ "<head><title>T</title><style>p {}</style></head><body><h1>第一章</h1>"
				+ "<p>春眠 <b>不觉晓</b>，\n  处处闻啼鸟。</p><div><p id='s'>夜来风雨声</p></div></body></html>");
		put(zip, "OPS/text/b.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><body><h1>第二章</h1>花落知多少<br/>完</body></html>");
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * Each spine document ends in a "|" paragraph. The newline and two spaces inside the first p
	 * come out as one space, the b element stays on its line, and the br in b.xhtml splits 花落知多少
	 * from 完. 第二章 is at index 4, after the three paragraphs and end mark of a.xhtml.
	 */
	private static final List<String> POEM = Arrays.asList("第一章", "春眠 不觉晓， 处处闻啼鸟。", "夜来风雨声", "|", "第二章", "花落知多少", "完", "|");

	@Test
	public void epubGivesSpineParagraphsAndNcxToc() throws Exception {
		BookModel model = open("poem.epub", epub());
		assertEquals(0, model.mFileType);
		assertEquals(POEM, paragraphs(model.BookTextModel));
		assertEquals("第一章@0(一节@0 ) 第二章@4 ", toc(model.TOCTree));

		// a chapter marked encrypted goes through the DRM stream; the stand-in never decrypts, so it gives no text
		byte[] data = epub();
		// Scans for ZIP central-directory records (signature PK 1 2), whose file name starts at
		// offset 46; the p + 62 bound keeps the 16-byte name OPS/text/a.xhtml inside the array.
		for (int p = 0; p + 62 < data.length; ++p) {
			if (data[p] == 'P' && data[p + 1] == 'K' && data[p + 2] == 1 && data[p + 3] == 2
					&& new String(data, p + 46, 16, "UTF-8").equals("OPS/text/a.xhtml")) {
				// Sets bit 0 of the general-purpose flag at offset 8, the ZIP encryption bit, in
				// that chapter's central record only; its local header is left as it was.
				data[p + 8] |= 1;
			}
		}
		// Only b.xhtml's paragraphs remain, so the marked chapter adds nothing, not even its end
		// mark.
		assertEquals(Arrays.asList("第二章", "花落知多少", "完", "|"), paragraphs(open("locked.epub", data).BookTextModel));
	}

	@Test
	public void htmlInItsCharsetGivesParagraphsAndHeadingsToc() throws Exception {
		BookModel model = open("page.html", ("<html><head><meta http-equiv='Content-Type' content='text/html; charset=gb2312'>"
				+ "<title>标题</title></head><body><h2>第一回</h2><p>宴桃园&nbsp;豪杰</p><h2>第二回</h2><p>怒鞭督邮</p></body></html>")
				.getBytes("GB2312"));
		// The bytes are GB2312, as the meta tag declares. &nbsp; comes through as U+00A0, the
		// title gives no paragraph, and the page ends in a single "|".
		assertEquals(Arrays.asList("第一回", "宴桃园\u00a0豪杰", "第二回", "怒鞭督邮", "|"), paragraphs(model.BookTextModel));
		// Each h2 becomes a top-level entry at its own paragraph, index 0 and 2.
		assertEquals("第一回@0 第二回@2 ", toc(model.TOCTree));
	}

	@Test
	public void hebGivesPagesWhoseSubBookOpens() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] epub = epub();
		ByteArrayOutputStream heb = new ByteArrayOutputStream();
		// The header's page count 1 and size 40 by 30 match the getPageCount and cachePage checks
		// below; the page line gives the byte counts of the PNG and of the epub that follow it, in
		// that order.
		heb.write(("HEB 1 40 30\npage " + png.size() + " " + epub.length + " 0\n").getBytes("UTF-8"));
		png.writeTo(heb);
		heb.write(epub);
		BookModel model = open("pictures.heb", heb.toByteArray());
		assertEquals(1, model.mFileType);
		FormatedBook book = model.getFormatedBook().get();
		assertEquals(1, book.getPageCount());
		assertTrue(book.cachePage(0, 40, 30, false));
		HebBook.HebPage page = (HebBook.HebPage) book.getCachePage(0);
		// The cached page holds the decoded 4 by 3 PNG.
		assertEquals(4, page.getBitmap().getWidth());
		// the heb view writes the page's sub-book out and opens it
		assertEquals(0, HebParser.CreateEpubFile(page.mEpubFilePath, 0));
		// The written sub-book is the epub packed into the heb, so it gives the same POEM
		// paragraphs.
		assertEquals(POEM, paragraphs(BookModel.createModel(new Book(8, new ZLPhysicalFile(new File(page.mEpubFilePath)), "sub", null, null)).BookTextModel));
	}

	@Test
	public void txtGivesItsParagraphs() throws Exception {
		BookModel txt = open("a.txt", "第一段\r\n第二段\n\n第三段".getBytes("UTF-8"));
		// Each line break stays at the end of the paragraph it closes, CRLF included. The blank
		// line becomes a paragraph of just "\n", and the last line, which has no break, is
		// followed by the end mark.
		assertEquals(Arrays.asList("第一段\r\n", "第二段\n", "\n", "第三段", "|"), paragraphs(txt.BookTextModel));
	}
}
