/*
 * Draws the book text through ZLTextView, taking margins and colours from the IReader options and
 * the current colour profile. Touch events are routed by finger mode. In stylus mode the points
 * gather in mStylus and, on release, become a pen mark of the current page. In erase mode the
 * points gather in mEraseStylus and, on release, erase every page mark whose position meets the
 * stroke's bounds widened by ERASER_RADIUS. In select mode they drive the selection model. Every
 * pen mark add, erase or clear runs as an operator pushed on OperatorCache, so undo pops and
 * reverses the newest one; other modes return false.
 */
package com.gardanex.hpad.ireader.ireader;

import android.graphics.Point;
import android.graphics.Rect;

import com.gardanex.PointUtil;
import com.gardanex.hpad.ireader.library.PenMark;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.text.view.AddPenMarkOperator;
import com.gardanex.hpad.zlibrary.text.view.ClearPenMarkOperator;
import com.gardanex.hpad.zlibrary.text.view.ErasePenMarkOperator;
import com.gardanex.hpad.zlibrary.text.view.Operator;
import com.gardanex.hpad.zlibrary.text.view.OperatorCache;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * The book's text view. Besides turning pages it takes the finger as a pen (strokes become pen
 * marks of the page), as an eraser (marks the stroke touches go) or as a text selector; each pen
 * mark change is an operator that undo reverses.
 */
public class FBView extends ZLTextView {
	/** How far around the eraser's stroke a pen mark is caught. */
	private static final int ERASER_RADIUS = 10;
	/**
	 * A fixed colour rather than a profile option, so the selection looks the same in day and
	 * night profiles.
	 */
	private static final ZLColor SELECTION_COLOR = new ZLColor(0xA0C8F0);

	public FBView(IReader reader) {
		super(ZLAndroidLibrary.Instance().getPaintContext());
		myReader = reader;
	}

	@Override
	public int scrollbarType() {
		return SCROLLBAR_HIDE;
	}

	@Override
	public int getLeftMargin() {
		return myReader.LeftMarginOption.getValue();
	}

	@Override
	public int getRightMargin() {
		return myReader.RightMarginOption.getValue();
	}

	@Override
	public int getTopMargin() {
		return myReader.TopMarginOption.getValue();
	}

	@Override
	public int getBottomMargin() {
		return myReader.BottomMarginOption.getValue();
	}

	@Override
	public ZLColor getBackgroundColor() {
		return myReader.getColorProfile().BackgroundOption.getValue();
	}

	@Override
	public ZLColor getSelectedBackgroundColor() {
		return SELECTION_COLOR;
	}

	@Override
	public ZLColor getHighlightingColor() {
		return myReader.getColorProfile().HighlightingOption.getValue();
	}

	@Override
	public boolean isSelectionEnabled() {
		return getFingerMode() == FingerMode.FINGERMODE_SELECT;
	}

	/**
	 * Turning selection off also empties the selection model, so no old selection is left once the
	 * view is back to scrolling.
	 */
	public void enableSelect(boolean enable) {
		setFingerMode(enable ? FingerMode.FINGERMODE_SELECT : FingerMode.FINGERMODE_SCROLL);
		if (!enable) {
			mySelectionModel.clear();
		}
	}

	/**
	 * The stroke points are dropped whether stylus mode is turned on or off, so a half-drawn
	 * stroke never carries into the next gesture.
	 */
	public void enablePenMark(boolean enable) {
		mStylus.clear();
		setFingerMode(enable ? FingerMode.FINGERMODE_STYLUS : FingerMode.FINGERMODE_SCROLL);
	}

	/**
	 * Unlike enablePenMark, this keeps the points already in mStylus.
	 */
	public void beginPenMarkWrite() {
		setFingerMode(FingerMode.FINGERMODE_STYLUS);
	}

	public void beginPenMarkErase() {
		mStylus.clear();
		setFingerMode(FingerMode.FINGERMODE_PENMARKERASE);
	}

	public void endPenMark() {
		enablePenMark(false);
	}

	/** Clears the pen marks of the page shown, undoably. */
	public void clear() {
		// A page with no marks pushes nothing, so a later undo never pops an empty clear.
		final List<PenMark> marks = getCurrentPagePenMarks(myCurrentPage);
		if (!marks.isEmpty()) {
			final ClearPenMarkOperator clear = new ClearPenMarkOperator(myReader, marks);
			clear.DO();
			OperatorCache.getInstance().push(clear);
		}
	}

