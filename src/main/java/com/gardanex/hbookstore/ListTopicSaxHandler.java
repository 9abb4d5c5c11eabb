/*
 * Turns a SAX-parsed topic list into Topic objects. Each topic element starts a new object, and
 * its child elements' text fills the id, name and image URL. The closing tag appends the topic to
 * the list that getInfos returns, and "value" sets the inherited returnCode.
 */
package com.gardanex.hbookstore;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ListTopicSaxHandler extends SaxHandler {
	private List<Topic> topics;
	private String tagElement = null;
	private Topic topic = null;
	private StringBuilder text = new StringBuilder();

	@Override
	public List<Topic> getInfos() {
		return topics;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagElement = localName;
		text.setLength(0);
		if (localName.equals("topics")) {
			topics = new ArrayList<Topic>();
		} else if (localName.equals("topic")) {
			topic = new Topic();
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
			} else if (tagElement.equals("topics")) {
				topics = new ArrayList<Topic>();
			} else if (tagElement.equals("topic")) {
				if (topic == null) {
					topic = new Topic();
				}
			} else if (tagElement.equals("topicId")) {
				if (topic != null) {
					topic.setTopicId(Integer.parseInt(String.copyValueOf(ch,
							start, length)));
				}
			} else if (tagElement.equals("topicName")) {
				if (topic != null) {
					// topicName and imageUrl take the whole buffered text, so text delivered in
					// several chunks ends up complete.
					topic.setTopicName(text.toString());
				}
			} else if (tagElement.equals("imageUrl")) {
				if (topic != null) {
					topic.setImageUrl(text.toString());
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing a topic hands it to the list and resets the current reference. Text after any
		// closing tag is skipped because tagElement becomes null.
		if (localName.equals("topic")) {
			topics.add(topic);
			topic = null;
		}
		tagElement = null;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);
	}
}
