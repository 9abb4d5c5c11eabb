/*
 * Collects Catalog entries from a SAX-parsed category list. startElement notes the tag and starts
 * the list or a new category. characters fills the current category's fields, and endElement
 * appends the category to the list and clears the tag. Text of "value" is parsed into the
 * inherited returnCode.
 */
package com.gardanex.hbookstore;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ListCatalogSaxHandler extends SaxHandler {
	private List<Catalog> categorys;
	private String tagElement = null;
	private Catalog category = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public List<Catalog> getInfos() {
		return categorys;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagElement = localName;
		text.setLength(0);
		if (localName.equals("categories")) {
			categorys = new ArrayList<Catalog>();
		} else if (localName.equals("category")) {
			category = new Catalog();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
		if (tagElement != null) {
			if (tagElement.equals("value")) {
				returnCode = Integer.parseInt(String.copyValueOf(ch, start,
						length));
			} else if (tagElement.equals("categories")) {
				categorys = new ArrayList<Catalog>();
			} else if (tagElement.equals("category")) {
				if (category == null) {
					category = new Catalog();
				}
			} else if (tagElement.equals("categoryId")) {
				if (category != null) {
					category.setCategoryId(Integer.parseInt(String.copyValueOf(ch,
							start, length)));
				}
			} else if (tagElement.equals("categoryName")) {
				if (category != null) {
					// Name and description read the whole buffer, which startElement cleared, so a
					// value split across several characters calls ends as the full string.
					category.setCategoryName(text.toString());
				}
			}else if (tagElement.equals("parentId")) {
				if (category != null) {
					category.setParentId(Integer.parseInt(String.copyValueOf(ch, start, length)));
				}
			} else if (tagElement.equals("desc")) {
				if (category != null) {
					category.setDesc(text.toString());
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// A categories element must come first, because the list it creates must exist before any
		// category is added.
		if (localName.equals("category")) {
			categorys.add(category);
			category = null;
		}
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}

}
