/*
 * Holds the fixed server address of the mobile payment platform.
 */
package com.gardanex.hbookstore;

public class Constant {

	/**
	 * 移动端支付平台提供的服务器地址
	 */
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
