/*
 * Parses a registration response with SAX: the integer in "value" becomes the return code, and
 * userName, password and sessionId fill a UserInfo. startElement records the current tag and
 * clears the text buffer, characters accumulates and applies text, and endElement clears the tag
 * so text between elements is ignored.
 */
package com.gardanex.hbookstore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RegisterSaxHandler extends SaxHandler
{
	private UserInfo userInfo;

	private String tagElement = null;

	private StringBuilder elementText = new StringBuilder();

	public RegisterSaxHandler()
	{
	}

	@Override
	public UserInfo getInfos()
	{
		return userInfo;
	}

	@Override
	public void startDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		tagElement = localName;
		// Clearing here keeps the previous element's text from leaking into this one.
		elementText.setLength(0);
	}

	/**
	 * Text for one element may arrive in several chunks. The user fields are set from all chunks
	 * received so far for the current element.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (tagElement == null)
			return;
		elementText.append(ch, start, length);
		if (tagElement.equals("value"))
		{
			// The code is parsed from this chunk alone, not the accumulated buffer, so a
			// non-numeric chunk throws NumberFormatException.
			returnCode = Integer.parseInt(String.copyValueOf(ch, start, length));
		} 
		else if (tagElement.equals("userName"))
		{
			// The first userName chunk creates the UserInfo; later chunks overwrite the name with
			// the longer accumulated text.
			if (userInfo == null)
			{
				userInfo = new UserInfo();
				userInfo.setUserName(elementText.toString());
			}
			userInfo.setUserName(elementText.toString());

		}else if(tagElement.equals("password")){
			// Password and session id are dropped unless an earlier userName element has created
			// the UserInfo.
			if (null != userInfo)
			{
				userInfo.setUserPassword(elementText.toString());
			}
		}else if(tagElement.equals("sessionId")){
			if (null != userInfo)
			{
				userInfo.setSessionId(elementText.toString());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException
	{
		super.fatalError(e);
	}
	
}
