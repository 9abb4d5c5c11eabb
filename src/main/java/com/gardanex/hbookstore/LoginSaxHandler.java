/*
 * Pulls a login reply apart with SAX: startElement records the current tag and clears the text
 * buffer, characters puts the number from a value element into the inherited returnCode and the
 * text of sessionId or mess into loginResult, and endElement clears the tag so text between
 * elements is ignored. getInfos returns whichever string was written last.
 */
package com.gardanex.hbookstore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/*
 * 登陆响应Handler
 */
public class LoginSaxHandler extends SaxHandler {

	private String loginResult; // 保存登陆结果
	private String tagElement = null; // 临时保存标签名
	private StringBuilder text = new StringBuilder();

	@Override
	public String getInfos() {
		return loginResult;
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
				// The code comes from this chunk only; non-numeric text makes Integer.parseInt
				// throw NumberFormatException out of the parse.
				returnCode = Integer.parseInt(String
						.copyValueOf(ch, start, length));
			} else if (tagElement.equals("sessionId")) {

				loginResult = text.toString();
			}else if(tagElement.equals("mess")){
				loginResult = text.toString();
				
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
