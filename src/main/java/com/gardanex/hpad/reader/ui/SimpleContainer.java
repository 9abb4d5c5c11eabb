package com.gardanex.hpad.reader.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The plain content view of BookmarkEditActivity.
 */
public class SimpleContainer extends FrameLayout {
	public SimpleContainer(Context context) {
		super(context);
	}
}
