package com.gardanex.hpad.zlibrary.ui.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gardanex.hpad.zlibrary.core.dialogs.ZLDialogManager;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidLibrary;

/**
 * Wait dialogs over the reader activity: the action runs on its own thread and the dialog goes
 * when it ends.
 */
public class ZLAndroidDialogManager extends ZLDialogManager {
	private ProgressDialog myDialog;

	private static Activity getActivity() {
		return ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getActivity();
	}

	/** The wait dialog showing now, or null. */
	public ProgressDialog getDialog() {
		return myDialog;
	}

	public void runActivity(final Class<?> activityClass) {
		final Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.startActivity(new Intent(activity, activityClass));
			}
		});
	}

	@Override
	public void wait(String message, Runnable action) {
		wait(message, action, getActivity(), null);
	}

	@Override
	public void wait(String message, Runnable action, DialogInterface.OnCancelListener listener) {
		wait(message, action, getActivity(), listener);
	}

	public void wait(String message, final Runnable action, final Activity activity,
			DialogInterface.OnCancelListener listener) {
		final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true,
				listener != null, listener);
		myDialog = dialog;
		new Thread(new Runnable() {
			public void run() {
				try {
					action.run();
				} finally {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (myDialog == dialog) {
								myDialog = null;
							}
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}
}
