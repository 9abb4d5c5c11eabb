/*
 * A View subclass used to reach the window manager and report the default display's size in pixels
 * as {width, height}; each call also stores the result in the height and width fields.
 */
package com.gardanex;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public final class GetDisplayMetrics extends View {

	DisplayMetrics displayMetrics = new DisplayMetrics();
	int height = 0;
	int width = 0;
	Context context;

	public GetDisplayMetrics(Context context) {
		super(context);
		this.context = context;
	}

	public int[] getDisplayMetrics() {
		WindowManager wmManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wmManager.getDefaultDisplay().getMetrics(displayMetrics);
		height = displayMetrics.heightPixels;
		width = displayMetrics.widthPixels;
		int display[] = { width, height };
		return display;
	}
}
