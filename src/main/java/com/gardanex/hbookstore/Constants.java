/*
 * Shared constants: the store's server base address, a log tag, and the HTTP method names that
 * DownloadParam requests use.
 */
package com.gardanex.hbookstore;

public class Constants {

	public static final String SERVER_URL = "http://store.example";
	public static final String TAG = "DownloadManager";
	
	public static final String REQUEST_POST = "POST";
	public static final String REQUEST_GET = "GET";

}
