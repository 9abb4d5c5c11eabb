/*
 * A title-less activity whose whole content is a SimpleContainer.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class BookmarkEditActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		SimpleContainer container = new SimpleContainer(this);
		setContentView(container);
	}
}
