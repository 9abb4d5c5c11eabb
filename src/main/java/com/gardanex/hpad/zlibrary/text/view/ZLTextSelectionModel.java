package com.gardanex.hpad.zlibrary.text.view;

/**
 * The text the reader selects on the current page, between two bounds. activate(x, y) selects the
 * word at a point; extendTo(x, y) moves the chosen bound (the left one while the view's left handle
 * is chosen, else the right one). Points are turned into text positions by update(), once the page
 * has its element areas.
 */
public final class ZLTextSelectionModel {
	/**
	 * A bound of the selection. The right bound's char index is past its last char.
	 */
	public static final class BoundElement extends ZLTextPosition {
		private static final long serialVersionUID = 1L;

		public int ParagraphIndex;
		public int ElementIndex;
		public int CharIndex;

		public int getParagraphIndex() {
			return ParagraphIndex;
		}

		public int getElementIndex() {
			return ElementIndex;
		}

		public int getCharIndex() {
			return CharIndex;
		}

		public boolean equalsTo(BoundElement bound) {
			return samePositionAs(bound);
		}

		void set(ZLTextElementArea area, boolean end) {
			ParagraphIndex = area.ParagraphIndex;
			ElementIndex = area.ElementIndex;
			CharIndex = area.CharIndex + (end ? area.Length : 0);
		}
	}

	public static final class Range {
		public final BoundElement Left = new BoundElement();
		public final BoundElement Right = new BoundElement();
	}

	private final ZLTextView myView;
	private final Range myRange = new Range();
	private boolean myIsActive;
	private boolean myIsEmpty = true;
	private boolean myPointIsPending;
	private boolean myMovesLeft;
	private boolean myStartsSelection;
	private int myX;
	private int myY;

	public ZLTextSelectionModel(ZLTextView view) {
		myView = view;
	}

	public void clear() {
		myIsActive = false;
		myIsEmpty = true;
		myPointIsPending = false;
	}

	public void activate(int x, int y) {
		clear();
		myIsActive = true;
		myStartsSelection = true;
		setPoint(x, y);
	}

	public void extendTo(int x, int y) {
		if (myIsActive) {
			myStartsSelection = false;
			myMovesLeft = myView.isLeftChosed;
			setPoint(x, y);
		}
	}

	private void setPoint(int x, int y) {
		myX = x;
		myY = y;
		myPointIsPending = true;
		update();
	}

	/**
	 * Turns a pending point into a bound if an element area lies under it.
	 */
	public void update() {
		if (!myPointIsPending) {
			return;
		}
		final ZLTextElementArea area = myView.getElementByCoordinates(myX, myY);
		if (area == null) {
			return;
		}
		myPointIsPending = false;
		if (myStartsSelection) {
			myRange.Left.set(area, false);
			myRange.Right.set(area, true);
			myIsEmpty = false;
		} else if (myMovesLeft) {
			myRange.Left.set(area, false);
		} else {
			myRange.Right.set(area, true);
		}
	}

	public boolean isEmpty() {
		return myIsEmpty;
	}

	/**
	 * True when the selection holds no char: none made, or both bounds at one place.
	 */
	public boolean isNullString() {
		return myIsEmpty || myRange.Left.equalsTo(myRange.Right);
	}

	public Range getRange() {
		return myRange;
	}
}
