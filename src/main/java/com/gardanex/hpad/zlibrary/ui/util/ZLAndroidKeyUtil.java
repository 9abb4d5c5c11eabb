package com.gardanex.hpad.zlibrary.ui.util;

import android.view.KeyEvent;

/**
 * Names of the keys as the application binds them to actions.
 */
public abstract class ZLAndroidKeyUtil {
	public static String getKeyNameByCode(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return "<Back>";
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return "<Center>";
		case KeyEvent.KEYCODE_ENTER:
			return "<Enter>";
		default:
			return "<" + keyCode + ">";
		}
	}
}
