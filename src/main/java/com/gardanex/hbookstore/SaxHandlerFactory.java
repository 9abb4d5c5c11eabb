/*
 * A single shared factory maps each XmlType to the SAX handler for that response. One switch
 * therefore decides which parser handles each download type.
 */
package com.gardanex.hbookstore;

/* 根据XmlType生成相应的SAX解析处理器，未列出的类型使用默认的SaxHandler
 */
public class SaxHandlerFactory {
	/**
	 * This instance is created eagerly when the class loads, and the private constructor keeps it
	 * the only one.
	 */
	private static SaxHandlerFactory factory = new SaxHandlerFactory();

	private SaxHandlerFactory(){	
	}
	
	public static SaxHandlerFactory getInstance(){
		return factory;
	}
	
	public SaxHandler newDefaultHandler(XmlType type) {
		SaxHandler handler = null;

		// Switching on a null type throws NullPointerException.
		switch (type) {
		case listBookBycId:
		case listBookBytId:
		case listRecBook:
		case listFreeBook:
		case listTopBook:
		case searchBook:
		case sync:

			// All book-list style responses, including search and sync, share one list parser.
			handler = new ListBookSaxHandler();

			break;
		case listCatalog:
			handler = new ListCatalogSaxHandler();

			break;
		case listTopic:
			handler = new ListTopicSaxHandler();

			break;
		case viewBookInfo:

			handler = new ViewBookInfoSaxHandler();

			break;
		case userLogin:
			handler = new LoginSaxHandler();
			break;
		case register:
			handler = new RegisterSaxHandler();
			break;
		case viewUserInfo:
			handler = new ViewUserInfoSaxHandler();
			break;
		case makeOrder:
		case viewOrder:
		case addCardOrder:
			handler = new OrderInfoSaxHandler();
			break;
		case listOrder:
			handler = new OrderListSaxHandler();
			break;
		case userRecharge:
		case bindInfo:
		case unbind:
		case downloadCheck:
		case download:
		case changePwd:
		case payForBalance:
		case downloadOrder:
			// These operations all share the message parser.
			handler = new MsgSaxHandler();
			break;
		default:
			handler = new SaxHandler();

		}
		return handler;
	}
}
