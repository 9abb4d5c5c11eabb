package com.gardanex.hbookstore;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/*
 * Stand-in for the mobile secure-pay SDK's payer (the payment service cannot be had here).
 * It takes no money: every pay() answers resultStatus 4000 (payment failed), so an order stays
 * unpaid. Only a test may set another status for its own call, through resultStatus.
 */
public class MobileSecurePayer {
	public static String resultStatus = "4000";

	public boolean pay(String orderInfo, Handler callback, int what, Activity context) {
		String ret = "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
		Message msg = callback.obtainMessage(what, ret);
		callback.sendMessage(msg);
		return true;
	}
}
