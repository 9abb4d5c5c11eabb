package com.gardanex.hpad.zlibrary.core.application;

import android.os.Handler;

import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;
import com.gardanex.hpad.zlibrary.core.view.ZLView;

import java.util.HashMap;

/**
 * The application object; the latest one made is the instance. Painting goes through the window
 * that registers itself on it, and keys run the actions bound to their names.
 */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	private ZLApplicationWindow myWindow;
	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private final HashMap<String, String> myKeyBindings = new HashMap<String, String>();

	public static ZLApplication getInstance() {
		return ourInstance;
	}

	protected ZLApplication() {
		ourInstance = this;
	}

	final void setWindow(ZLApplicationWindow window) {
		myWindow = window;
	}

	public final void repaintView() {
		myWindow.repaintView();
	}

	public final void startViewAutoScrolling(int viewPage) {
		myWindow.startViewAutoScrolling(viewPage);
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	public final void bindKey(String keyName, String actionId) {
		myKeyBindings.put(keyName, actionId);
	}

	/**
	 * Runs the action bound to the key when it is enabled; false when nothing ran.
	 */
	public final boolean doActionByKey(String keyName) {
		final ZLAction action = myIdToActionMap.get(myKeyBindings.get(keyName));
		if (action == null || !action.isEnabled()) {
			return false;
		}
		action.run();
		return true;
	}

	public abstract void initWindow();

	public abstract void onWindowClosing();

	public abstract void onRepaintFinished();

	public abstract ZLView getCurrentView();

	/**
	 * Opens the book; progress is reported through handler.
	 */
	public abstract void openFile(ZLFile file, Handler handler);

	public static abstract class ZLAction {
		public boolean isVisible() {
			return true;
		}

		public boolean isEnabled() {
			return isVisible();
		}

		public abstract void run();
	}
}
