/*
 * Turns html into paragraphs. readHtml buffers the whole stream, finds a charset in its first 1024
 * bytes, and lets JTidy build a DOM. It then walks the DOM, gathering text in myText until a block
 * element starts or ends; at that point the gathered text becomes one paragraph. readBook reads a
 * single file with headings added to the table of contents, while EpubReader calls readHtml for
 * each spine file without them.
 */
package com.gardanex.hpad.ireader.formats.html;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;

import org.w3c.dom.Node;
import org.w3c.tidy.Tidy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an html book: each block of the body becomes a paragraph, each heading an entry of the
 * table of contents.
 */
public class HtmlReader extends BookReader {
	/**
	 * Example: both meta charset="gbk" and an XML declaration with encoding="UTF-8" are caught,
	 * giving gbk and UTF-8.
	 */
	private static final Pattern CHARSET = Pattern.compile("(?:charset|encoding)\\s*=\\s*[\"']?([\\w-]+)");
	/**
	 * Padded with spaces so the lookup matches whole names: " b " is not found even though "b"
	 * occurs inside "blockquote".
	 */
	private static final String BLOCKS = " p div br li tr h1 h2 h3 h4 h5 h6 blockquote pre dt dd table ul ol ";
	/**
	 * Shared across calls; addParagraph empties it each time it makes a paragraph.
	 */
	private final StringBuilder myText = new StringBuilder();

	public HtmlReader(BookModel model) {
		super(model);
	}

	@Override
	public boolean readBook() {
		setMainTextModel();
		pushKind((byte) 0);
		try {
			final InputStream stream = new FileInputStream(getBookModel().Book_2.File.getPhysicalFile().getPath());
			try {
				readHtml(stream, true);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			return false;
		}
		insertEndOfSectionParagraph();
		return true;
	}

	/**
	 * Adds the paragraphs of one html file, in the charset it names (else UTF-8).
	 */
	protected final void readHtml(InputStream stream, boolean headingsToToc) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		// Reading stops at end of stream, where read returns -1.
		for (int n; (n = stream.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		final byte[] data = bytes.toByteArray();
		// ISO-8859-1 maps each byte to one char, so any bytes decode and an ASCII declaration is
		// found whatever the real encoding is.
		final Matcher charset = CHARSET.matcher(new String(data, 0, Math.min(data.length, 1024), "ISO-8859-1"));
		final Tidy tidy = new Tidy();
		tidy.setQuiet(true);
		tidy.setShowWarnings(false);
		tidy.setShowErrors(0);
		// Tidy's messages go to a writer that is never read.
		tidy.setErrout(new PrintWriter(new StringWriter()));
		tidy.setInputEncoding(charset.find() ? charset.group(1) : "UTF-8");
		addNode(tidy.parseDOM(new ByteArrayInputStream(data), null).getDocumentElement(), headingsToToc);
		// Flushes text left after the last block element.
		addParagraph();
	}

	private void addNode(Node node, boolean headingsToToc) {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				// Text nodes are joined with no separator; whitespace is collapsed when the
				// paragraph is made.
				myText.append(child.getNodeValue());
			} else if (child.getNodeType() == Node.ELEMENT_NODE) {
				final String name = child.getNodeName().toLowerCase();
				// Nothing inside head, script or style becomes text.
				if (name.equals("head") || name.equals("script") || name.equals("style")) {
					continue;
				}
				final boolean block = BLOCKS.contains(" " + name + " ");
				if (block) {
					// Flushes earlier text first, so it does not merge into this block's
					// paragraph.
					addParagraph();
				}
				addNode(child, headingsToToc);
				if (block) {
					// Taken before addParagraph clears the buffer, and holds only this block's
					// text because the buffer was flushed when the block began.
					final String text = myText.toString().replaceAll("\\s+", " ").trim();
					final int index = addParagraph();
					// Only a heading that produced a paragraph gets an entry, and it sits at the
					// top level whatever its level. Example: an h2 "Intro" that becomes the sixth
					// paragraph gives entry "Intro" pointing at index 5.
					if (headingsToToc && index >= 0 && name.matches("h[1-6]")) {
						final TOCTree entry = new TOCTree(getBookModel().TOCTree);
						entry.setText(text);
						entry.setReference(getBookModel().BookTextModel, index);
					}
				}
			}
		}
	}

	/**
	 * Makes the text gathered so far a paragraph; its index, or -1 when there was no text.
	 */
	private int addParagraph() {
		// Example: "  Hello\n  world " becomes "Hello world".
		final String text = myText.toString().replaceAll("\\s+", " ").trim();
		myText.setLength(0);
		if (text.length() == 0) {
			return -1;
		}
		// Read before beginParagraph, so it is the index the new paragraph gets.
		final int index = getBookModel().BookTextModel.getParagraphsNumber();
		beginParagraph();
		addData(text.toCharArray());
		endParagraph();
		return index;
	}
}
