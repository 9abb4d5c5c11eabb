package com.gardanex.hbookstore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RegisterSaxHandler extends SaxHandler
{
	private UserInfo userInfo;

	private String tagElement = null;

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
	}

	/**
	 * Text for one element may arrive in several chunks. Each chunk overwrites the field, so only
	 * the last chunk is kept.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if (tagElement == null)
			return;
		if (tagElement.equals("value"))
		{
			// Non-numeric text throws NumberFormatException out of the parse.
			returnCode = Integer.parseInt(String.copyValueOf(ch, start, length));
		} 
		else if (tagElement.equals("userName"))
		{
			// Only userName creates the UserInfo, so a password or sessionId that comes before it
			// is dropped.
			if (userInfo == null)
			{
				userInfo = new UserInfo();
				userInfo.setUserName(String.copyValueOf(ch, start, length));
			}
			userInfo.setUserName(String.copyValueOf(ch, start, length));

		}else if(tagElement.equals("password")){
			if (null != userInfo)
			{
				userInfo.setUserPassword(String.copyValueOf(ch, start, length));
			}
		}else if(tagElement.equals("sessionId")){
			if (null != userInfo)
			{
				userInfo.setSessionId(String.copyValueOf(ch, start, length));
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Cleared so that text between elements is ignored.
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException
	{
		super.fatalError(e);
	}
	
}
