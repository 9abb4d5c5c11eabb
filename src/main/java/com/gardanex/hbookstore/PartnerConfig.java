/*
 * Holds fixed values for the Alipay payment plugin: the partner and seller identifiers, the
 * merchant's RSA private key, Alipay's RSA public key for checking signatures, and the name of the
 * plugin APK.
 */
package com.gardanex.hbookstore;

public class PartnerConfig {
	//合作身份者ID
	public static final String PARTNER = "YOUR_PARTNER_ID";

	//收款支付宝账号
	public static final String SELLER = "YOUR_PARTNER_ID";

	//商户（RSA）私钥
	public static final String RSA_PRIVATE = "";
	//支付宝（RSA）公钥用于验签
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCS3ItPlMB9Si6JnLpcSS2lsjZUGhkjTC+PhLc+ " +
			"UGrplqXuydDZETOOv/EZNhjUW4QygmGNxFGiZolfs/Wgq/j6WIGZvgIC05q7PJ1TBCiS6L0dkDA2 " +
			"ZqgShvjz9I0sykYY0jDDfLwHAApootI08GFfS8juIiALNIAqlgWvv71P9QIDAQAB";


	//支付宝安全支付服务apk的名称
	public static final String ALIPAY_PLUGIN_NAME = "20121018133442msp.apk";
}
