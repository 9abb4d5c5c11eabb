/*
 * Collects every orderInfo element of an order-list XML reply into a list and records the reply's
 * status code. startElement opens a new OrderInfo for each orderInfo element. characters writes
 * the growing text buffer into the matching field, and endElement adds the finished order to the
 * list. getInfos returns that list whatever the code is.
 */
package com.gardanex.hbookstore;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class OrderListSaxHandler extends SaxHandler{

    private String tagElement = null;
    
    private OrderInfo orderInfo = null;
    
    private StringBuilder elementText = new StringBuilder();
    
    /**
     * Created with the handler, so getInfos returns an empty list rather than null when no orders
     * are found.
     */
    private List<OrderInfo> orders = new ArrayList<OrderInfo>();
    
    @Override
    public List<OrderInfo> getInfos() {
        return orders;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        tagElement = localName;
        elementText.setLength(0);
        if (localName.equals("orderInfo")) {
            orderInfo = new OrderInfo();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (tagElement != null) {
            // Fields are set from the buffer after every chunk, so the last call holds the full
            // text; for example the text "12" split into "1" and "2" sets id to 1 and then to 12.
            elementText.append(ch, start, length);
            if (tagElement.equals("value")) {
                returnCode = Integer.parseInt(elementText.toString());
            } else if (tagElement.equals("orderInfo")) {
                // A new object is normally created when orderInfo opens, after the previous one
                // was reset in endElement.
                if (orderInfo == null) {
                    orderInfo = new OrderInfo();
                }
            }else if (tagElement.equals("id")) {
                if (orderInfo != null) {
                    orderInfo.setId(Long.parseLong(elementText.toString()));
                }
            }else if (tagElement.equals("name")) {
                if (orderInfo != null) {
                    orderInfo.setName(elementText.toString());
                }
            }else if (tagElement.equals("price")) {
                if (orderInfo != null) {
                    orderInfo.setPrice(elementText.toString());
                }
            }else if (tagElement.equals("state")) {
                if (orderInfo != null) {
                    orderInfo.setState(Integer.parseInt(elementText.toString()));
                }
            }else if (tagElement.equals("sn")) {
                if (orderInfo != null) {
                    orderInfo.setSn(elementText.toString());
                }
            }else if (tagElement.equals("orders")) {
                if (orders == null) {
                    orders = new ArrayList<OrderInfo>();
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The order is added only on its end tag; resetting it to null makes the null checks drop
        // any fields that fall outside an orderInfo element.
        if(localName.equals("orderInfo")){
            orders.add(orderInfo);
            orderInfo = null;
        }
        tagElement = null;
    }

    @Override
    public void fatalError(SAXParseException e) throws SAXException {
        super.fatalError(e);
    }
    
}
