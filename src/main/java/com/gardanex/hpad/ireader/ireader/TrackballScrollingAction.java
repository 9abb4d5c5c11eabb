/*
 * Action that scrolls the text view a short step in a direction fixed when it is built.
 */
package com.gardanex.hpad.ireader.ireader;

class TrackballScrollingAction extends FBAction {
	private final boolean myForward;

	TrackballScrollingAction(IReader baseActivity, boolean forward) {
		super(baseActivity);
		myForward = forward;
	}

	/**
	 * Always enabled, unlike the volume-key variant, which depends on a preference.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	public void run() {
		Reader.getTextView().doShortScroll(myForward);
	}
}
