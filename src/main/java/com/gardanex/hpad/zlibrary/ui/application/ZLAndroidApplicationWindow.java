package com.gardanex.hpad.zlibrary.ui.application;

import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.application.ZLApplicationWindow;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidViewWidget;

/**
 * Paints the application's view through the library's stream view widget.
 */
public final class ZLAndroidApplicationWindow extends ZLApplicationWindow {
	private final ZLAndroidViewWidget myWidget = new ZLAndroidViewWidget();

	public ZLAndroidApplicationWindow(ZLApplication application) {
		super(application);
	}

	@Override
	protected void repaintView() {
		// The widget's scrollTo only schedules a redraw of the current page.
		myWidget.scrollTo(0, 0);
	}

	@Override
	protected void startViewAutoScrolling(int viewPage) {
		myWidget.startAutoScrolling(viewPage);
	}
}
