/*
 * Reads a message reply with SAX the same way: the tag set in startElement decides whether
 * characters writes the inherited returnCode or the msg string, and endElement clears the tag.
 * Text from a url element also lands in msg, so getInfos returns the last of msg or url, or the
 * empty string when neither element appears.
 */
package com.gardanex.hbookstore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
 * 消息响应Handler
 */
public class MsgSaxHandler extends SaxHandler {

	private String tagElement = null; // 临时保存标签名
	private String msg = "";
	private StringBuilder text = new StringBuilder();
	
	@Override
	public String getInfos() {
		return this.msg;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		tagElement = localName;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		text.append(ch, start, length);
		if (tagElement != null) {

			if (tagElement.equals("value")) {
				returnCode = Integer.parseInt(String
						.copyValueOf(ch, start, length));
			} else if (tagElement.equals("msg")) {

				// Using the whole buffer rather than this chunk keeps text that arrives over
				// several callbacks.
				msg = text.toString();
			} else if (tagElement.equals("url")) {

				msg = text.toString();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
}
