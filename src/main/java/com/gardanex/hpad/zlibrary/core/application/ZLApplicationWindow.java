package com.gardanex.hpad.zlibrary.core.application;

/**
 * The window that shows the application's view; it registers itself on the application.
 */
public abstract class ZLApplicationWindow {
	protected ZLApplicationWindow(ZLApplication application) {
		application.setWindow(this);
	}

	protected abstract void repaintView();

	protected abstract void startViewAutoScrolling(int viewPage);
}
