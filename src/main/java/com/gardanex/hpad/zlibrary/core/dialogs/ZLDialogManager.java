package com.gardanex.hpad.zlibrary.core.dialogs;

import android.content.DialogInterface;

/**
 * Shows platform dialogs; the platform's manager registers itself when created.
 */
public abstract class ZLDialogManager {
	private static ZLDialogManager ourInstance;

	public static ZLDialogManager Instance() {
		return ourInstance;
	}

	protected ZLDialogManager() {
		ourInstance = this;
	}

	/**
	 * Runs action away from the UI thread while a wait dialog shows message.
	 */
	public abstract void wait(String message, Runnable action);

	public abstract void wait(String message, Runnable action, DialogInterface.OnCancelListener listener);
}
