package com.gardanex.hbookstore;

import static com.gardanex.hbookstore.StoreTestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orders: a paid book stays unpaid until the test itself gives the account a balance. */
@RunWith(RobolectricTestRunner.class)
public class StoreOrderTest {
	private UserInfo user;
	private String sid;

	@Before
	public void setUp() throws Exception {
		startServer();
		user = register(Utils.createDeviceId(RuntimeEnvironment.getApplication()));
		sid = user.getSessionId();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<OrderInfo> orders(int state) {
		SaxHandler h = request(XmlType.listOrder, Utils.getListOrder(sid, state), "GET", null);
		assertEquals(0, h.getReturnCode());
		return (List<OrderInfo>) h.getInfos();
	}

	@Test
	public void paidBookOrderStaysUnpaid() {
		OrderInfo order = (OrderInfo) get(XmlType.makeOrder, 1, sid).getInfos();
		assertEquals(100, order.getState().intValue());
		assertEquals("3.50", order.getPrice());
		assertEquals("0.00", order.getBalance());

		// a balance of 0 pays for nothing
		SaxHandler pay = request(XmlType.payForBalance, Utils.getPaycard(sid, order.getSn()), "GET", null);
		assertTrue(pay.getReturnCode() < 0);
		assertTrue(get(XmlType.downloadOrder, 1, sid).getReturnCode() < 0);
		assertEquals(order.getSn(), orders(0).get(0).getSn());
		assertTrue(orders(2).isEmpty());
		assertEquals(100, ((OrderInfo) request(XmlType.viewOrder, Utils.getViewOrderInfo(sid, order.getSn()), "GET", null).getInfos()).getState().intValue());
		// a top-up order through the secure-pay plug-in stays unpaid as well
		OrderInfo topUp = (OrderInfo) request(XmlType.addCardOrder, Utils.getCardOrder(sid, "20"), "GET", null).getInfos();
		assertEquals(100, topUp.getState().intValue());
		assertEquals(2, orders(0).size());
	}

	@Test
	public void orderPaidFromBalanceIsListedAndDownloads() {
		OrderInfo order = (OrderInfo) get(XmlType.makeOrder, 3, sid).getInfos();
		server.setBalance(user.getUserName(), 10);
		assertEquals(0, request(XmlType.payForBalance, Utils.getPaycard(sid, order.getSn()), "GET", null).getReturnCode());
		assertEquals("5.00", ((UserInfo) get(XmlType.viewUserInfo, 0, sid).getInfos()).getBalance());
		assertTrue(orders(0).isEmpty());
		assertEquals(order.getSn(), orders(2).get(0).getSn());
		// ordering the same book again gives the paid order
		assertEquals(200, ((OrderInfo) get(XmlType.makeOrder, 3, sid).getInfos()).getState().intValue());
		SaxHandler download = get(XmlType.downloadOrder, 3, sid);
		assertEquals(0, download.getReturnCode());
		assertTrue(((String) download.getInfos()).startsWith(server.url() + "/file/"));
	}
}
