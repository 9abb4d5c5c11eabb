/*
 * Builds a list of BookInfo records from a SAX-parsed book list response. startElement records the
 * current tag, clears the text buffer, and creates the list or the current book. characters writes
 * the buffered text into the matching book field, and endElement appends the finished book. The
 * "value" element's integer goes into the inherited returnCode.
 */
package com.gardanex.hbookstore;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ListBookSaxHandler extends SaxHandler {
	private List<BookInfo> bookInfos;
	private String tagElement = null;
	/**
	 * Book being filled. It is null between bookInfo elements, so startElement creates a fresh one
	 * and never overwrites an entry already added to the list.
	 */
	private BookInfo bookInfo = null;
	/**
	 * Holds the current element's text so far, because SAX may split one element's text over
	 * several characters calls.
	 */
	private StringBuilder text = new StringBuilder();

	@Override
	public List<BookInfo> getInfos() {
		return bookInfos;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagElement = localName;
		text.setLength(0);
		if (localName.equals("bookInfoList")) {
			bookInfos = new ArrayList<BookInfo>();
		} else if (localName.equals("bookInfo") && bookInfo == null) {
			bookInfo = new BookInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
		// Each call re-parses the whole accumulated text, not just this chunk. When text arrives
		// in pieces, the last call sets the field from the full value: chunks "12" and "5" set
		// bookId to 12, then to 125.
		ch = text.toString().toCharArray();
		start = 0;
		length = ch.length;
		if (tagElement != null) {
			if (tagElement.equals("value")) {
				returnCode = Integer.parseInt(String.copyValueOf(ch, start,
						length));
			} else if (tagElement.equals("bookInfoList")) {
				bookInfos = new ArrayList<BookInfo>();
			} else if (tagElement.equals("bookInfo")) {
				if (bookInfo == null) {
					bookInfo = new BookInfo();
				}
			} else if (tagElement.equals("bookId")) {
				if (bookInfo != null) {
					bookInfo.setBookId(Integer.parseInt(String.copyValueOf(ch,
							start, length)));
				}
			} else if (tagElement.equals("bookName")) {
				String name = String.copyValueOf(ch,start,length);
				// Names longer than 15 characters keep only their first 15, so a 20-character name
				// loses its last 5.
				if(name.length()>15){
					bookInfo.setBookName(name.substring(0,15));
				}else{
					bookInfo.setBookName(name);
				}
			} else if (tagElement.equals("price")) {
				bookInfo.setPrice(Double.parseDouble(String.copyValueOf(ch,
						start, length)));
			} else if (tagElement.equals("originType")) {
				bookInfo.setOriginType(Integer.parseInt(String.copyValueOf(ch,
						start, length)));
			} else if (tagElement.equals("bookSize")) {
				bookInfo.setBookSize(String.copyValueOf(ch, start, length));
			} else if (tagElement.equals("docType")) {
				bookInfo.setDocType(String.copyValueOf(ch, start, length));
			} else if (tagElement.equals("smallLogo")) {
				bookInfo.setSmallLogo(String.copyValueOf(ch, start, length));
			} else if (tagElement.equals("authorName")) {
				bookInfo.setAuthorName(String.copyValueOf(ch, start, length));
			} else if (tagElement.equals("bookType")) {
				bookInfo.setBookType(Integer.parseInt(String.copyValueOf(ch,
						start, length)));
			} else if (tagElement.equals("largeLogo")) {
				bookInfo.setLargeLogo(String.copyValueOf(ch, start, length));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("bookInfo")) {
			bookInfos.add(bookInfo);
			bookInfo = null;
		}
		// Clearing the tag makes characters ignore whitespace that follows a closing tag.
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
}
