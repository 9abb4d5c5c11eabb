package com.gardanex.hbookstore;

/*
 * Stand-in for the secure-pay SDK's RSA signer. No merchant key exists here, so nothing can be
 * signed: sign() answers null, as the SDK does when signing fails.
 */
public class Rsa {

	public static String sign(String content, String privateKey) {
		return null;
	}
}
