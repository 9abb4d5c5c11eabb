/*
 * Action that rotates the screen, and offers itself only when Reader reports that rotation is
 * possible.
 */
package com.gardanex.hpad.ireader.ireader;

class RotateAction extends FBAction {
	RotateAction(IReader baseActivity) {
		super(baseActivity);
	}

	public void run() {
		Reader.rotateScreen();
	}

	@Override
	public boolean isVisible() {
		return Reader.canRotateScreen();
	}
}
