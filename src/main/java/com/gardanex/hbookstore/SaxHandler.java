/*
 * Base SAX handler. parseXml runs a namespace-aware parser over the stream with this object
 * receiving the events. Subclasses record returnCode and their data during parsing, and callers
 * read them afterwards through getReturnCode and getInfos.
 */
package com.gardanex.hbookstore;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/*
 * 服务器响应解析的基类：子类在endElement()中读取<value>返回码及各自的数据
 */
public class SaxHandler extends DefaultHandler {

	protected int returnCode = -1; // 未解析到<value>时为负，视为失败

	public void parseXml(InputStream is) {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			// Blocks until the whole stream is parsed, and the callbacks run on this thread.
			parser.parse(is, this);
		} catch (Exception e) {
			// Any failure, even after a subclass has read a code, resets returnCode to -1.
			returnCode = -1;
			e.printStackTrace();
		}
	}

	public int getReturnCode() {
		return returnCode;
	}

	public Object getInfos() {
		// The base has no data; subclasses override this.
		return null;
	}
}
