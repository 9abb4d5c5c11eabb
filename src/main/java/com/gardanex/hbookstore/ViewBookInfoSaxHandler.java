/*
 * Builds one BookInfo from a SAX stream: top-level tags fill the main book, and each book element
 * inside books becomes a separate BookInfo added to the main book's brother list. startElement
 * records the open tag and resets the text buffer, characters writes the text gathered so far into
 * the matching field, and endElement closes the tag. parentTagElement tells characters whether
 * bookId, id, bookName and smallLogo belong to the main book or to the current entry. getInfos
 * returns the main book unless value set a negative returnCode.
 */
package com.gardanex.hbookstore;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ViewBookInfoSaxHandler extends SaxHandler {
	/**
	 * Name of the open element, or null between elements.
	 */
	private String tagElement = null;
	private BookInfo bookInfo = null;
	/**
	 * The book entry currently being filled; it is added to the list at its end tag.
	 */
	private BookInfo bookInfoBrother = null;

	/**
	 * Non-null only between the start and the end of the books element.
	 */
	private String parentTagElement = null;

	/**
	 * Collects the text of the current element across several characters calls, because a parser
	 * may split one text node into parts.
	 */
	private final StringBuilder textBuffer = new StringBuilder();

	public BookInfo getInfos() {
		// returnCode is inherited from SaxHandler and set by the value tag; a negative code hides
		// the book.
		return returnCode < 0 ? null : bookInfo;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		tagElement = localName;
		textBuffer.setLength(0);
		if (localName.equals("bookInfo")) {
			if (bookInfo == null) {
				bookInfo = new BookInfo();
			}
		} else if (localName.equals("books")) {
			parentTagElement = "books";
			// bookInfo must already exist here, so a books element that comes before any bookInfo
			// element throws NullPointerException.
			if (null == bookInfo.getBookInfoBrothers()) {
				bookInfo.setBookInfoBrother(new ArrayList<BookInfo>());
			}
		} else if (localName.equals("book")) {
			// A fresh object for each book element, so fields never carry over between entries.
			bookInfoBrother = new BookInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (tagElement == null) {
			return;
		}
		textBuffer.append(ch, start, length);
		// From here on ch holds all the text gathered so far, so each branch stores the full
		// value; for example, 128 delivered as 12 and then 8 first sets 12 and then 128.
		ch = textBuffer.toString().toCharArray();
		start = 0;
		length = ch.length;

		if (tagElement.equals("value")) {
			// Non-numeric text throws NumberFormatException here and in every other parseInt or
			// parseDouble branch.
			returnCode = Integer.parseInt(String.copyValueOf(ch, start, length));
		} else if (tagElement.equals("bookId")) {
			if (parentTagElement == null) {
				if (null != bookInfo) {
					bookInfo.setBookId(Integer.parseInt(String.copyValueOf(ch,
							start, length)));
				}
			} else {
				if (null != bookInfoBrother) {
					bookInfoBrother.setBookId(Integer.parseInt(String
							.copyValueOf(ch, start, length)));
				}
			}
		} else if (tagElement.equals("id")) {
			if (parentTagElement == null) {
				if (null != bookInfo) {
					bookInfo.setId(Integer.parseInt(String.copyValueOf(ch,
							start, length)));
				}
			} else {
				if (null != bookInfoBrother) {
					bookInfoBrother.setId(Integer.parseInt(String.copyValueOf(
							ch, start, length)));
				}
			}
		} else if (tagElement.equals("bookName")) {
			if (parentTagElement == null) {
				if (null != bookInfo) {
					bookInfo.setBookName(String.copyValueOf(ch, start, length));
				}
			} else {
				if (null != bookInfoBrother) {
					bookInfoBrother.setBookName(String.copyValueOf(ch, start,
							length));
				}
			}
		} else if (tagElement.equals("smallLogo")) {
			if (parentTagElement == null) {
				if (null != bookInfo) {
					bookInfo.setSmallLogo(String.copyValueOf(ch, start, length));
				}
			} else {
				if (null != bookInfoBrother) {
					bookInfoBrother.setSmallLogo(String.copyValueOf(ch, start,
							length));
				}
			}
		} else if (tagElement.equals("authorName")) {
			// From authorName on, every field goes to the main book only, even when it appears
			// inside books.
			if (null != bookInfo) {
				bookInfo.setAuthorName(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("recommend")) {
			if (null != bookInfo) {
				bookInfo.setRecommend(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("pricePaper")) {
			if (null != bookInfo) {
				bookInfo.setPricePaper(Double.parseDouble(String.copyValueOf(
						ch, start, length)));
			}
		} else if (tagElement.equals("price")) {
			if (null != bookInfo) {
				bookInfo.setPrice(Double.parseDouble(String.copyValueOf(ch,
						start, length)));
			}
		} else if (tagElement.equals("mark")) {
			if (null != bookInfo) {
				bookInfo.setMark(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("originType")) {
			if (null != bookInfo) {
				bookInfo.setOriginType(Integer.parseInt(String.copyValueOf(ch,
						start, length)));
			}
		} else if (tagElement.equals("bookSize")) {
			if (null != bookInfo) {
				bookInfo.setBookSize(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("docType")) {
			if (null != bookInfo) {
				bookInfo.setDocType(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("copyright")) {
			if (null != bookInfo) {
				bookInfo.setCopyright(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("publisher")) {
			if (null != bookInfo) {
				bookInfo.setPublisher(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("catalog")) {
			if (null != bookInfo) {
				bookInfo.setCatalogName(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("bookType")) {
			if (null != bookInfo) {
				bookInfo.setBookType(Integer.parseInt(String.copyValueOf(ch,
						start, length)));
			}
		} else if (tagElement.equals("largeLogo")) {
			if (null != bookInfo) {
				bookInfo.setLargeLogo(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("wordNum")) {
			if (null != bookInfo) {
				bookInfo.setWordNum(Integer.parseInt(String.copyValueOf(ch,
						start, length)));
			}
		} else if (tagElement.equals("publishDate")) {
			if (null != bookInfo) {
				bookInfo.setPublishDate(String.copyValueOf(ch, start, length));
			}
		} else if (tagElement.equals("updateDate")) {
			if (null != bookInfo) {
				bookInfo.setUpdateDate(String.copyValueOf(ch, start, length));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("book")) {
			// Appends the finished entry to the list that startElement created for books.
			bookInfo.getBookInfoBrothers().add(bookInfoBrother);
		} else if (localName.equals("books")) {
			parentTagElement = null;
		}
		// Cleared so that whitespace after an element is not written into that element's field.
		tagElement = null;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
}
