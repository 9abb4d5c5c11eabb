/*
 * Action that, when run, asks Reader to close the window.
 */
package com.gardanex.hpad.ireader.ireader;

class QuitAction extends FBAction {
	QuitAction(IReader baseActivity) {
		super(baseActivity);
	}

	public void run() {
		Reader.closeWindow();
	}
}
