package com.gardanex.hbookstore;

import android.content.Context;

/*
 * Stand-in for the secure-pay SDK's helper that checks the payment plug-in is installed. The
 * stand-in payer (MobileSecurePayer) is always present, so detectMobile_sp() answers true.
 */
public class MobileSecurePayHelper {
	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		return mContext != null;
	}
}
