/*
 * Integer ids offset from BASE_ID 0: RQF_PAY is 1, RQF_INSTALL_CHECK is 2.
 */
package com.gardanex.hbookstore;

public final class AlixId {
	public final static int BASE_ID 				= 0;
	
	public final static int RQF_PAY 					= BASE_ID + 1;

	public final static int RQF_INSTALL_CHECK			= BASE_ID + 2;

}
