/*
 * Builds a single OrderInfo from an order-detail XML reply and records the reply's status code.
 * startElement notes the open element and clears the text buffer. characters appends text only
 * while an element is open. endElement passes the whole buffered text to applyText, which writes
 * it into returnCode or into the matching field of the one OrderInfo. getInfos hides the object
 * whenever the code is negative.
 */
package com.gardanex.hbookstore;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class OrderInfoSaxHandler extends SaxHandler {

    /**
     * Cleared in endElement, so whitespace between a child's end tag and its parent's end tag is
     * not collected.
     */
    private String tagElement = null;
    
    private OrderInfo orderInfo = null;
    
    /**
     * Buffered because a SAX parser may split one element's text across several characters calls.
     */
    private final StringBuilder text = new StringBuilder();
    
    @Override
    public OrderInfo getInfos() {
        // Negative codes yield null even if order fields were parsed.
        return returnCode < 0 ? null : orderInfo;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // The current element name tells applyText() which field the text belongs to.
        tagElement = localName;
        text.setLength(0);
        // Only the first orderInfo element creates the object; any later one adds its fields to
        // the same object.
        if (localName.equals("orderInfo") && orderInfo == null) {
            orderInfo = new OrderInfo();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagElement != null) {
            text.append(ch, start, length);
        }
    }

    /**
     * Gets the full text of the element just closed, for example <value>0</value> sets returnCode
     * to 0. Numeric tags go through parseInt or parseLong, which throw NumberFormatException on
     * non-numeric text.
     */
    private void applyText(String value) {
        if (tagElement != null) {
            if (tagElement.equals("value")) {
                returnCode = Integer.parseInt(value);
            } else if (tagElement.equals("orderInfo")) {
                // The object is normally created when the orderInfo element starts; fields
                // outside an orderInfo element are dropped by the null checks below.
                if (orderInfo == null) {
                    orderInfo = new OrderInfo();
                }
            }else if (tagElement.equals("id")) {
                if (orderInfo != null) {
                    orderInfo.setId(Long.parseLong(value));
                }
            }else if (tagElement.equals("name")) {
                if (orderInfo != null) {
                    orderInfo.setName(value);
                }
            }else if (tagElement.equals("price")) {
                if (orderInfo != null) {
                    orderInfo.setPrice(value);
                }
            }else if (tagElement.equals("balance")) {
                if (orderInfo != null) {
                    orderInfo.setBalance(value);
                }
            }else if (tagElement.equals("state")) {
                if (orderInfo != null) {
                    orderInfo.setState(Integer.parseInt(value));
                }
            }else if (tagElement.equals("bookId")) {
                if (orderInfo != null) {
                    orderInfo.setBookId(Integer.parseInt(value));
                }
            }else if (tagElement.equals("sn")) {
                if (orderInfo != null) {
                    orderInfo.setSn(value);
                }
            }else if (tagElement.equals("sign")) {
                if (orderInfo != null) {
                    orderInfo.setSign(value);
                }
            }else if (tagElement.equals("info")) {
                if (orderInfo != null) {
                    orderInfo.setInfo(value);
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        applyText(text.toString());
        // With tagElement cleared, the parent's own end tag finds it null and applyText does
        // nothing for it.
        tagElement = null;
        text.setLength(0);
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        super.fatalError(e);
    }

}
