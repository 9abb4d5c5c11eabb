/*
 * Answers connectivity questions through the context's ConnectivityManager and TelephonyManager.
 * getActiveNetworkType is the common source: it returns null when the manager or the active
 * network is absent, and the Wi-Fi, availability and roaming checks each treat null as false.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 网络检测
 * 
 */
public class NetworkUtil {

	public static final int NETWORK_NO_CONNECTION = 2;

	private Context mContext;

	public NetworkUtil(Context context) {
		mContext = context;
	}

	public boolean isWifiConnection() {
		Integer networkType = getActiveNetworkType();
		return networkType == null ? false : networkType == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 任何可用的网路,是否处于连接状态
	 * @return
	 */
	public boolean isNetworkAvailable() {
		return getActiveNetworkType() == null ? false : true;
	}

	/**
	 * 获取当前的网络类型
	 * @return
	 */
	public Integer getActiveNetworkType() {
		Integer networkType = null;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			Log.w("DownloadManager", "couldn't get connectivity manager");
		} else {
			NetworkInfo activeInfo = cm.getActiveNetworkInfo();
			if (activeInfo == null) {
				Log.v("DownloadManager", "network is not available");
			} else {
				// A ConnectivityManager TYPE_ constant such as TYPE_WIFI or TYPE_MOBILE, boxed so
				// that null can mean no network.
				networkType = activeInfo.getType();
			}
		}
		return networkType;
	}

	public boolean isNetworkRoaming() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		Integer networkType = getActiveNetworkType();
		boolean isMobile = networkType == null ? false : networkType == ConnectivityManager.TYPE_MOBILE;
		// Roaming is reported only for a mobile connection; the && skips the telephony query
		// otherwise, so Wi-Fi while the phone roams gives false.
		boolean isRoaming = isMobile && tm.isNetworkRoaming();
            if (isRoaming) {
                Log.v("DownloadManager", "network is roaming");
            }
		return isRoaming;
	}

}