	@Override
	public void undo() {
		// Only the newest operator is reversed; a null from pop, when nothing is left to undo, is
		// ignored.
		final Operator operator = OperatorCache.getInstance().pop();
		if (operator != null) {
			operator.UNDO();
		}
	}

	/**
	 * Both the short scroll and the page scroll turn a whole stream page through
	 * IReader.scrollPage.
	 */
	public void doShortScroll(boolean forward) {
		myReader.scrollPage(forward);
	}

	public void doScrollPage(boolean forward) {
		myReader.scrollPage(forward);
	}

	public void clearTTSMark() {
		mTTSStartPos = null;
		mTTSEndPos = null;
	}

	public void clearTTS() {
		mTTSLock = null;
	}

	@Override
	public boolean onStylusPress(int x, int y) {
		switch (getFingerMode()) {
		case FingerMode.FINGERMODE_STYLUS:
			mStylus.clear();
			mStylus.add(new Point(x, y));
			return true;
		case FingerMode.FINGERMODE_PENMARKERASE:
			mEraseStylus.clear();
			mEraseStylus.add(new Point(x, y));
			return true;
		case FingerMode.FINGERMODE_SELECT:
			// A press on a handle of the selection goes on with it; any other press starts anew.
			isLeftChosed = selectionLeftRect != null && selectionLeftRect.contains(x, y);
			isRightChosed = selectionRightRect != null && selectionRightRect.contains(x, y);
			if (isLeftChosed || isRightChosed) {
				extendSelection(x, y);
			} else {
				activateSelection(x, y);
			}
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onStylusMovePressed(int x, int y) {
		switch (getFingerMode()) {
		case FingerMode.FINGERMODE_STYLUS:
			mStylus.add(new Point(x, y));
			ZLApplication.getInstance().repaintView();
			return true;
		case FingerMode.FINGERMODE_PENMARKERASE:
			mEraseStylus.add(new Point(x, y));
			return true;
		case FingerMode.FINGERMODE_SELECT:
			extendSelection(x, y);
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onStylusRelease(int x, int y) {
		switch (getFingerMode()) {
		case FingerMode.FINGERMODE_STYLUS:
			mStylus.add(new Point(x, y));
			// A press stores one point and the release adds one, so a normal stroke has at least
			// two. A release whose press point was cleared in between holds only the release point
			// and makes no mark.
			if (mStylus.size() > 1) {
				// The points are copied because mStylus is cleared a few lines below.
				final PenMark mark = generatePagePenMark(new ArrayList<Point>(mStylus),
						getCurrentPageIndex());
				final AddPenMarkOperator add = new AddPenMarkOperator(myReader, mark);
				add.DO();
				OperatorCache.getInstance().push(add);
			}
			mStylus.clear();
			ZLApplication.getInstance().repaintView();
			return true;
		case FingerMode.FINGERMODE_PENMARKERASE:
			mEraseStylus.add(new Point(x, y));
			final Rect swept = PointUtil.getBoundRect(mEraseStylus);
			// Negative insets grow the rectangle: bounds of 100..150 by 200..220 become 90..160 by
			// 190..230.
			swept.inset(-ERASER_RADIUS, -ERASER_RADIUS);
			for (PenMark mark : getCurrentPagePenMarks(myCurrentPage)) {
				if (Rect.intersects(swept, getCurrentpagePenMarkPosition(myCurrentPage, mark))) {
					// Each mark hit gets its own operator, so one undo brings back only the last
					// mark erased by this stroke.
					final ErasePenMarkOperator erase = new ErasePenMarkOperator(myReader, mark);
					erase.DO();
					OperatorCache.getInstance().push(erase);
				}
			}
			mEraseStylus.clear();
			return true;
		case FingerMode.FINGERMODE_SELECT:
			extendSelection(x, y);
			// The handle flags are reset so the next press decides anew whether it grabs a handle.
			isLeftChosed = false;
			isRightChosed = false;
			if (!beCurSelectionEmpty()) {
				ReaderActivity.getInstance().showSelectionPanel(true);
			}
			return true;
		default:
			return false;
		}
	}

	private void extendSelection(int x, int y) {
		mySelectionModel.extendTo(x, y);
		ZLApplication.getInstance().repaintView();
	}
}
