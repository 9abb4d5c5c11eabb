/*
 * Shows a two-button confirmation dialog. The resource-id overload resolves each string through
 * the context and hands them to the text overload.
 */
package com.gardanex.hbookstore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/*
 * 确认对话框
 */
public class DialogHelper {

	public static void Confirm(Context ctx, int title, int msg, int ok, OnClickListener okListener,
			int cancel, OnClickListener cancelListener) {
		// Each int must be a string resource id; getText throws for an id that does not exist.
		Confirm(ctx, ctx.getText(title), ctx.getText(msg), ctx.getText(ok), okListener,
				ctx.getText(cancel), cancelListener);
	}

	public static void Confirm(Context ctx, CharSequence title, CharSequence msg, CharSequence ok,
			OnClickListener okListener, CharSequence cancel, OnClickListener cancelListener) {
		// show() returns at once; the listeners run later when a button is pressed.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
				.setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
	}
}
