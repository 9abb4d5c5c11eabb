package com.gardanex.hpad.zlibrary.core.view;

/**
 * A view of the application painted into a paint context. Stylus and trackball events are not
 * handled unless a view overrides them.
 */
public abstract class ZLView {
	public final ZLPaintContext Context;

	protected ZLView(ZLPaintContext context) {
		Context = context;
	}

	public abstract void paint(int viewPage);

	public abstract boolean paintPage(int viewPage, int pageOffset);

	public abstract void paintWriting();

	public abstract void onScrollingFinished(int viewPage);

	public abstract boolean showScrollbar();

	public abstract int getScrollbarFullSize();

	public abstract int getScrollbarThumbPosition(int viewPage);

	public abstract int getScrollbarThumbLength(int viewPage);

	public abstract void undo();

	public boolean onStylusPress(int x, int y) {
		return false;
	}

	public boolean onStylusRelease(int x, int y) {
		return false;
	}

	public boolean onStylusMovePressed(int x, int y) {
		return false;
	}

	public boolean onTrackballRotated(int diffX, int diffY) {
		return false;
	}
}
