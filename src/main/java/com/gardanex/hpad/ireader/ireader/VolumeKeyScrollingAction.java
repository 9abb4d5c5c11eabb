package com.gardanex.hpad.ireader.ireader;

class VolumeKeyScrollingAction extends FBAction {
	private final boolean myForward;

	VolumeKeyScrollingAction(IReader baseActivity, boolean forward) {
		super(baseActivity);
		myForward = forward;
	}

	/**
	 * Volume keys scroll only while the user preference turns them on.
	 */
	@Override
	public boolean isEnabled() {
		return ScrollingPreferences.Instance().VolumeKeysOption.getValue();
	}

	public void run() {
		// With inversion on, a forward key press scrolls backward, and the reverse.
		boolean isInverted = ScrollingPreferences.Instance().InvertVolumeKeysOption.getValue();
		Reader.getTextView().doScrollPage(isInverted ? !myForward : myForward);
	}
}
