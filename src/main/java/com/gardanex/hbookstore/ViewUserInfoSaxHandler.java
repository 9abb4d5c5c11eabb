/*
 * Parses a user-info reply: value sets returnCode, and only a value of 0 creates the UserInfo that
 * the userName, balance, email, devNum and phone tags then fill. msg is kept as plain text.
 * getInfos returns the UserInfo when the code is 0 and the msg string otherwise, so callers must
 * check the type they receive.
 */
package com.gardanex.hbookstore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ViewUserInfoSaxHandler extends SaxHandler {

	private String tagElement=null;
	private UserInfo userInfo=null;
	private String msg="";
	private StringBuilder text=new StringBuilder();

	public Object getInfos() {
		// Returns msg, which may be empty, whenever returnCode is not 0.
		return returnCode==0?userInfo:msg;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		
		tagElement=localName;
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (tagElement==null) {
			return;
		}
		text.append(ch, start, length);

		if (tagElement.equals("value")) {
			// Parsed from this chunk alone, not from the text gathered so far.
			returnCode=Integer.parseInt(String.copyValueOf(ch, start, length));
			if (returnCode ==0) {
				if (userInfo==null) {
					userInfo=new UserInfo();
				}
			}
		}
		else if (tagElement.equals("userName")) {
			// Fields that come before value, or after a nonzero value, are dropped because
			// userInfo is still null.
			if (null!=userInfo) {
				userInfo.setUserName(text.toString());
			}
		}
		else if (tagElement.equals("balance")) {
			if (null!=userInfo) {
				userInfo.setBalance(text.toString());
			}
		}
		else if (tagElement.equals("email")) {
			if (null!=userInfo) {
				userInfo.setEmail(text.toString());
			}
		}
		else if (tagElement.equals("devNum")) {
			if (null!=userInfo) {
				userInfo.setDevNum(text.toString());
			}
		}		
		else if (tagElement.equals("phone")) {
			if (null!=userInfo) {
				userInfo.setPhone(text.toString());
			}
		}
		else if (tagElement.equals("msg")) {
			msg=text.toString();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		tagElement=null;
	}

	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
}
