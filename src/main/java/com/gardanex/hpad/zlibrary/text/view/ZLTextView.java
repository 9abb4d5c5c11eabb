/*
 * Lays out and paints the pages of a text model for a reader screen, using three rotating page
 * buffers (previous, current, next). Each buffer's PaintState tells preparePaintInfo whether its
 * start or end cursor is known; that method then fills its line infos and the element areas that
 * drawing and hit tests use. Painting draws the spine image, title, page number, clock, text lines
 * with selection, highlight, underline and speech marks, and pen strokes, plus a second right-hand
 * page in landscape. Page numbers come from mLayout, a list of page start positions built by
 * recalcLayout, recalcLayoutfast or the background LayoutThread and cached in
 * ZLTextPageLayoutCache under a key of area size and base style. Most entry points synchronize on
 * the view, and mLayout is also locked while the layout thread appends to it.
 */
package com.gardanex.hpad.zlibrary.text.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.gardanex.PointUtil;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hbookstore.Utils;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.ColorProfile;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.BookmarkCache;
import com.gardanex.hpad.ireader.library.PenMark;
import com.gardanex.hpad.ireader.library.PenMarkCache;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.library.ZLibrary;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightingMarkCache;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMarkCache;
import com.gardanex.hpad.zlibrary.text.model.ZLTextModel;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleCollection;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPaintContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public abstract class ZLTextView extends ZLTextViewBase {

	/**
	 * Values returned by scrollbarType(): no scrollbar, a thumb that follows the page position, or
	 * a bar that grows from the text start like a progress bar.
	 */
	public static final int SCROLLBAR_HIDE = 0;
	public static final int SCROLLBAR_SHOW = 1;
	public static final int SCROLLBAR_SHOW_AS_PROGRESS = 2;

	// TTS sentence max size
	private static final int TTS_SENTENCE_MAXSIZE = 100;

	/**
	 * Remembers the page index reached in each orientation, so a later relayout at the same font
	 * size can return to it. A value of -1 in a slot means nothing is saved there.
	 */
	class configchangeSavePage {
		private int i_Land_Read_Page = -1;
		private int i_Port_Read_Page = -1;
		private int fontSize = -1;
		/**
		 * 0 selects the landscape slot and 1 the portrait slot. While it is still -1, setSavePage
		 * stores nothing.
		 */
		public int mCurStyle = -1;

		public void setSavePage(int i) {
			if (mCurStyle == 0)
				i_Land_Read_Page = i;
			else if (mCurStyle == 1)
				i_Port_Read_Page = i;
		}

		/**
		 * Saved indices only hold for the font they were laid out with, so a new size clears both
		 * slots; for example 18 then 18 keeps them, while 18 then 20 resets both to -1.
		 */
		public void setFontSize(int size) {
			if (fontSize != size) {
				fontSize = size;
				i_Land_Read_Page = -1;
				i_Port_Read_Page = -1;
			}
		}

		public int getPage(boolean beland) {
			if (beland)
				return i_Land_Read_Page;
			else
				return i_Port_Read_Page;
		}

		public void setCurStyle(boolean beLand) {
			if (beLand)
				mCurStyle = 0;
			else
				mCurStyle = 1;
		}

		public int getLandPage() {
			return i_Land_Read_Page;
		}

		public int getPortPage() {
			return i_Port_Read_Page;
		}

		public int getFontSize() {
			return fontSize;
		}

		public void clear() {
			i_Land_Read_Page = -1;
			i_Port_Read_Page = -1;
		}
	}

	/**
	 * One-character buffers that drawTextLine repeats to fill space areas: U+3000 is the
	 * full-width ideographic space and U+0020 the ASCII space.
	 */
	private static final char[] QUANSPACE = { (char) 0x3000 };
	private static final char[] SPACE = { (char) 0x0020 };

	/**
	 * Current touch interpretation, one of the FingerMode values; the constructor starts in
	 * FINGERMODE_SCROLL.
	 */
	protected int nFingerMode;
	// selection
	public Rect selectionLeftRect = null;
	/**
	 * drawSelectionModel sets these handle boxes on the lines where the selection starts and ends.
	 * They keep their last value when an end is not on the drawn line.
	 */
	public Rect selectionRightRect = null;
	public int[] paragraphElement;

	/**
	 * Units for findStart, paragraphSize and skip: PIXEL_UNIT counts a line's height plus descent
	 * plus space after, and LINE_UNIT counts 1 per visible line.
	 */
	private static interface SizeUnit {
		int PIXEL_UNIT = 0;
		int LINE_UNIT = 1;
	}

	/**
	 * Touch modes stored in nFingerMode through setFingerMode.
	 */
	public static interface FingerMode {
		/***
		 * 默认
		 */
		int FINGERMODE_AUTO = 0;

		/**
		 * 选择
		 */

		int FINGERMODE_SELECT = 1;

		/**
		 * 高亮
		 */
		int FINGERMODE_HIGHLIGHT = 2;

		/**
		 * 笔记
		 */
		int FINGERMODE_STYLUS = 3;

		/**
		 * 翻页
		 */
		int FINGERMODE_SCROLL = 4;

		int FINGERMODE_PENMARKERASE = 5;
	}

	/**
	 * Chooses how far a queued scroll moves; cases 4 and 5 of preparePaintInfo read
	 * myScrollingMode, together with myOverlappingValue as a line count or a percentage.
	 */
	public static interface ScrollingMode {
		int NO_OVERLAPPING = 0;
		int KEEP_LINES = 1;
		int SCROLL_LINES = 2;
		int SCROLL_PERCENTAGE = 3;
	}

	/**
	 * Chooses which half a line is drawn in. leftPart and ordinary use the normal left margin and
	 * rightPart the right half's margin; leftPart also takes the left half's right line.
	 */
	private static interface ViewPart {
		int ordinary = 0;
		int leftPart = -1;
		int rightPart = 1;
	}

	public ZLTextSelectionModel mySelectionModel;
	protected ZLTextModel myModel;
	protected IReader myReader;
	/**
	 * Layout key from generateLayoutParam that the current mLayout belongs to. setModel sets it to
	 * null so that relayoutForEpub rebuilds the layout.
	 */
	protected String mStyle = new String("");

	/**
	 * Hyperlink area picked by selectHyperlink or moveHyperlinkPointer; each page looks it up
	 * again in its own area list.
	 */
	private ZLTextHyperlinkArea myCurrentHyperlink;

	/**
	 * True while an animated scroll runs; scrollPage ignores requests meanwhile, and
	 * onScrollingFinished clears it.
	 */
	private volatile boolean myScrollingIsActive;
	private int myScrollingMode;
	private int myOverlappingValue;

	/**
	 * The three page buffers that onScrollingFinished rotates. Whenever the current one is
	 * re-prepared, the previous and next are reset so they are rebuilt from its cursors.
	 */
	private ZLTextPage myPreviousPage = new ZLTextPage();
	protected ZLTextPage myCurrentPage = new ZLTextPage();
	private ZLTextPage myNextPage = new ZLTextPage();

	/**
	 * Page that DrawRightPage last laid out for the right half in landscape; it is reset right
	 * after drawing.
	 */
	public ZLTextPage myRightPartPage = new ZLTextPage();

	/**
	 * Reading position that saveReadCursor stores before a relayout; the layout thread compares
	 * page ends with it to know when to post a jump back to it.
	 */
	public ZLTextPosition mCursor;

	/**
	 * Points of the pen stroke being drawn now, painted live by paintWriting.
	 */
	protected ArrayList<Point> mStylus = new ArrayList<Point>(256);
	protected ArrayList<Point> mEraseStylus = new ArrayList<Point>(256);

	/**
	 * The speech phrase runs from mTTSStartPos to mTTSEndPos, and drawTTSUnderLineMarks underlines
	 * that range; mTTSLock is where the next getTTSString call resumes.
	 */
	protected ZLTextFixedPosition mTTSStartPos = null;
	protected ZLTextFixedPosition mTTSEndPos = null;
	protected ZLTextFixedPosition mTTSLock = null;

	/**
	 * Start position of each laid-out page, indexed by page number. It is shared with
	 * LayoutThread, which appends under synchronized(mLayout).
	 */
	public ZLTextPageLayout mLayout = null;

	/**
	 * Paints created on first use by GetTilePaint and GetTimePaint and reused for every frame.
	 */
	private Paint myTextPaintTileAndPageNumer = null;
	private Paint mTimePaint = null;

	// paint book title .
	private int book_title_Loaction_x = 40;
	private int book_title_Loaction_Y = 40;
	/**
	 * Pixel width beyond which drawContentAndTitle_PageNumber cuts the book title and adds an
	 * ellipsis; landscape allows more room.
	 */
	private int book_title_max_length_portrait = 400;
	private int book_title_max_length_land = 500;

	// title text size
	private final float TITLE_TXT_SIZE = 20f;

	/**
	 * Page index kept by hand. getCurrentPageIndex returns it only while the layout thread runs,
	 * because getPageIdx needs the finished page list.
	 */
	private int mIcurrenPageIndex = 0;
	public boolean isLeft = false;
	public boolean isLeftChosed = false;
	public boolean isRightChosed = false;

	/**
	 * Number of pages the running layout thread has appended so far; getPageCount reports it while
	 * the thread is alive.
	 */
	private int mPageCount = 0;

	/**
	 * Per-orientation saved pages that saveReadCursor, goToReadCursor and gotoPage keep up to
	 * date.
	 */
	private configchangeSavePage pageSave = new configchangeSavePage();

	/**
	 * Creates the selection model bound to this view and starts in scroll mode.
	 */
	public ZLTextView(ZLPaintContext context) {
		super(context);
		mySelectionModel = new ZLTextSelectionModel(this);
		setFingerMode(FingerMode.FINGERMODE_SCROLL);
	}

	/**
	 * Acts only when the model actually changes: clears the paragraph, selection and layout caches
	 * and resets all three pages. It then loads the layout cache from the book path, passing the
	 * size when it is not -1, and places the current page at paragraph 0.
	 */
	public synchronized void setModel(ZLTextModel model) {
		if (myModel != model) {
			ZLTextParagraphCursorCache.getInstance().clear();
			mySelectionModel.clear();
			ZLTextPageLayoutCache.getInstance().clear();

			myModel = model;
			myCurrentPage.reset();
			myPreviousPage.reset();
			myNextPage.reset();

			// With the key and layout set to null, the next relayout has to find or rebuild a
			// layout for the new model.
			mStyle = null;
			mLayout = null;

			if (myModel != null) {

				String bookPath = ((IReader) (IReader.getInstance()))
						.getBookPath();

				long size = ((IReader) (IReader.getInstance()))
						.getBookSize();

				if (size != -1) {
					ZLTextPageLayoutCache.getInstance().initFromFile(
							bookPath, size);
				} else {
					ZLTextPageLayoutCache.getInstance().initFromFile(
							bookPath);
				}
			}

			setScrollingActive(false);
			if (myModel != null) {
				int paragraphsNumber = myModel.getParagraphsNumber();
				if (paragraphsNumber > 0) {
					// An empty model leaves the page reset; otherwise the page is placed at the
					// start of paragraph 0 and laid out later, when preparePaintInfo needs it.
					myCurrentPage.moveStartCursor(ZLTextParagraphCursor.cursor(
							myModel, 0));
				}
			}
		}
	}

	public ZLTextModel getModel() {
		return myModel;
	}

	/**
	 * Lays out the current page on demand so callers get a real cursor; the cursor stays null if
	 * the page cannot be filled.
	 */
	public ZLTextWordCursor getStartCursor() {
		if (myCurrentPage.StartCursor.isNull()) {
			preparePaintInfo(myCurrentPage);
		}
		return myCurrentPage.StartCursor;
	}

	public ZLTextWordCursor getEndCursor() {
		if (myCurrentPage.EndCursor.isNull()) {
			preparePaintInfo(myCurrentPage);
		}
		return myCurrentPage.EndCursor;
	}

	/**
	 * Brings a search mark onto the current page. It jumps to the mark's paragraph when the page
	 * starts in another paragraph or after the mark, then scrolls forward one full page at a time
	 * until the page end passes the mark. It repaints only if something moved.
	 */
	private synchronized void gotoMark(ZLTextMark mark) {
		if (mark == null) {
			return;
		}
		myPreviousPage.reset();
		myNextPage.reset();
		boolean doRepaint = false;
		if (myCurrentPage.StartCursor.isNull()) {
			doRepaint = true;
			preparePaintInfo(myCurrentPage);
		}
		if (myCurrentPage.StartCursor.isNull()) {
			return;
		}
		// A compareTo result above 0 means the page start is already past the mark, so scrolling
		// forward could never reach it.
		if ((myCurrentPage.StartCursor.getParagraphIndex() != mark.ParagraphIndex)
				|| (myCurrentPage.StartCursor.getMark().compareTo(mark) > 0)) {
			doRepaint = true;
			gotoPosition(mark.ParagraphIndex, 0, 0);
			preparePaintInfo(myCurrentPage);
		}
		if (myCurrentPage.EndCursor.isNull()) {
			preparePaintInfo(myCurrentPage);
		}
		// Each pass queues a forward scroll (state 4) and prepares it; the loop ends once the mark
		// is at or before the page end.
		while (mark.compareTo(myCurrentPage.EndCursor.getMark()) > 0) {
			doRepaint = true;
			scrollPage(true, ScrollingMode.NO_OVERLAPPING, 0);
			preparePaintInfo(myCurrentPage);
		}
		if (doRepaint) {
			if (myCurrentPage.StartCursor.isNull()) {
				preparePaintInfo(myCurrentPage);
			}
			ZLApplication.getInstance().repaintView();
		}
	}

	/**
	 * Empty text returns 0 without a search. Otherwise the model searches paragraphs 0 up to the
	 * paragraph count, honouring ignoreCase, and its result is returned.
	 */
	public synchronized int search(final String text, boolean ignoreCase,
			boolean wholeText, boolean backward, boolean thisSectionOnly) {
		if (text.length() == 0) {
			return 0;
		}

		final int startIndex = 0;
		final int endIndex = myModel.getParagraphsNumber();

		return myModel.search(text, startIndex, endIndex, ignoreCase);
	}

	/**
	 * True when there is a find mark after the current page end; findNext then uses the same
	 * lookup.
	 */
	public boolean canFindNext() {
		final ZLTextWordCursor end = myCurrentPage.EndCursor;
		return !end.isNull() && myModel != null
				&& ZLTextMarkCache.getInstance().getNextMark(end.getMark()) != null;
	}

	/**
	 * A page that has not been laid out (null end cursor) has no reference point, so nothing
	 * happens.
	 */
	public synchronized void findNext() {
		final ZLTextWordCursor end = myCurrentPage.EndCursor;
		if (end.isNull()) {
			return;
		}

		gotoMark(ZLTextMarkCache.getInstance().getNextMark(end.getMark()));
	}

	public boolean canFindPrevious() {
		final ZLTextWordCursor start = myCurrentPage.StartCursor;
		return !start.isNull() && myModel != null
				&& ZLTextMarkCache.getInstance().getPreviousMark(start.getMark()) != null;
	}

	public synchronized void findPrevious() {
		final ZLTextWordCursor start = myCurrentPage.StartCursor;
		if (start.isNull()) {
			return;
		}

		gotoMark(ZLTextMarkCache.getInstance().getPreviousMark(start.getMark()));
	}

	/**
	 * Clears the marks only when some exist, then re-lays the current page and repaints so the
	 * highlights go away.
	 */
	public void clearFindResults() {
		if (!findResultsAreEmpty()) {
			if (myModel != null) {
				myModel.clearAllTextMarks();
			}
			rebuildPaintInfo();
			ZLApplication.getInstance().repaintView();
		}
	}

	public boolean findResultsAreEmpty() {
		return myModel == null
				|| ZLTextMarkCache.getInstance().isEmpty();
	}

	protected boolean isScrollingActive() {
		return myScrollingIsActive;
	}

	protected void setScrollingActive(boolean active) {
		myScrollingIsActive = active;
	}

	/**
	 * The flag is raised before the animation starts, so a second call while it is active does
	 * nothing.
	 */
	public final synchronized void startAutoScrolling(int animationType) {
		if (!isScrollingActive()) {
			setScrollingActive(true);
			ZLApplication.getInstance().startViewAutoScrolling(animationType);
		}
	}

	/**
	 * Rotates the buffers after an animation. View pages 1 and 3 mean the previous page became
	 * current; 2 and 4 mean the next page did.
	 */
	@Override
	public synchronized void onScrollingFinished(int viewPage) {
		setScrollingActive(false);
		switch (viewPage) {
		default:
			break;
		case 1:
		case 3: {
			ZLTextPage swap = myNextPage;
			myNextPage = myCurrentPage;
			myCurrentPage = myPreviousPage;
			myPreviousPage = swap;
			myPreviousPage.reset();
			// State 0 means this page was never laid out. Preparing the old current page, now
			// next, gives its start; that becomes this page's end, and state 3 computes the start
			// backwards.
			if (myCurrentPage.PaintState == 0) {
				preparePaintInfo(myNextPage);
				myCurrentPage.EndCursor.setCursor(myNextPage.StartCursor);
				myCurrentPage.PaintState = 3;
			} else if (!myCurrentPage.EndCursor.isNull()
					&& !myNextPage.StartCursor.isNull()
					&& !myCurrentPage.EndCursor
							.samePositionAs(myNextPage.StartCursor)) {
				// Both pages are laid out but no longer meet, so the next page is rebuilt to start
				// at this page's end (state 2).
				myNextPage.reset();
				myNextPage.StartCursor.setCursor(myCurrentPage.EndCursor);
				myNextPage.PaintState = 2;
			}
			break;
		}
		case 2:
		case 4: {
			ZLTextPage swap = myPreviousPage;
			myPreviousPage = myCurrentPage;
			myCurrentPage = myNextPage;
			myNextPage = swap;
			myNextPage.reset();
			// Mirror case: the new current page starts where the old current page, now previous,
			// ends.
			if (myCurrentPage.PaintState == 0) {
				preparePaintInfo(myPreviousPage);
				myCurrentPage.StartCursor.setCursor(myPreviousPage.EndCursor);
				myCurrentPage.PaintState = 2;
			}
			break;
		}
		}
	}

	/**
	 * Builds a cursor at the start of a neighbouring laid-out page. The neighbour is one page away
	 * in portrait and two in landscape, where each screen shows a pair; a positive i_nextOrPre
	 * goes forward and any other value goes back. Example: on page 5 with offset 1, portrait reads
	 * mPages[6] and landscape reads mPages[7].
	 */
	private ZLTextWordCursor GetPageStartCursor(int i_nextOrPre) {
		ZLTextWordCursor page_cursor = new ZLTextWordCursor();
		ZLTextPosition startPosition = null;
		if (i_nextOrPre > 0)
			if (ReaderActivity.Instance.beLandScreen())
				startPosition = mLayout.mPages.get(getCurrentPageIndex() + 2);
			else
				startPosition = mLayout.mPages.get(getCurrentPageIndex() + 1);
		else if (ReaderActivity.Instance.beLandScreen())
			startPosition = mLayout.mPages
					.get(getCurrentPageIndex() - 2);
		else
			startPosition = mLayout.mPages
					.get(getCurrentPageIndex() - 1);

		ZLTextParagraphCursor paragraphCursor = ZLTextParagraphCursor.cursor(
				myModel, startPosition.getParagraphIndex());
		// Setting the fields directly places the cursor at that element and character inside the
		// paragraph cursor.
		page_cursor.myElementIndex = startPosition.getElementIndex();
		page_cursor.myCharIndex = startPosition
				.getCharIndex();
		page_cursor.myParagraphCursor = paragraphCursor;
		return page_cursor;
	}

	public ZLTextParagraphCursor getParagraphCursor(int index) {
		ZLTextParagraphCursor paragraphcursor = ZLTextParagraphCursor.cursor(
				myModel, index);
		return paragraphcursor;
	}

	public int getParaNumbers() {
		return myModel.getParagraphsNumber();
	}

	/**
	 * Returns a separate page object for painting. Offset 0 copies the current page; any other
	 * offset lays out the neighbour whose start comes from mLayout. It returns null for a missing
	 * or empty model, and the result is always marked ready (state 1).
	 */
	public synchronized ZLTextPage getTextPage(int offset) {

		ZLTextPage page = null;

		if (myModel == null || myModel.getParagraphsNumber() <= 0)
			return page;

		if (offset == 0) {
			page = new ZLTextPage(myCurrentPage);
		} else if (offset > 0) {
			ZLTextPage midPage = myCurrentPage;

			page = new ZLTextPage();

			ZLTextWordCursor cursor = GetPageStartCursor(offset);
			page.StartCursor.setCursor(cursor);
			fillInfo(page, page.StartCursor, page.EndCursor);
			if (!page.isEmptyPage())
				;
		} else {
			ZLTextPage midPage = myCurrentPage;

			page = new ZLTextPage();

			ZLTextWordCursor cursor = GetPageStartCursor(offset);
			page.StartCursor.setCursor(cursor);
			fillInfo(page, page.StartCursor, page.EndCursor);
			if (!page.isEmptyPage())
				;
		}
		// mLabels[i] to mLabels[i+1] is the slice of TextElementMap holding line i's areas, and
		// drawTextLine uses these bounds; mLabels[0] stays 0.
		if (page.TextElementMap.isEmpty()) {
			page.TextElementMap.clear();
			if (!page.StartCursor.isNull() && !page.EndCursor.isNull()
					&& !page.isEmptyPage()) {
				final List<ZLTextLineInfo> lineInfos = page.LineInfos;
				page.mLabels = new int[lineInfos.size() + 1];
				int y = getTopMargin();
				int index = 0;
				for (ZLTextLineInfo info : lineInfos) {
					prepareTextLine(page, info, y, false);
					// The next line starts below this one's height, descent and space after.
					// Example: top 30 with height 24, descent 6 and space 4 puts the next line at
					// 64.
					y += info.Height + info.Descent + info.VSpaceAfter;
					page.mLabels[index + 1] = page.TextElementMap.size();
					index++;
				}
			}
		}

		// ready to paint
		page.PaintState = 1;
		return page;
	}

	/**
	 * Created once and shared; getNumberLength reads the same field, so this must have run before
	 * any page number is measured.
	 */
	private Paint GetTilePaint() {

		if (myTextPaintTileAndPageNumer == null) {
			myTextPaintTileAndPageNumer = new Paint();
			myTextPaintTileAndPageNumer.setLinearText(false);
			myTextPaintTileAndPageNumer.setAntiAlias(true);
			myTextPaintTileAndPageNumer.setSubpixelText(false);
			myTextPaintTileAndPageNumer.setTextSize(TITLE_TXT_SIZE);
			myTextPaintTileAndPageNumer.setColor(Color.rgb(101, 52, 0));

		}

		return myTextPaintTileAndPageNumer;
	}

	private Paint GetTimePaint() {
		if (mTimePaint == null) {
			mTimePaint = new Paint();
			mTimePaint.setLinearText(false);
			mTimePaint.setAntiAlias(true);
			mTimePaint.setSubpixelText(false);
			mTimePaint.setTextSize(TITLE_TXT_SIZE);
			mTimePaint.setColor(Color.GRAY);
		}

		return mTimePaint;
	}

	/**
	 * Adds 0.5 before truncating, so the measured width rounds to the nearest pixel: 37.6 becomes
	 * 38.
	 */
	private int getNumberLength(char[] string, int charOffset, int Lenght) {
		return (int) (0.5f + myTextPaintTileAndPageNumer.measureText(string,
				charOffset, Lenght));
	}

	/**
	 * Lays out and paints the page after basePage in the right half of a landscape screen. Areas
	 * are built with beRight, lines are drawn as rightPart, and the page number is centred at
	 * three quarters of the width.
	 */
	private void DrawRightPage(ZLTextPage basePage, int pageOffset) {
		ZLTextPage page = new ZLTextPage();
		page.StartCursor.setCursor(basePage.EndCursor);

		fillInfo(page, page.StartCursor, page.EndCursor);
		// An empty page means nothing fitted at that start; restarting from its end moves past it
		// until a page has content.
		while (page.isEmptyPage()) {
			page.StartCursor.setCursor(page.EndCursor);
			fillInfo(page, page.StartCursor, page.EndCursor);

		}

		myRightPartPage = page;
		if (page.TextElementMap.isEmpty()) {
			page.TextElementMap.clear();
			if (!page.StartCursor.isNull() && !page.EndCursor.isNull()
					&& !page.isEmptyPage()) {
				final List<ZLTextLineInfo> lineInfos = page.LineInfos;
				page.mLabels = new int[lineInfos.size() + 1];
				int y = getTopMargin();
				int index = 0;
				for (ZLTextLineInfo info : lineInfos) {
					prepareTextLine(page, info, y, true);
					y += info.Height + info.Descent + info.VSpaceAfter;
					page.mLabels[index + 1] = page.TextElementMap.size();
					index++;
				}
			}
		}

		// Lines outside the clip are skipped, but y and index still advance so the mLabels slices
		// stay aligned.
		int y = getTopMargin();
		final ZLPaintContext context = Context;
		int index = 0;
		for (ZLTextLineInfo info : page.LineInfos) {
			if (context.isRectVisible(getLeftMargin(), y, getLeftMargin()
					+ getTextAreaWidth(), y + info.Height + info.Descent
					+ info.VSpaceAfter)) {
				drawTextLine(page, info, page.mLabels[index],
						page.mLabels[index + 1], y, ViewPart.rightPart);
			}
			y += info.Height + info.Descent + info.VSpaceAfter;
			index++;
		}

		// The left page's zero-based index plus 2 gives the right page's shown number; for
		// example, a left page at index 4 shows 5 and its right page shows 6.
		final int myPageIndex = getCurrentPageIndex() + pageOffset;
		String pageText;
		// While the layout thread runs the total is still unknown, so "wait" appears in place of
		// the page count.
		if (isLayoutThreadDoing()) {
			pageText = String.format("%d/wait", myPageIndex + 2);
		} else {
			final int nTotolPage = getPageCount();
			pageText = String.format("%d/%d", myPageIndex + 2, nTotolPage);

		}
		char[] pageTitle = pageText.toCharArray();
		final int numberLenght = getNumberLength(pageTitle, 0, pageText
				.length());

		context.drawString(context.getWidth() * 3 / 4 - numberLenght / 2,
				context.getHeight() - 20, pageTitle, 0, pageText.length(),
				GetTilePaint());

		// The page only serves this draw, so its line data is released; myRightPartPage still
		// refers to the same object.
		page.reset();
	}

	/**
	 * Finds how many leading characters fit within draw_length by dropping one character at a time
	 * from the end and measuring again. The result is always below the full length; for example, a
	 * 30-character title whose first 22 characters fit returns 22.
	 */
	private int cutBookTitle(String bookTitleString, char[] bookTitle,
			int draw_length) {

		char[] bookTitle_tmp = bookTitle;
		int draw_length_final = draw_length;
		int length;
		int stringindex = bookTitleString.length();
		do {
			stringindex--;
			length = Context.getStringWidth(bookTitle_tmp, 0, stringindex);
			if (length <= draw_length_final) {
				break;
			}

		} while (stringindex > 0);
		return stringindex;
	}

	/**
	 * Paints one screen: the title top left, each visible line of the page, the page number and
	 * clock at the bottom, and in landscape the right-hand page when one follows. The layout
	 * follows the current orientation.
	 */
	private void drawContentAndTitle_PageNumber(ZLTextPage page,
			int pageOffset) {
		int drawChargeType = ViewPart.ordinary;
		if (ReaderActivity.getInstance().beLandScreen()) {
			drawChargeType = ViewPart.leftPart;
		} else {
			drawChargeType = ViewPart.ordinary;
		}

		final List<ZLTextLineInfo> lineInfos = page.LineInfos;
		int y = getTopMargin();
		int index = 0;

		String bookTitleString = myReader.getBookTile();

		char[] bookTitle = bookTitleString.toCharArray();

		int book_title_max_length;
		if (ReaderActivity.Instance.beLandScreen())
			book_title_max_length = book_title_max_length_land;
		else
			book_title_max_length = book_title_max_length_portrait;

		int draw_length = 0;

		int bookTitlelength = bookTitleString.length();

		draw_length = Context.getStringWidth(bookTitle, 0,
				bookTitleString.length());
		// Only a title wider than the orientation's limit is cut; a shorter one is drawn whole.
		if (draw_length > book_title_max_length) {
			int temp = cutBookTitle(bookTitleString, bookTitle,
					book_title_max_length);

			String sub_string = bookTitleString.substring(0, temp);

			// The three dots add three characters, so temp + 3 is the length drawn.
			sub_string += "...";
			bookTitle = sub_string.toCharArray();
			Context.drawString(book_title_Loaction_x, book_title_Loaction_Y,
					bookTitle, 0, temp + 3, GetTilePaint());

		} else {
			Context.drawString(book_title_Loaction_x, book_title_Loaction_Y,
					bookTitle, 0, bookTitlelength, GetTilePaint());
		}

		// Lines outside the clip are not drawn, but y and index advance for every line so later
		// lines keep their positions and slices.
		for (ZLTextLineInfo info : lineInfos) {
			if (Context.isRectVisible(getLeftMargin(), y, getLeftMargin()
					+ getTextAreaWidth(), y + info.Height + info.Descent
					+ info.VSpaceAfter)) {
				drawTextLine(page, info, page.mLabels[index],
						page.mLabels[index + 1], y, drawChargeType);
			}
			y += info.Height + info.Descent + info.VSpaceAfter;
			index++;
		}
		// draw page Number
		final int myPageIndex = getCurrentPageIndex() + pageOffset;
		// pageOffset shifts the index for pages other than the current one, and + 1 below turns
		// the zero-based index into the shown number.
		String pageText;
		if (isLayoutThreadDoing()) {
			pageText = String.format("%d/wait", myPageIndex + 1);
		} else {
			final int nTotolPage = getPageCount();
			pageText = String.format("%d/%d", myPageIndex + 1, nTotolPage);
		}
		char[] pageTitle = pageText.toCharArray();
		final int numberLenght = getNumberLength(pageTitle, 0, pageText
				.length());
		// In landscape the number is centred under the left half, at a quarter of the width; in
		// portrait it is centred under the full width.
		if (ReaderActivity.Instance.beLandScreen()) {

			Context.drawString(Context.getWidth() / 4 - numberLenght / 2,
					Context.getHeight() - 20, pageTitle, 0, pageText.length(),
					GetTilePaint());
		} else {
			Context.drawString(Context.getWidth() / 2 - numberLenght / 2,
					Context.getHeight() - 20, pageTitle, 0, pageText.length(),
					GetTilePaint());
		}

		// draw time

		String Time = getSystemTime();
		// The clock shares the title's left x and the page number's baseline.
		Context.drawString(book_title_Loaction_x, Context.getHeight() - 20,
				Time.toCharArray(), 0, Time.length(), GetTimePaint());

		// The right page is drawn only while the left one is not the last laid-out page.
		if (ReaderActivity.getInstance().beLandScreen()
				&& myPageIndex < getPageCount() - 1) {
			DrawRightPage(page, pageOffset);

		}

	}

	/**
	 * Formats local time as hour:minute with only the minutes zero-padded, for example 9:05 or
	 * 14:30.
	 */
	public String getSystemTime() {
		String time = "";

		long sysTime = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(sysTime);
		int iHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int iMinuts = mCalendar.get(Calendar.MINUTE);
		if (iMinuts < 10)
			time = iHour + ":" + "0" + iMinuts;
		else
			time = iHour + ":" + iMinuts;
		return time;
	}

	/**
	 * Paints the page that getTextPage(viewPage) returns and reports false when it is missing or
	 * empty. In landscape the offset doubles because each screen holds two pages.
	 */
	@Override
	public synchronized boolean paintPage(int viewPage, int pageOffset) {
		Context.clear(getBackgroundColor());

		drawSpine();

		ZLTextPage page = getTextPage(viewPage);

		if (page != null && !page.isEmptyPage()) {
		} else
			return false;

		// The doubled offset keeps page numbers right for a screen that shows two pages at once.
		if (ReaderActivity.Instance.beLandScreen()) {
			drawContentAndTitle_PageNumber(page, pageOffset * 2);
		} else {
			drawContentAndTitle_PageNumber(page, pageOffset);
		}
		ZLTextHyperlinkArea hyperAera = getCurrentHyperlinkArea(page);
		if (hyperAera != null) {
			hyperAera.draw(Context);
		}
		// Pen marks use the same doubled offset, so they match the page index they were saved
		// under.
		drawPenMark(page, ReaderActivity.Instance.beLandScreen() ? pageOffset * 2
				: pageOffset);
		// The page is a separate copy, so its line data is released after painting.
		page.reset();
		return true;
	}

	/**
	 * Decodes the loading image, draws it at the screen centre and recycles it right away to
	 * release its pixels.
	 */
	protected void drawLoadingPage() {

		// loading .png path
		int ResourceId = R.drawable.loading;
		Bitmap pageBitmapTop = BitmapFactory.decodeResource(ReaderActivity.Instance
				.getResources(), ResourceId, Utils.bitmapOptions);
		Context.DrawImage(Context.getWidth() / 2, Context.getHeight() / 2,
				pageBitmapTop);
		if (pageBitmapTop != null && !pageBitmapTop.isRecycled())
			pageBitmapTop.recycle();
	}

	/**
	 * Paints straight from the page buffers and does nothing for a missing or empty model. The
	 * selection model is refreshed only when the current page is drawn.
	 */
	@Override
	public synchronized void paint(int viewPage) {
		final ZLPaintContext context = Context;

		context.clear(getBackgroundColor());

		drawSpine();

		if (myModel == null || myModel.getParagraphsNumber() == 0) {
			return;
		}

		ZLTextPage page;
		switch (viewPage) {
		default:
			page = myCurrentPage;
			break;
		case 1:
		case 3:
			page = myPreviousPage;
			// A previous page with no state ends where the current page starts; state 3 then finds
			// its start backwards.
			if (myPreviousPage.PaintState == 0) {
				preparePaintInfo(myCurrentPage);
				myPreviousPage.EndCursor.setCursor(myCurrentPage.StartCursor);
				myPreviousPage.PaintState = 3;
			}
			break;
		case 2:
		case 4:
			page = myNextPage;
			if (myNextPage.PaintState == 0) {
				preparePaintInfo(myCurrentPage);
				myNextPage.StartCursor.setCursor(myCurrentPage.EndCursor);
				myNextPage.PaintState = 2;
			}
			break;
		}

		// If preparing leaves either cursor null, there is nothing to draw and only the background
		// and spine remain.
		preparePaintInfo(page);
		if (page.StartCursor.isNull() || page.EndCursor.isNull()) {
			return;
		}
		if (page == myCurrentPage) {
			mySelectionModel.update();
		}

		drawContentAndTitle_PageNumber(page, 0);
		ZLTextHyperlinkArea hyperAera = getCurrentHyperlinkArea(page);
		if (hyperAera != null) {
			hyperAera.draw(Context);
		}
		drawPenMark(page, 0);

		Trace.DBGMSG(1, "end paint\n");
	}

	// task spine pic
	private Rect GetSpineRect(Bitmap btpSpine) {
		// Landscape centres the spine across the middle. Portrait puts it at the left edge, at
		// half its width when ReaderActivity.isC18 is set; the rect always spans the full height.
		Rect rectSpine = null;
		if (rectSpine == null) {
			int width = getWidth();
			int height = getHeight();
			if (ReaderActivity.getInstance().beLandScreen())
				rectSpine = new Rect(width / 2 - btpSpine.getWidth() / 2, 0,
						width / 2 + btpSpine.getWidth() / 2, height);
			else if (ReaderActivity.isC18)
				rectSpine = new Rect(0, 0, btpSpine.getWidth() / 2, height);
			else
				rectSpine = new Rect(0, 0, btpSpine.getWidth(), height);
		}
		return rectSpine;
	}

	/**
	 * Picks the spine image by screen resolution, day or night mode and orientation, draws it, and
	 * recycles it right after.
	 */
	private void drawSpine() {
		Bitmap btpSpine = null;
		int ResourceId = -1;
		if (ZLAndroidActivity.isSmallResolution) {
			if (ReaderActivity.Instance.isDayModel()) {
				if (ReaderActivity.Instance.beLandScreen())
					ResourceId = R.drawable.book_stream_background_day_middle;
				else
					ResourceId = R.drawable.book_stream_background_day_left;
			} else {
				if (ReaderActivity.Instance.beLandScreen())
					ResourceId = R.drawable.book_stream_background_night_middle;
				else
					ResourceId = R.drawable.book_stream_background_night_left;
			}

		} else {
			if (ReaderActivity.Instance.isDayModel()) {
				if (ReaderActivity.Instance.beLandScreen())
					ResourceId = R.drawable.book_stream_background_day_large_middle;
				else
					ResourceId = R.drawable.book_stream_background_day_large_left;
			} else {
				if (ReaderActivity.Instance.beLandScreen())
					ResourceId = R.drawable.book_stream_background_night_large_middle;
				else
					ResourceId = R.drawable.book_stream_background_night_large_left;
			}
		}
		// If decoding runs out of memory, the spine is skipped for this frame and drawing goes on
		// without it.
		try {

			btpSpine = BitmapFactory.decodeResource(ReaderActivity.Instance
					.getResources(), ResourceId, Utils.bitmapOptions);
		} catch (OutOfMemoryError oom) {
			Trace.DBGMSG(1, "drawSpine--->OutOfMemoryError\n");
			return;
		}

		if (btpSpine != null)
			Context.DrawImage(GetSpineRect(btpSpine), btpSpine);
		// release the spine bitmap once it has been drawn
		if (btpSpine != null && (!btpSpine.isRecycled())) {
			btpSpine.recycle();
			// Asks the runtime to collect right after the recycle.
			System.gc();
		}
	}

	/**
	 * Draws the stored pen strokes for this book whose layout key equals the current one and whose
	 * page id equals the shown page index. The colour comes from the profile's pen mark option, or
	 * 0 when there is no profile.
	 */
	private void drawPenMark(ZLTextPage page, int nPageOffset) {
		ArrayList<Point> pointArrayList = new ArrayList<Point>(200);
		List<PenMark> penMarks = PenMarkCache.getInstance().getMarks(
				myModel.getBookID());

		if (penMarks == null || penMarks.size() == 0) {
			return;
		}
		int markColor = 0;
		final IReader appr = (IReader) (IReader.getInstance());
		final ColorProfile pr = appr.getColorProfile();
		if (pr != null) {
			final ZLColor c = pr.penMarkOption.getValue();
			markColor = Color.argb(255, c.Red, c.Green, c.Blue);
		}
		if (penMarks != null) {
			final String style = generateLayoutParam();
			Iterator<PenMark> penMarkIt = penMarks.iterator();
			while (penMarkIt.hasNext()) {
				PenMark penMark = penMarkIt.next();
				// Example: current index 7 with offset 2 draws only the marks saved for page 9; a
				// mark saved under another key is skipped even on the same page number.
				int currentIndex = getCurrentPageIndex() + nPageOffset;
				if (!style.equals(penMark.getTextStyle())
						|| currentIndex != penMark.getPageId()) {
					continue;
				}
				pointArrayList.addAll(penMark.getStylus());
				Context.drawLine(pointArrayList, 3, markColor);
				pointArrayList.clear();
			}
		}

	}

	/**
	 * Maps view page codes to buffers: 1 and 3 give the previous page, 2 and 4 the next, and
	 * anything else the current page.
	 */
	private ZLTextPage getPage(int viewPage) {
		final ZLTextPage page;
		switch (viewPage) {
		default:
			page = myCurrentPage;
			break;
		case 1:
		case 3:
			page = myPreviousPage;
			break;
		case 2:
		case 4:
			page = myNextPage;
			break;
		}
		return page;
	}

	public abstract int scrollbarType();

	@Override
	public final boolean showScrollbar() {
		return scrollbarType() != SCROLLBAR_HIDE;
	}

	/**
	 * Total text length, read as the length through the last paragraph; 1 for a missing or empty
	 * model.
	 */
	@Override
	public final synchronized int getScrollbarFullSize() {
		if (myModel != null) {
			if (myModel.getParagraphsNumber() != 0) {
				return myModel.getTextLength(myModel.getParagraphsNumber() - 1);
			}
		}
		return 1;
	}

	/**
	 * In progress mode the thumb starts at 0; otherwise it starts at the estimated text size
	 * before the page start, never below 0.
	 */
	@Override
	public final synchronized int getScrollbarThumbPosition(int viewPage) {
		if (myModel == null || myModel.getParagraphsNumber() == 0) {
			return 0;
		}

		// Progress mode always starts at 0, so getScrollbarThumbLength alone shows how far reading
		// has got.
		if (scrollbarType() == SCROLLBAR_SHOW_AS_PROGRESS) {
			return 0;
		}
		final ZLTextPage page = getPage(viewPage);
		preparePaintInfo(page);
		return Math.max(0, sizeOfTextBeforeCursor(page.StartCursor));
	}

	/**
	 * Thumb length is the estimated text between the page start and the page end, at least 1. In
	 * progress mode the start is 0, so the length grows as reading advances.
	 */
	@Override
	public final synchronized int getScrollbarThumbLength(int viewPage) {
		if (myModel == null || myModel.getParagraphsNumber() == 0) {
			return 0;
		}
		final ZLTextPage page = getPage(viewPage);
		preparePaintInfo(page);

		int startIndex;
		if (scrollbarType() == SCROLLBAR_SHOW_AS_PROGRESS) {
			startIndex = 0;
		} else {
			startIndex = sizeOfTextBeforeCursor(page.StartCursor);
		}
		if (startIndex == -1) {
			startIndex = 0;
		}

		int endIndex = sizeOfTextBeforeCursor(page.EndCursor);
		// -1 means the page ends at the end of the text, so the total length minus 1 stands in for
		// the end.
		if (endIndex == -1) {
			endIndex = myModel.getTextLength(myModel.getParagraphsNumber() - 1) - 1;
		}

		return Math.max(1, endIndex - startIndex);
	}

	/**
	 * Estimates the characters before the cursor: the length through the previous paragraph, plus
	 * this paragraph's length scaled by the share of elements passed. Example: 1000 before, 1200
	 * through this paragraph, 50 elements and the cursor at element 10 gives 1000 + 200*10/50 =
	 * 1040.
	 */
	private int sizeOfTextBeforeCursor(ZLTextWordCursor wordCursor) {
		ZLTextWordCursor cursor = new ZLTextWordCursor(wordCursor);
		// A cursor at the end of the last paragraph has nothing after it, which is reported as -1.
		if (cursor.isEndOfParagraph() && !cursor.nextParagraph()) {
			return -1;
		}
		final ZLTextParagraphCursor paragraphCursor = cursor.getParagraphCursor();
		if (paragraphCursor == null) {
			return -1;
		}
		final int paragraphIndex = paragraphCursor.Index;
		int sizeOfText = myModel.getTextLength(paragraphIndex - 1);
		final int paragraphLength = paragraphCursor.getParagraphLength();
		// For a paragraph with no elements, only the text before it is counted.
		if (paragraphLength > 0) {
			sizeOfText += (myModel.getTextLength(paragraphIndex) - sizeOfText)
					* cursor.getElementIndex() / paragraphLength;
		}
		return sizeOfText;
	}

	/**
	 * Right edge for the selection fill: the left half's right line for leftPart, otherwise the
	 * normal right line.
	 */
	private int getRealRightLine(int viewPart) {
		int rightX = -1;
		switch (viewPart) {
		case ViewPart.leftPart:
			rightX = getRightLineForLeftPart();
			break;
		case ViewPart.ordinary:
		case ViewPart.rightPart:
			rightX = getRightLine();
			break;
		}
		return rightX;
	}

	private int getRealLeftMargin(int viewPart) {
		int leftX = -1;
		switch (viewPart) {
		case ViewPart.leftPart:
		case ViewPart.ordinary:
			leftX = getLeftMargin();
			break;
		case ViewPart.rightPart:
			leftX = getLeftMarginForRightPart();
			break;
		}
		return leftX;
	}

	/**
	 * Fills the selection background across one line and draws the handles at the selection's
	 * ends. x1 starts at the right line and moves to the left margin, or to the exact character
	 * where the selection begins; x2 does the reverse for the end.
	 */
	private void drawSelectionModel(ZLTextPage page, ZLTextLineInfo info,
			int fromIndex, int toIndex, final int y, int viewPart) {
		int selectionStartX = -1;
		int selectionEndX = -1;

		final int rightX = getRealRightLine(viewPart);
		final int leftMargin = getRealLeftMargin(viewPart);

		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		final ZLPaintContext context = Context;

		final int paragraphIndex = paragraph.Index;

		final ZLTextSelectionModel.Range range = mySelectionModel.getRange();
		ZLTextSelectionModel.BoundElement lBound = range.Left;
		ZLTextSelectionModel.BoundElement rBound = range.Right;
		// The bounds are swapped when reversed, so lBound is always the earlier end, whichever way
		// the selection was dragged.
		if (lBound.compareTo(rBound) > 0) {
			ZLTextSelectionModel.BoundElement temp = lBound;
			lBound = rBound;
			rBound = temp;
		}

		// If the selection starts after this line, x1 stays at the right line, the x1 < x2 test
		// fails, and no fill is drawn.
		int x1 = rightX;
		if (paragraphIndex > lBound.ParagraphIndex) {
			x1 = leftMargin;
		} else if (paragraphIndex == lBound.ParagraphIndex) {
			final int elementIndex = lBound.ElementIndex;
			if (info.StartElementIndex > elementIndex) {
				x1 = leftMargin;
			} else if (info.EndElementIndex > elementIndex) {
				final ZLTextElementArea firstArea = page.findLast(fromIndex,
						toIndex, lBound);
				x1 = firstArea.XStart;
				if (firstArea.Element instanceof ZLTextWord) {
					// getAreaLength gives the width of the word's first CharIndex characters, so
					// x1 lands between two characters.
					x1 += getAreaLength(paragraph, firstArea, lBound.CharIndex);
				}
				// selectionStartX stays -1 unless the selection starts on this line.
				selectionStartX = x1;
			}
		}

		// The fill starts one pixel below the line top and covers the height plus descent; the
		// space after the line is added only when the selection runs on past this line.
		final int y1 = y + 1;
		int y2 = y + info.Height + info.Descent;
		int x2 = leftMargin;
		if (paragraphIndex < rBound.ParagraphIndex) {
			x2 = rightX;
			y2 += info.VSpaceAfter;
		} else if (paragraphIndex == rBound.ParagraphIndex) {
			final int elementIndex = rBound.ElementIndex;
			// The line ends before, or exactly at, the selection end, so the fill runs to the
			// right line.
			if ((info.EndElementIndex < elementIndex)
					|| ((info.EndElementIndex == elementIndex) && (info.EndCharIndex <= rBound.CharIndex))) {
				x2 = rightX;
				y2 += info.VSpaceAfter;
			} else if ((info.StartElementIndex < elementIndex)
					|| ((info.StartElementIndex == elementIndex) && (info.StartCharIndex <= rBound.CharIndex))) {
				final ZLTextElementArea lastArea = page.findLast(fromIndex,
						toIndex, rBound);
				if (lastArea.Element instanceof ZLTextWord) {
					// The - 1 makes the edge the last pixel of the final selected character.
					x2 = lastArea.XStart
							+ getAreaLength(paragraph, lastArea,
									rBound.CharIndex) - 1;
				} else {
					x2 = lastArea.XEnd;
				}
				selectionEndX = x2;
			}
		}
		boolean isNullString = mySelectionModel.isNullString();
		ZLTextPosition startPos = new ZLTextFixedPosition(range.Left);
		ZLTextPosition endPos = new ZLTextFixedPosition(range.Right);
		startPos = geLegalPos(startPos);
		endPos = geLegalPos(endPos);
		// draw background
		if ((x1 < x2 && !isNullString)
				|| (x1 < x2 && startPos.equals(endPos) && !isNullString)) {
			context.setFillColor(getSelectedBackgroundColor());
			context.fillRectangle(x1, y1, x2, y2);
		}

		// draw icon
		if (selectionStartX >= 0 && !isNullString) {
			// The handle box starts 60 px wide around the start x, then widens by half its width
			// on each side and by 10 px up and down. Example: x 100 gives left 35 and right 155,
			// 120 px in all.
			selectionLeftRect = new Rect(selectionStartX - 35, y1,
					selectionStartX + 25, y2 + 2);
			selectionLeftRect.set(selectionLeftRect.left
					- selectionLeftRect.width() / 2, selectionLeftRect.top - 10,
					selectionLeftRect.right + selectionLeftRect.width() / 2,
					selectionLeftRect.bottom + 10);
			context.drawSelectionEndsRect(selectionLeftRect, isLeftChosed);

		}

		if (selectionEndX >= 0 && !isNullString) {
			selectionRightRect = new Rect(selectionEndX - 25, y1,
					selectionEndX + 35, y2 + 2);
			selectionRightRect.set(
					selectionRightRect.left - selectionRightRect.width() / 2,
					selectionRightRect.top - 10, selectionRightRect.right
							+ selectionRightRect.width() / 2,
					selectionRightRect.bottom + 10);
			context.drawSelectionEndsRect(selectionRightRect, isRightChosed);
		}
	}

	/**
	 * Draws one line: selection and highlight backgrounds first, then each element area from
	 * fromIndex to toIndex, then a word cut at the line end, and finally underline and speech
	 * marks over the text.
	 */
	private void drawTextLine(ZLTextPage page, ZLTextLineInfo info,
			int fromIndex, int toIndex, final int y, int viewPart) {
		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		final ZLPaintContext context = Context;

		// fromIndex equal to toIndex means the line has no areas, so there is nothing for the
		// selection to cover.
		if (!mySelectionModel.isEmpty() && fromIndex != toIndex) {
			drawSelectionModel(page, info, fromIndex, toIndex, y, viewPart);
		}

		drawHighlightMarks(page, info, fromIndex, toIndex, y);
		int index = fromIndex;

		final int endElementIndex = info.EndElementIndex;
		int charIndex = info.RealStartCharIndex;
		int wordIndex = info.RealStartElementIndex;
		while ((wordIndex != endElementIndex) && (index < toIndex)) {
			final ZLTextElement element = paragraph.getElement(wordIndex);
			final ZLTextElementArea area = page.TextElementMap.get(index);
			// Areas are matched to elements by identity. Elements with no area of their own, such
			// as controls, only advance wordIndex.
			if (element == area.Element) {
				++index;
				if (area.ChangeStyle) {
					final ZLTextStyle style = area.Style;
					setTextStyle(style);
				}
				setTextStyle(area.Style);
				final int x = area.XStart;
				// The baseline is the area bottom minus the element's descent and the style's
				// vertical shift.
				final int yy = area.YEnd
						- getElementDescent(element)
						- getTextStyle().getVerticalShift();

				if (element instanceof ZLTextWord) {
					if (Context.isRectVisible(area.XStart, area.YStart,
							area.XEnd, area.YEnd)) {
						drawWord(x, yy, (ZLTextWord) element, charIndex, -1,
								false);
					}

				} else if (element instanceof ZLTextImageElement) {
					if (Context.isRectVisible(area.XStart, area.YStart,
							area.XEnd, area.YEnd)) {
						context.drawImage(x, yy,
								((ZLTextImageElement) element).ImageData);
					}

				} else if (element == ZLTextHSpaceElement.HSpace) {
					final int spaceWidth = context.getSpaceWidth();
					// Space areas are filled with as many space glyphs as fit the area width, each
					// clipped on its own; for example, a 20 px area with 6 px spaces draws at 0,
					// 6, 12 and 18.
					for (int len = 0; len < area.XEnd - area.XStart; len += spaceWidth) {
						if (Context.isRectVisible(x + len, yy, x + len
								+ spaceWidth, area.YEnd) == true)
							context.drawString(x + len, yy, SPACE, 0, 1);
					}
				} else if (element == ZLTextHSpaceQuanElement.HSpaceQuan) {
					final int spaceWidth = context.getSpaceWidth();
					for (int len = 0; len < area.XEnd - area.XStart; len += spaceWidth) {
						if (Context.isRectVisible(x + len, yy, x + len
								+ spaceWidth, area.YEnd) == true)
							context.drawString(x + len, yy, QUANSPACE, 0, 1);
					}
				}
			}

			charIndex = 0;
			++wordIndex;
		}

		// A remaining area belongs to the word split at the line end, which the loop above stops
		// short of.
		if (index != toIndex) {
			// draw the last, partial word of the line
			ZLTextElementArea area = page.TextElementMap.get(index++);

			if (area.ChangeStyle) {
				final ZLTextStyle style = area.Style;
				setTextStyle(style);
			}

			// Only the first EndCharIndex characters of that word are on this line; the rest
			// starts the next line.
			final int len = info.EndCharIndex;
			final ZLTextWord word = (ZLTextWord) paragraph
					.getElement(info.EndElementIndex);

			if (Context.isRectVisible(area.XStart, area.YStart, area.XEnd,
					area.YEnd)) {
				drawWord(
						area.XStart,
						area.YEnd
								- context.getDescent()
								- getTextStyle()
										.getVerticalShift(),
						word, 0, len, area.AddHyphenationSign);
			}

		}
		// Underlines are drawn after the text so they sit on top of the glyphs.
		drawUnderlineMarks(page, info, fromIndex, toIndex, y);
		drawTTSUnderLineMarks(page, info, fromIndex, toIndex, y);
	}

	/**
	 * Jumps only when the page does not already start at the beginning of paragraph 0.
	 */
	public void gotoHome() {
		final ZLTextWordCursor cursor = getStartCursor();
		if (cursor.isNull()
				|| (!cursor.isStartOfParagraph())
				|| cursor.getParagraphIndex() != 0) {
			gotoPosition(0, 0, 0);
			preparePaintInfo();
		}
	}

	/**
	 * Underlines the part of this line covered by the current speech phrase, in the pen mark
	 * colour.
	 */
	private void drawTTSUnderLineMarks(ZLTextPage page, ZLTextLineInfo info,
			int from, int to, int y) {

		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		final ZLPaintContext context = Context;
		int nMarkColor = 0;
		final IReader appr = (IReader) (IReader.getInstance());
		final ColorProfile pr = appr.getColorProfile();
		if (pr != null) {
			final ZLColor c = pr.penMarkOption.getValue();
			nMarkColor = Color.argb(255, c.Red, c.Green, c.Blue);
		}

		if (mTTSStartPos == null || mTTSEndPos == null)
			return;

		// An empty or reversed range, or a paragraph outside it, draws nothing.
		if (mTTSStartPos.compareTo(mTTSEndPos) >= 0) {
			return;
		}

		if ((mTTSStartPos.getParagraphIndex() > paragraph.Index)
				|| (paragraph.Index > mTTSEndPos.getParagraphIndex())) {
			return;
		}

		final ZLTextPosition left = mTTSStartPos;
		final ZLTextPosition right = mTTSEndPos;
		Rect rcMarkAreaRect = getIntersectArea(page, info, from, to, y, left,
				right);

		if (rcMarkAreaRect.left < rcMarkAreaRect.right) {
			if (context.isRectVisible(rcMarkAreaRect.left - 2,
					rcMarkAreaRect.bottom - 2, rcMarkAreaRect.right + 2,
					rcMarkAreaRect.bottom + 2)) {

				context.drawLine(rcMarkAreaRect.left, rcMarkAreaRect.bottom,
						rcMarkAreaRect.right, rcMarkAreaRect.bottom, nMarkColor);
			}
		}

	}

	// Computes the part of the line that lies between left and right
	private Rect getIntersectArea(ZLTextPage page, ZLTextLineInfo info,
			int from, int to, int y, ZLTextPosition left, ZLTextPosition right) {
		// x1 starts at the right line, so a range that begins after this line gives left >= right,
		// which callers treat as no overlap. y1 sits one pixel below the line top.
		Rect rcRect = new Rect();
		final int y1 = y + 1;
		int x1 = getRightLine();
		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		int index = from;
		final int endElementIndex = info.EndElementIndex;

		// The range began in an earlier paragraph, so the first word area on the line sets x1;
		// index stays after that word and the x2 scan continues from it.
		if (paragraph.Index > left.getParagraphIndex()) {
			int wordIndex = info.RealStartElementIndex;
			while ((wordIndex != endElementIndex) && (index < to)) {
				final ZLTextElement element = paragraph.getElement(wordIndex);
				final ZLTextElementArea area = page.TextElementMap.get(index);
				if (element == area.Element) {
					++index;
					if (element instanceof ZLTextWord) {
						x1 = area.XStart;
						break;
					}
				}
				++wordIndex;
			}

		} else if (paragraph.Index == left.getParagraphIndex()) {
			// In the start paragraph, a line starting after the start element behaves like the
			// case above; a line holding the start element uses the exact character offset.
			final int elementIndex = left.getElementIndex();
			if (info.StartElementIndex > elementIndex) {
				int wordIndex = info.RealStartElementIndex;
				while ((wordIndex != endElementIndex) && (index < to)) {
					final ZLTextElement element = paragraph
							.getElement(wordIndex);
					final ZLTextElementArea area = page.TextElementMap
							.get(index);
					if (element == area.Element) {
						++index;
						if (element instanceof ZLTextWord) {
							x1 = area.XStart;
							break;
						}
					}
					++wordIndex;
				}
			} else if (info.EndElementIndex > elementIndex) {
				final ZLTextElementArea firstArea = page.findLast(from, to,
						left);
				x1 = firstArea.XStart;
				if (firstArea.Element instanceof ZLTextWord) {
					x1 += getAreaLength(paragraph, firstArea,
							left.getCharIndex());
				}
			}
		}

		int y2 = y + info.Height + info.Descent;
		int x2 = getLeftMargin();
		if (paragraph.Index < right.getParagraphIndex()) {
			y2 += info.VSpaceAfter;
			if (index == to && index < page.TextElementMap.size()) {
				final ZLTextElementArea tmpcontex = page.TextElementMap
						.get(index);
				x2 = tmpcontex.XEnd;

			}
			int wordIndex = info.RealStartElementIndex;
			// x2 follows each word area to the end of the line and ends at the last word's right
			// edge; the space after is added because the range continues.
			while ((wordIndex != endElementIndex) && (index < to)) {
				final ZLTextElement element = paragraph.getElement(wordIndex);
				final ZLTextElementArea area = page.TextElementMap.get(index);
				if (element == area.Element) {
					++index;
					if (element instanceof ZLTextWord) {
						x2 = area.XEnd;
					}
				}
				++wordIndex;
			}
		} else if (paragraph.Index == right.getParagraphIndex()) {
			// In the end paragraph, a line ending before the end position runs to its last word; a
			// line holding the end uses the exact character offset.
			final int elementIndex = right.getElementIndex();
			if ((info.EndElementIndex < elementIndex)
					|| ((info.EndElementIndex == elementIndex) && (info.EndCharIndex < right
							.getCharIndex()))) {
				if (index == to && index < page.TextElementMap.size()) {
					final ZLTextElementArea tmpcontex = page.TextElementMap
							.get(index);
					x2 = tmpcontex.XEnd;
				}
				int wordIndex = info.RealStartElementIndex;
				while ((wordIndex != endElementIndex) && (index < to)) {
					final ZLTextElement element = paragraph
							.getElement(wordIndex);
					final ZLTextElementArea area = page.TextElementMap
							.get(index);
					if (element == area.Element) {
						++index;
						if (element instanceof ZLTextWord) {
							x2 = area.XEnd;
						}
					}
					++wordIndex;
				}
				y2 += info.VSpaceAfter;
			} else if ((info.StartElementIndex < elementIndex)
					|| ((info.StartElementIndex == elementIndex) && (info.StartCharIndex <= right
							.getCharIndex()))) {
				final ZLTextElementArea lastArea = page.findLast(from, to,
						right);
				if (lastArea.Element instanceof ZLTextWord) {
					x2 = lastArea.XStart
							+ getAreaLength(paragraph, lastArea,
									right.getCharIndex()) - 1;
				} else {
					x2 = lastArea.XEnd;
				}
			}
		}
		rcRect.set(x1, y1, x2, y2);
		return rcRect;
	}

	/**
	 * For each stored mark of this book with type 1 that overlaps the line, draws a line at the
	 * bottom of the covered rect. Invisible lines are skipped.
	 */
	private void drawUnderlineMarks(ZLTextPage page, ZLTextLineInfo info,
			int from, int to, int y) {
		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		final ZLPaintContext context = Context;
		List<ZLTextHighlightMark> mMarks = ZLTextHighlightingMarkCache
				.getInstance().getMarks(myModel.getBookID());
		if (!info.IsVisible) {
			return;
		}
		for (int i = 0; i < mMarks.size(); i++) {
			ZLTextHighlightMark mark = mMarks.get(i);
			// type 1 is an underline mark
			if (mark == null
					|| (mark.mStartPos.getParagraphIndex() > paragraph.Index)
					|| (paragraph.Index > mark.mEndPos.getParagraphIndex())
					|| (mark.getType() != 1)) {
				continue;
			}

			final ZLTextPosition left = mark.mStartPos;
			final ZLTextPosition right = mark.mEndPos;
			Rect rcMarkAreaRect = getIntersectArea(page, info, from, to, y,
					left, right);

			if (rcMarkAreaRect.left < rcMarkAreaRect.right) {
				if (context.isRectVisible(rcMarkAreaRect.left - 2,
						rcMarkAreaRect.bottom - 2, rcMarkAreaRect.right + 2,
						rcMarkAreaRect.bottom + 2)) {

					context.drawLine(rcMarkAreaRect.left,
							rcMarkAreaRect.bottom, rcMarkAreaRect.right,
							rcMarkAreaRect.bottom);
				}
			}
		}
	}

	/**
	 * Fills the covered rect of each overlapping type-0 mark in the highlighting colour;
	 * drawTextLine calls this before the text so the glyphs stay on top.
	 */
	private void drawHighlightMarks(ZLTextPage page, ZLTextLineInfo info,
			int from, int to, int y) {
		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		final ZLPaintContext context = Context;
		List<ZLTextHighlightMark> mMarks = ZLTextHighlightingMarkCache
				.getInstance().getMarks(myModel.getBookID());

		if (!info.IsVisible) {
			return;
		}

		for (int i = 0; i < mMarks.size(); i++) {
			ZLTextHighlightMark mark = mMarks.get(i);
			// type 0 is a highlight mark
			if (mark == null
					|| (mark.mStartPos.getParagraphIndex() > paragraph.Index)
					|| (paragraph.Index > mark.mEndPos.getParagraphIndex())
					|| (mark.getType() != 0)) {
				continue;
			}
			final ZLTextPosition left = mark.mStartPos;
			final ZLTextPosition right = mark.mEndPos;
			Rect rcMarkAreaRect = getIntersectArea(page, info, from, to, y,
					left, right);
			if (rcMarkAreaRect.left < rcMarkAreaRect.right) {
				if (context.isRectVisible(rcMarkAreaRect.left,
						rcMarkAreaRect.top, rcMarkAreaRect.right,
						rcMarkAreaRect.bottom)) {
					context.setFillColor(getHighlightingColor());
					context.fillRectangle(rcMarkAreaRect.left,
							rcMarkAreaRect.top, rcMarkAreaRect.right,
							rcMarkAreaRect.bottom);
				}
			}

		}

	}

	/**
	 * Returns false when there is no reader instance; otherwise the reader decides whether the
	 * plain-text layout path is used.
	 */
	private boolean isTXT_Book() {
		final IReader iReader = (IReader) (IReader.getInstance());
		if (iReader == null)

			return false;
		else
			return iReader.isTXT_Book();
	}

	/**
	 * In landscape each page gets half the context width, minus both margins. Example: 1280 wide
	 * with margins of 40 and 40 gives 560, while portrait 800 wide gives 720.
	 */
	public int getTextAreaWidth(ZLPaintContext pageConText) {

		if (ReaderActivity.getInstance().beLandScreen()) {
			return pageConText.getWidth() / 2 - getLeftMargin() - getRightMargin();
		} else {
			return pageConText.getWidth() - getLeftMargin()
					- getRightMargin();
		}
	}

	/**
	 * String height scaled by the base style's line-space percent, plus its vertical shift.
	 * Example: height 24 at 150 percent with shift 0 gives 36.
	 */
	public int getTextLineHeight(ZLPaintContext pageOptionContext) {

		final ZLTextStyle base = ZLTextStyleCollection.Instance().getBaseStyle();
		return pageOptionContext.getStringHeight()
				* base.getLineSpacePercent() / 100 + base.getVerticalShift();

	}

	/**
	 * Moves result forward from start by as many lines as fit in textAreaHeight, like fillInfo but
	 * without keeping the lines; plain-text books use the plain-text line breaker.
	 */
	private void SetPageCursor(ZLTextWordCursor start, ZLTextWordCursor result,
			int textAreaHeight, int textAreaWidth, int lineWordHeight,
			ZLPaintContext pageOptionContext, ZLTextLineInfo info) {

		result.setCursor(start);

		// Skips paragraphs whose elements are all used up, so filling starts on real content, but
		// never moves past the last paragraph.
		while (result != null
				&& result.getParagraphCursor() != null
				&& result.getParagraphCursor().getParagraphLength() <= result
						.getElementIndex()
				&& !result.getParagraphCursor().isLast()) {
			result.nextParagraph();
		}

		int line_count = 0;
		do {
			final ZLTextParagraphCursor paragraphCursor = result
					.getParagraphCursor();
			while ((result != null) && !result.isEndOfParagraph()) {
				// The plain-text breaker writes into the passed info, while other books get a
				// fresh info from the paragraph.
				if (isTXT_Book()) {
					paragraphCursor.getLine_For_TXT(result, pageOptionContext,
							textAreaWidth, lineWordHeight, info);
				}
				else {
					info = paragraphCursor.getLine(result, pageOptionContext);
				}
				if ((info == null) || (info.getEndPosition() == null)
						|| (info.getEndPosition().compareTo(result) <= 0)) {
					continue;
				}

				// The first line is always kept even if it is taller than the area, so a page is
				// never empty. Later, a line that overflows ends the page without being used.
				textAreaHeight -= info.Height + info.Descent;

				if ((textAreaHeight < 0) && (line_count > 0)) {
					break;
				}
				textAreaHeight -= info.VSpaceAfter;
				result.moveTo(info.EndElementIndex, info.EndCharIndex);
				if (textAreaHeight < 0) {
					break;
				}
				line_count++;
			}
		} while ((textAreaHeight > 0)
				&& (!result.isEndOfParagraph() || (result.nextParagraph() && !result
						.getParagraphCursor().isEndOfSection())));
	}

	/**
	 * Same filling as the two-argument fillInfo, but with a given height and paint context;
	 * LayoutThread measures with these.
	 */
	private void fillInfo(ZLTextPage page, ZLTextWordCursor start,
			ZLTextWordCursor result, int textAreaHeight,
			ZLPaintContext pageConText) {
		result.setCursor(start);
		page.LineInfos.clear();
		int counter = 0;

		while (result != null
				&& result.getParagraphCursor() != null
				&& result.getParagraphCursor().getParagraphLength() <= result
						.getElementIndex()
				&& !result.getParagraphCursor().isLast()) {
			result.nextParagraph();
		}

		do {
			final ZLTextParagraphCursor paragraphCursor = result
					.getParagraphCursor();
			while ((result != null) && !result.isEndOfParagraph()) {
				final ZLTextLineInfo info = paragraphCursor.getLine(result,
						pageConText);

				if ((info == null) || (info.getEndPosition() == null)
						|| (info.getEndPosition().compareTo(result) <= 0)) {
					continue;
				}
				textAreaHeight -= info.Height + info.Descent;
				if ((textAreaHeight < 0) && (counter > 0)) {
					break;
				}
				textAreaHeight -= info.VSpaceAfter;
				result.moveTo(info.EndElementIndex, info.EndCharIndex);
				page.LineInfos.add(info);
				if (textAreaHeight < 0) {
					break;
				}
				counter++;

			}
		} while ((textAreaHeight > 0)
				&& (!result.isEndOfParagraph() || (result.nextParagraph() && !result
						.getParagraphCursor().isEndOfSection())));
	}

	/**
	 * Fills page.LineInfos from start until the text height is used and leaves result at the first
	 * position not on the page. Example: height 100 with 30 px lines plus 5 after leaves 65, then
	 * 30, then -5; the third line is kept and the page closes with three lines.
	 */
	private void fillInfo(ZLTextPage page, ZLTextWordCursor start,
			ZLTextWordCursor result) {
		result.setCursor(start);
		int textAreaHeight = getTextAreaHeight();
		page.LineInfos.clear();
		int counter = 0;

		while (result != null
				&& result.getParagraphCursor() != null
				&& result.getParagraphCursor().getParagraphLength() <= result
						.getElementIndex()
				&& !result.getParagraphCursor().isLast()) {
			result.nextParagraph();
		}

		do {
			final ZLTextParagraphCursor paragraphCursor = result
					.getParagraphCursor();
			if (paragraphCursor == null) {
				continue;
			}
			while ((result != null) && !result.isEndOfParagraph()) {
				final ZLTextLineInfo info = paragraphCursor.getLine(result);

				if ((info == null) || (info.getEndPosition() == null)
						|| (info.getEndPosition().compareTo(result) <= 0)) {
					continue;
				}
				// Overflow from the line itself stops before it, once at least one line is kept.
				// Overflow caused only by its space after keeps the line and then stops.
				textAreaHeight -= info.Height + info.Descent;
				if ((textAreaHeight < 0) && (counter > 0)) {
					break;
				}
				textAreaHeight -= info.VSpaceAfter;
				result.moveTo(info.EndElementIndex, info.EndCharIndex);
				page.LineInfos.add(info);
				if (textAreaHeight < 0) {
					break;
				}
				counter++;

			}
		} while ((textAreaHeight > 0)
				&& (!result.isEndOfParagraph() || (result.nextParagraph() && !result
						.getParagraphCursor().isEndOfSection())));
	}

	/**
	 * Builds element areas for one line into page.TextElementMap. It sets the starting x from the
	 * margin, indent and alignment, then walks the elements, adding word and image areas and
	 * widening spaces to justify. beRight shifts x by half the context width for the right page.
	 */
	private final synchronized void prepareTextLine(ZLTextPage page,
			ZLTextLineInfo info, int y, boolean beRight) {
		// y becomes the line baseline, clamped to the bottom line so a tall line cannot reach
		// below the text area.
		y = Math.min(y + info.Height, getBottomLine());

		final ZLPaintContext context = Context;
		final ZLTextParagraphCursor paragraphCursor = info.ParagraphCursor;

		setTextStyle(info.StartStyle);
		int wordCounter = info.SpaceCounter;
		int spaceCounter = info.SpaceCounter;
		int fullCorrection = 0;
		boolean lastIsWord = false;
		boolean changeStyle = true;
		final boolean endOfParagraph = info.isEndOfParagraph();
		int x;
		// beRight is used only for the right page in landscape, so its areas match where
		// DrawRightPage draws them.
		if (beRight) {
			x = getLeftMargin() + info.LeftIndent + context.getWidth() / 2;
		} else {
			x = getLeftMargin() + info.LeftIndent;
		}
		final int maxWidth = getTextAreaWidth();
		// Right alignment moves the line so it ends at the right indent, and center applies in
		// portrait only. Justify spreads the leftover width over the spaces, except on a
		// paragraph's last line.
		switch (getTextStyle().getAlignment()) {
		case 2: // right
			x += maxWidth - getTextStyle().getRightIndent() - info.Width;
			break;
		case 3: // center
			if (!ReaderActivity.Instance.beLandScreen())
				x += (maxWidth - getTextStyle().getRightIndent() - info.Width) / 2;
			break;
		case 4: // justify
			if (!endOfParagraph
					&& (paragraphCursor.getElement(info.EndElementIndex) != ZLTextAfterParagraphElement.AfterParagraph)) {
				fullCorrection = maxWidth - getTextStyle().getRightIndent()
						- info.Width;
			}
			break;
		default:
			break;
		}
		final ZLTextParagraphCursor paragraph = info.ParagraphCursor;
		final int paragraphIndex = paragraph.Index;
		final int endElementIndex = info.EndElementIndex;
		int charIndex = info.RealStartCharIndex;
		ZLTextElementArea spaceElementArea = null;
		int wordIndex = info.RealStartElementIndex;
		while (wordIndex != endElementIndex) {
			final ZLTextElement element = paragraph.getElement(wordIndex);
			final int width = getElementWidth(element, charIndex);

			if (element == ZLTextHSpaceElement.HSpace
					|| element == ZLTextHSpaceQuanElement.HSpaceQuan) {
				// A space widens the gap only right after a word and while words are still left to
				// justify.
				if (lastIsWord && (wordCounter > 0)) {
					// The leftover is split over the remaining spaces, so rounding remainders go
					// to later gaps. Example: 10 px over 3 spaces gives 3, then 3, then 4.
					final int correction = fullCorrection / spaceCounter;
					final int spaceLength = context.getSpaceWidth() + correction;

					// A space area is kept only for underlined text, and it is added just before
					// the next word so an underline never runs past the last word.
					if (getTextStyle().isUnderline()) {
						spaceElementArea = new ZLTextElementArea(
								paragraphIndex, wordIndex, 0, 0, false, false,
								getTextStyle(), element, x, x + spaceLength, y,
								y);
					} else {
						spaceElementArea = null;
					}
					x += spaceLength;

					fullCorrection -= correction;
					lastIsWord = false;
					--wordCounter;
					--spaceCounter;
				}

			} else if ((element instanceof ZLTextWord)
					|| (element instanceof ZLTextImageElement)) {
				final int height = getElementHeight(element);
				final int descent = getElementDescent(element);
				int len = 0; // 有的和word无关，len无意义

				if (element instanceof ZLTextWord) {
					len = ((ZLTextWord) element).Length;
				}

				// The pending space area joins the map only once a word follows it.
				if (spaceElementArea != null) {
					page.TextElementMap.add(spaceElementArea);
					spaceElementArea = null;
				}
				// The area is width - 1 pixels wide so neighbours do not overlap; it extends
				// height above the baseline and descent below it. changeStyle is true only for the
				// first area after a style control.
				page
						.TextElementMap
						.add(new ZLTextElementArea(
								paragraphIndex,
								wordIndex,
								charIndex,
								len - charIndex,
								false,
								changeStyle, getTextStyle(), element, x, x
										+ width - 1, y - height + 1, y
										+ descent));
				changeStyle = false;
				lastIsWord = true;
			} else if (element instanceof ZLTextControlElement) {
				// Control elements change the current style, and the next area records that change
				// so drawing switches styles there.
				applyControl((ZLTextControlElement) element);
				changeStyle = true;
			}

			x += width;
			wordIndex++;
			charIndex = 0;
		}

		// A nonzero EndCharIndex means the line ends inside a word. That part gets its own area,
		// with a hyphen sign unless the part already ends in '-'.
		if (!endOfParagraph) {
			final int len = info.EndCharIndex;
			if (len > 0) {

				final int index = info.EndElementIndex;
				final ZLTextWord word = (ZLTextWord) paragraph.getElement(index);
				final boolean isHyphWord = (word.Data[(word.Offset + len - 1)] == '-');
				final int width = getWordWidth(word, 0, len, !isHyphWord);

				final int height = getElementHeight(word);
				final int descent = context.getDescent();
				final ZLTextElementArea area = new ZLTextElementArea(
						paragraphIndex, index, 0, len, !isHyphWord, changeStyle,
						getTextStyle(), word, x, x + width - 1, y - height + 1,
						y + descent);
				page.TextElementMap.add(area);
			}
		}
	}

	/**
	 * Queues a scroll of the current page. The page is prepared first, and only a ready page
	 * (state 1) switches to state 4 or 5; preparePaintInfo makes the actual move later. Requests
	 * during an animation are ignored.
	 */
	public final synchronized void scrollPage(boolean forward, int mode,
			int value) {
		if (!isScrollingActive()) {
			preparePaintInfo(myCurrentPage);
			myPreviousPage.reset();
			myNextPage.reset();
			// The mode and amount are stored only when the scroll is actually queued, so a refused
			// call leaves the earlier values.
			if (myCurrentPage.PaintState == 1) {
				// 4: scroll forward, 5: scroll backward
				myCurrentPage.PaintState = forward ? 4 : 5;
				myScrollingMode = mode;
				myOverlappingValue = value;
			}
		}
	}

	public final synchronized void gotoPosition(ZLTextPosition position) {

		if (position == null) {
			return;
		}
		gotoPosition(position.getParagraphIndex(), position.getElementIndex(),
				position.getCharIndex());
	}

	/**
	 * Moves the current page's start to the position, drops the neighbours and lays the page out.
	 * An empty model makes this do nothing.
	 */
	public final synchronized void gotoPosition(int paragraphIndex,
			int elementIndex, int charIndex) {
		if (myModel == null || myModel.getParagraphsNumber() <= 0) {
			return;
		}

		myCurrentPage.moveStartCursor(paragraphIndex, elementIndex, charIndex);
		myPreviousPage.reset();
		myNextPage.reset();
		preparePaintInfo(myCurrentPage);
		// If nothing fits at that start, one forward scroll is queued, and the next preparation
		// carries it out.
		if (myCurrentPage.isEmptyPage()) {
			scrollPage(true, ScrollingMode.NO_OVERLAPPING, 0);
		}
	}

	/**
	 * Same as gotoPosition, then clears the stream view's cached next and previous bitmaps so they
	 * are redrawn from the new page.
	 */
	public final synchronized void gotoNextPagePosition(int paragraphIndex,
			int elementIndex, int charIndex) {
		if (myModel == null || myModel.getParagraphsNumber() <= 0) {
			return;
		}

		myCurrentPage.moveStartCursor(paragraphIndex, elementIndex, charIndex);
		myPreviousPage.reset();
		myNextPage.reset();
		preparePaintInfo(myCurrentPage);
		if (myCurrentPage.isEmptyPage()) {

			scrollPage(true, ScrollingMode.NO_OVERLAPPING, 0);
		}

		// The cached neighbour bitmaps were drawn for the old position and are discarded here.
		ReaderActivity.getInstance().getStreamView()
				.clearNext_Pre_Bitmap();
	}

	/**
	 * Identical to gotoNextPagePosition, also queuing a forward scroll for an empty page.
	 */
	public final synchronized void gotoPrevPagePosition(int paragraphIndex,
			int elementIndex, int charIndex) {
		if (myModel == null || myModel.getParagraphsNumber() <= 0) {
			return;
		}

		myCurrentPage.moveStartCursor(paragraphIndex, elementIndex, charIndex);
		myPreviousPage.reset();
		myNextPage.reset();
		preparePaintInfo(myCurrentPage);
		if (myCurrentPage.isEmptyPage()) {
			scrollPage(true, ScrollingMode.NO_OVERLAPPING, 0);
		}

		ReaderActivity.getInstance().getStreamView()
				.clearNext_Pre_Bitmap();
	}

	/**
	 * Moves the start cursor only; there is no lock, no neighbour reset and no layout.
	 */
	public final void resetCurrentPageToZero() {
		if (myCurrentPage != null) {
			myCurrentPage.moveStartCursor(0, 0, 0);
		}
	}

	/**
	 * The argument is checked against the paragraph count and used as a paragraph index. The page
	 * jumps to the start of the first visible line in that paragraph and stays put if there is
	 * none.
	 */
	public final synchronized void gotoParagraph(int nPageIndex) {
		if (myModel == null || myModel.getParagraphsNumber() <= 0) {
			return;
		}
		if (nPageIndex < 0 || nPageIndex >= myModel.getParagraphsNumber()) {
			return;
		}
		ZLTextParagraphCursor paragraphCursor;

		paragraphCursor = ZLTextParagraphCursor.cursor(myModel, nPageIndex);
		if (paragraphCursor == null) {
			return;
		}
		List<ZLTextLineInfo> lineInfos;
		lineInfos = paragraphCursor.getLines();
		final Iterator<ZLTextLineInfo> itLineIterator = lineInfos.iterator();
		while (itLineIterator.hasNext()) {
			ZLTextLineInfo lastLineInfo = itLineIterator.next();
			if (lastLineInfo != null) {
				if (lastLineInfo.IsVisible) {
					ZLTextPosition pos = lastLineInfo.getStartPosition();
					if (pos != null) {
						gotoPosition(pos.getParagraphIndex(), pos
								.getElementIndex(), pos.getCharIndex());
						break;
					}
				}
			}
		}
	}

	/**
	 * Steps the hand-kept page index. Going back stops at 0, while going forward has no upper
	 * limit.
	 */
	public void AlterCurrenPageIndex(boolean beAdd) {
		if (beAdd)
			mIcurrenPageIndex++;
		else {
			mIcurrenPageIndex--;
			if (mIcurrenPageIndex <= 0)
				mIcurrenPageIndex = 0;
		}
	}

	public void SetCurrentPageIndex(int index) {
		mIcurrenPageIndex = index;
	}

	/**
	 * Page index of the page whose start cursor is given, or -1 for a null page.
	 */
	int getPageIdx(ZLTextPage zlTextPage) {
		if (zlTextPage == null)
			return -1;
		int nPageIdx = getPageIdx(zlTextPage.StartCursor.getParagraphIndex(),
				zlTextPage.StartCursor.getElementIndex(),
				zlTextPage.StartCursor.getCharIndex());
		return nPageIdx;
	}

	/**
	 * Walks the page starts in mLayout, treating the first as 0,0,0, and stops at the first page
	 * whose range holds the target; a position past every start gives the last page. Example:
	 * starts at paragraphs 0, 5 and 9 give 1 for paragraph 7 and 2 for paragraph 12.
	 */
	int getPageIdx(int nParagraphIndex, int nElemIndex, int nCharIndex) {
		int nPageIdx = 0;
		if (mLayout != null && myCurrentPage != null) {
			ZLTextPosition posStart = null;
			ZLTextPosition posTarget = new ZLTextFixedPosition(nParagraphIndex,
					nElemIndex, nCharIndex);
			synchronized (mLayout) {
				Iterator<ZLTextPosition> itPageIterator = mLayout.getPages()
						.iterator();
				while (itPageIterator.hasNext()) {
					ZLTextPosition ps = itPageIterator.next();
					// The first entry only sets the lower bound, without counting, so the count
					// matches zero-based page indices.
					if (posStart == null) {
						posStart = new ZLTextFixedPosition(0, 0, 0);
						continue;
					}
					if (null != ps) {
						if ((posTarget.compareTo(posStart) >= 0)
								&& (posTarget.compareTo(ps) < 0)) {
							break;
						}
						posStart = ps;
					}
					nPageIdx++;
				}
			}
		}

		return nPageIdx;
	}

	/**
	 * Converts a text position into a page index and shows that page.
	 */
	public final synchronized void gotoPage(int nParagraphIndex,
			int nElementIndex, int nELemCharIndex) {
		if (mLayout == null || myModel == null) {
			return;
		}
		int nPageIdx = getPageIdx(nParagraphIndex, nElementIndex, nELemCharIndex);
		gotoPage(nPageIdx);
	}

	/**
	 * Clamps the index into the page list and shows that page's start, then records the index. If
	 * the jump throws, as with an empty list, the view falls back to the book start.
	 */
	private void gotoPageSub(int nPageIndex) {
		List<ZLTextPosition> pages;
		synchronized (mLayout) {
			pages = mLayout.getPages();
		}
		nPageIndex = Math.max(0, Math.min(pages.size() - 1, nPageIndex));
		// In landscape an odd index is lowered so the pair starts on its left page; for example, 7
		// shows pages 6 and 7.
		if (ReaderActivity.getInstance().beLandScreen() && (nPageIndex % 2 == 1)) {
			nPageIndex--;
		}
		try {
			ZLTextPosition pos = pages.get(nPageIndex);

			gotoPosition(pos.getParagraphIndex(), pos.getElementIndex(), pos
					.getCharIndex());
		} catch (Exception e) {
			Log.e("ZltextView.gotoPage", e.toString());
			gotoPosition(0, 0, 0);

		}
		mIcurrenPageIndex = nPageIndex;
	}

	/**
	 * Unlike the config-change jump, this also clears the saved per-orientation pages, so a later
	 * goToReadCursor falls back to mCursor.
	 */
	public final synchronized void gotoPage(int nPageIndex) {
		if (mLayout == null || myModel == null) {
			return;
		}
		gotoPageSub(nPageIndex);
		pageSave.clear();
	}

	/**
	 * Goes to the start of the line that contains the position; a position that no line contains
	 * leaves the page unchanged.
	 */
	protected final synchronized void gotoLine(ZLTextPosition position) {
		if (position == null || myModel == null
				|| myModel.getParagraphsNumber() <= 0) {
			return;
		}
		if (position.getParagraphIndex() >= myModel.getParagraphsNumber()) {
			return;
		}
		ZLTextParagraphCursor paragraphCursor;
		paragraphCursor = ZLTextParagraphCursor.cursor(myModel, position
				.getParagraphIndex());
		if (paragraphCursor == null) {
			return;
		}
		List<ZLTextLineInfo> lineInfos = paragraphCursor.getLines();
		final Iterator<ZLTextLineInfo> itLineIterator = lineInfos.iterator();
		while (itLineIterator.hasNext()) {
			ZLTextLineInfo lastLineInfo = itLineIterator.next();
			if (lastLineInfo != null) {
				if ((lastLineInfo.isInLine(position) == true)) {
					ZLTextPosition pos = lastLineInfo.getStartPosition();
					if (pos != null) {
						gotoPosition(pos.getParagraphIndex(), pos
								.getElementIndex(), pos.getCharIndex());
						break;
					}
				}
			}
		}
	}

	/**
	 * Resets the neighbours first, so after the current page changes they are rebuilt from its new
	 * cursors.
	 */
	protected synchronized void preparePaintInfo() {
		myPreviousPage.reset();
		myNextPage.reset();
		preparePaintInfo(myCurrentPage);
	}

	/**
	 * Lays out the page according to its paint state and fills its element
	 * map.
	 */
	private synchronized void preparePaintInfo(ZLTextPage page) {
		// 0: nothing to paint, 1: ready to paint
		if ((page.PaintState == 1) || (page.PaintState == 0)) {
			return;
		}
		Trace.DBGMSG(1, "enter preparePaintInfo");

		// The case numbers are the PaintState values 2 to 5; any other value falls through to
		// rebuilding the areas.
		switch (page.PaintState) {
		case 2: // start is known
			fillInfo(page, page.StartCursor, page.EndCursor);
			break;
		case 3: // end is known
			// The start is found by measuring one text-area height back from the known end.
			page.StartCursor.setCursor(findStart(page.EndCursor,
					SizeUnit.PIXEL_UNIT, getTextAreaHeight()));
			fillInfo(page, page.StartCursor, page.EndCursor);
			break;
		case 4: { // scroll forward
			// A forward scroll at the very end of the text leaves the page unchanged.
			if (page.EndCursor.getParagraphCursor().isLast()
					&& page.EndCursor.isEndOfParagraph()) {
				break;
			}
			final ZLTextWordCursor cursor = new ZLTextWordCursor();
			// KEEP_LINES starts the page myOverlappingValue lines before its end, SCROLL_LINES
			// that many lines after its start, and SCROLL_PERCENTAGE that percent of the height
			// down.
			switch (myScrollingMode) {
			case ScrollingMode.KEEP_LINES:
				page.findLineFromEnd(cursor, myOverlappingValue);
				break;
			case ScrollingMode.SCROLL_LINES:
				page.findLineFromStart(cursor, myOverlappingValue);
				if (cursor.isEndOfParagraph()) {
					cursor.nextParagraph();
				}
				break;
			case ScrollingMode.SCROLL_PERCENTAGE:
				page.findPercentFromStart(cursor, getTextAreaHeight(),
						myOverlappingValue);
				break;
			default:
				break;
			}
			// A new start equal to the old one would not move, so it is pushed one line forward.
			if (!cursor.isNull() && cursor.samePositionAs(page.StartCursor)) {
				page.findLineFromStart(cursor, 1);
			}
			if (!cursor.isNull()) {
				final ZLTextWordCursor end = new ZLTextWordCursor();
				fillInfo(page, cursor, end);
				// The candidate is used only if its page has content and, for KEEP_LINES, a
				// different end; otherwise the fallback below starts the page at its old end.
				if (!page.isEmptyPage()
						&& !(((myScrollingMode == ScrollingMode.KEEP_LINES) && end
								.samePositionAs(page.EndCursor)))) {
					page.StartCursor.setCursor(cursor);
					page.EndCursor.setCursor(end);
					break;
				}
			}
			// Default and fallback: the next page begins exactly where this one ended, with no
			// overlap.
			page.StartCursor.setCursor(page.EndCursor);
			fillInfo(page, page.StartCursor, page.EndCursor);
			break;
		}
		case 5: // scroll backward
			// A backward scroll at the very start of the text leaves the page unchanged.
			if (page.StartCursor.getParagraphCursor().isFirst()
					&& page.StartCursor.isStartOfParagraph()) {
				break;
			}
			switch (myScrollingMode) {
			case ScrollingMode.NO_OVERLAPPING: {
				final ZLTextWordCursor myStartCursor = findStart(page.StartCursor,
						SizeUnit.PIXEL_UNIT, getTextAreaHeight());
				page.StartCursor.setCursor(myStartCursor);
				break;
			}
			case ScrollingMode.KEEP_LINES: {
				final ZLTextWordCursor end = new ZLTextWordCursor();
				page.findLineFromStart(end, myOverlappingValue);
				// Overlap that ends exactly at the old end would not move back, so the end is
				// pulled back one line.
				if (!end.isNull() && end.samePositionAs(page.EndCursor)) {
					page.findLineFromEnd(end, 1);
				}
				if (!end.isNull()) {
					final ZLTextWordCursor start = findStart(end,
							SizeUnit.PIXEL_UNIT, getTextAreaHeight());
					// If keeping lines lands on the same start, a full page back is used instead.
					if (start.samePositionAs(page.StartCursor)) {
						final ZLTextWordCursor myStartCursor = findStart(
								page.StartCursor, SizeUnit.PIXEL_UNIT,
								getTextAreaHeight());
						page.StartCursor
								.setCursor(myStartCursor);
					} else {
						page.StartCursor.setCursor(start);
					}
				} else {
					final ZLTextWordCursor myStartCursor = findStart(
							page.StartCursor, SizeUnit.PIXEL_UNIT,
							getTextAreaHeight());
					page.StartCursor.setCursor(myStartCursor);
				}
				break;
			}
			case ScrollingMode.SCROLL_LINES:
				final ZLTextWordCursor start = findStart(page.StartCursor,
						SizeUnit.LINE_UNIT, myOverlappingValue);
				page.StartCursor.setCursor(start);
				break;
			case ScrollingMode.SCROLL_PERCENTAGE:
				final ZLTextWordCursor start2 = findStart(page.StartCursor,
						SizeUnit.PIXEL_UNIT, getTextAreaHeight()
								* myOverlappingValue / 100);
				page.StartCursor.setCursor(start2);
				break;
			}
			fillInfo(page, page.StartCursor, page.EndCursor);
			// If the backward start yields an empty page, the start steps back one more line and
			// the page is filled again.
			if (page.isEmptyPage()) {
				final ZLTextWordCursor start = findStart(page.StartCursor,
						SizeUnit.LINE_UNIT, 1);
				page.StartCursor.setCursor(start);
				fillInfo(page, page.StartCursor, page.EndCursor);
			}
			break;
		default:
			break;
		}

		// Rebuilds the element map and mLabels slices from LineInfos, just as getTextPage does.
		page.TextElementMap.clear();
		final List<ZLTextLineInfo> lineInfos = page.LineInfos;
		if (page.TextElementMap.isEmpty()) {
			page.mLabels = new int[lineInfos.size() + 1];
			int y = getTopMargin();
			int index = 0;
			final Iterator<ZLTextLineInfo> itLineInfoIterator = lineInfos
					.iterator();
			while (itLineInfoIterator.hasNext()) {
				ZLTextLineInfo info = itLineInfoIterator
						.next();
				prepareTextLine(page, info, y, false);
				y += info.Height + info.Descent + info.VSpaceAfter;
				page.mLabels[index + 1] = page.TextElementMap.size();
				index++;
			}
		}
		// The page is now ready; if it is the current page, the neighbours are reset because their
		// cursors came from the old layout.
		page.PaintState = 1;
		if (page == myCurrentPage) {
			myPreviousPage.reset();
			myNextPage.reset();
		}
		Trace.DBGMSG(1, "exit preparePaintInfo");

	}

	public void clearCaches() {
		rebuildPaintInfo();
	}

	/**
	 * Discards the current lines and recomputes from the cursor that is still known: the start
	 * (state 2) or, failing that, the end (state 3). A page that was never prepared (state 0) is
	 * left alone.
	 */
	protected void rebuildPaintInfo() {
		myPreviousPage.reset();
		myNextPage.reset();
		if (myCurrentPage.PaintState != 0) {
			myCurrentPage.LineInfos.clear();
			if (!myCurrentPage.StartCursor.isNull()) {
				myCurrentPage.StartCursor.rebuild();
				myCurrentPage.EndCursor.reset();
				myCurrentPage.PaintState = 2;
			} else if (!myCurrentPage.EndCursor.isNull()) {
				myCurrentPage.EndCursor.rebuild();
				myCurrentPage.StartCursor.reset();
				myCurrentPage.PaintState = 3;
			}
		}
	}

	/**
	 * Size of a line in the given unit: pixels including the space after, or 1 per visible line.
	 */
	private int infoSize(ZLTextLineInfo info, int unit) {
		switch (unit) {
		case SizeUnit.PIXEL_UNIT:
			return info.Height + info.Descent + info.VSpaceAfter;
		case SizeUnit.LINE_UNIT:
		default:
			return info.IsVisible ? 1 : 0;
		}
	}

	/**
	 * Sums line sizes in the cursor's paragraph. With beforeCursor it counts up to and including
	 * the line that reaches the cursor's element, otherwise the whole paragraph; element 0 with
	 * beforeCursor gives 0.
	 */
	private int paragraphSize(ZLTextWordCursor cursor, boolean beforeCursor,
			int unit) {
		final ZLTextParagraphCursor paragraphCursor = cursor
				.getParagraphCursor();
		if (paragraphCursor == null) {
			return 0;
		}
		final int endElementIndex =
			beforeCursor
				? cursor.getElementIndex()
				: paragraphCursor.getParagraphLength();
		int size = 0;

		if (endElementIndex != 0) {
			final List<ZLTextLineInfo> lines = paragraphCursor.getLines();
			final Iterator<ZLTextLineInfo> itLineIterator = lines.iterator();
			while (itLineIterator.hasNext()) {
				final ZLTextLineInfo info = itLineIterator
						.next();
				if ((info == null) || info.isNull()) {
					continue;
				}
				size += infoSize(info, unit);
				if (endElementIndex <= info.EndElementIndex) {
					break;
				}
			}
		}
		return size;
	}

	/**
	 * Moves the cursor forward line by line inside its paragraph, subtracting each line's size,
	 * until size is used up or the paragraph ends.
	 */
	private void skip(ZLTextWordCursor cursor, int unit, int size) {
		final ZLTextParagraphCursor paragraphCursor = cursor
				.getParagraphCursor();
		if (paragraphCursor == null) {
			return;
		}
		while (!cursor.isEndOfParagraph() && (size > 0)) {
			ZLTextLineInfo info = new ZLTextLineInfo(paragraphCursor, cursor
					.getElementIndex(), cursor.getCharIndex(), getTextStyle());
			info = paragraphCursor.getLineInfo(info);
			if (info != null) {
				cursor.moveTo(info.EndElementIndex, info.EndCharIndex);
				size -= infoSize(info, unit);
			}
		}
	}

	// 重新查找页开始的数值，返回这页的开始
	private ZLTextWordCursor findStart(ZLTextWordCursor end, int unit, int size) {
		// Walks back from end. It subtracts the part of end's paragraph before the cursor, then
		// whole earlier paragraphs until size runs out or a section boundary is reached, and
		// finally skips forward by the overshoot. Example: size 100, 40 before the cursor and a
		// previous paragraph of 90 leave -30, so 30 units are skipped into that paragraph.
		ZLTextWordCursor start = new ZLTextWordCursor(end);
		size -= paragraphSize(start, true, unit);
		boolean positionChanged = !start.isStartOfParagraph();
		start.moveToParagraphStart();
		while ((size > 0)
				&& (!positionChanged || !start.getParagraphCursor()
						.isEndOfSection())
				&& start.previousParagraph()) {
			if (!start.getParagraphCursor().isEndOfSection()) {
				positionChanged = true;
			}
			size -= paragraphSize(start, false, unit);
		}
		// -size is the overshoot, so skipping it puts the start exactly one size before end.
		skip(start, unit, -size);
		// In pixels, a start that would not move at all, or would only cross an empty paragraph
		// end, is replaced by a start one line back.
		if (unit == SizeUnit.PIXEL_UNIT) {
			boolean sameStart = start.samePositionAs(end);
			if (!sameStart && start.isEndOfParagraph()
					&& end.isStartOfParagraph()) {
				final ZLTextWordCursor startCopy = start;
				startCopy.nextParagraph();
				sameStart = startCopy.samePositionAs(end);
			}
			if (sameStart) {
				final ZLTextWordCursor myStart = findStart(end,
						SizeUnit.LINE_UNIT, 1);
				start.setCursor(myStart);
			}
		}
		return start;
	}

	abstract protected boolean isSelectionEnabled();

	protected ZLTextElementArea getElementByCoordinates(int x, int y) {
		return myCurrentPage.TextElementMap.findArea(x, y);
	}

	@Override
	public boolean onStylusMovePressed(int x, int y) {
		return false;
	}

	@Override
	public boolean onStylusRelease(int x, int y) {
		return false;
	}

	protected boolean setFingerMode(int mode) {
		nFingerMode = mode;
		return true;
	}

	protected int getFingerMode() {
		return nFingerMode;
	}

	protected void activateSelection(int x, int y) {
		if (isSelectionEnabled()) {
			mySelectionModel.activate(x, y);
			ZLApplication.getInstance().repaintView();
		}
	}

	/**
	 * Looks the selected area up in this page's list and returns null when it is not on the page.
	 */
	private ZLTextHyperlinkArea getCurrentHyperlinkArea(ZLTextPage page) {
		final List<ZLTextHyperlinkArea> areas = page.TextElementMap.HyperlinkAreas;
		int index = areas.indexOf(myCurrentHyperlink);
		return index == -1 ? null : areas.get(index);
	}

	public ZLTextHyperlink getCurrentHyperlink() {
		final ZLTextHyperlinkArea area = getCurrentHyperlinkArea(myCurrentPage);
		return area != null ? area.Hyperlink : null;
	}

	/**
	 * Returns the nearest link within maxDistance. On a tie the first one found wins, because only
	 * a strictly smaller distance replaces it.
	 */
	protected ZLTextHyperlink findHyperlink(int x, int y, int maxDistance) {
		ZLTextHyperlinkArea area = null;
		int distance = Integer.MAX_VALUE;
		Iterator<ZLTextHyperlinkArea> it = myCurrentPage.TextElementMap.HyperlinkAreas
				.iterator();
		while (it.hasNext()) {
			ZLTextHyperlinkArea curArea = it.next();
			final int d = curArea.distanceTo(x, y);
			if ((d < distance) && (d <= maxDistance)) {
				area = curArea;
				distance = d;
			}
		}

		return area != null ? area.Hyperlink : null;
	}

	protected void selectHyperlink(ZLTextHyperlink hyperlink) {

		for (ZLTextHyperlinkArea area : myCurrentPage.TextElementMap.HyperlinkAreas) {
			if (area.Hyperlink == hyperlink) {
				myCurrentHyperlink = area;
				break;
			}
		}
	}

	/**
	 * With no current link on the page, takes the first (forward) or last one. Otherwise it steps
	 * by one and returns false when already at that end.
	 */
	protected boolean moveHyperlinkPointer(boolean forward) {
		boolean movePointer = false;
		final List<ZLTextHyperlinkArea> areas = myCurrentPage.TextElementMap.HyperlinkAreas;
		if (!areas.isEmpty()) {
			int index = areas.indexOf(myCurrentHyperlink);
			if (index == -1) {
				myCurrentHyperlink = areas.get(forward ? 0 : areas.size() - 1);
				movePointer = true;
			} else {
				if (forward) {
					if (index + 1 < areas.size()) {
						myCurrentHyperlink = areas.get(index + 1);
						movePointer = true;
					}
				} else {
					if (index > 0) {
						myCurrentHyperlink = areas.get(index - 1);
						movePointer = true;
					}
				}
			}
		}

		return movePointer;
	}

	// selection
	public boolean applyUnderToSelection() {
		// Underlines the selection only when its two bounds differ, and returns whether it did.
		Trace.DBGMSG(1, "applyUnderToSelection");
		boolean bRet = false;
		if (mySelectionModel != null) {
			final ZLTextSelectionModel.Range range = mySelectionModel.getRange();
			final ZLTextSelectionModel.BoundElement lBound = range.Left;
			final ZLTextSelectionModel.BoundElement rBound = range.Right;
			if (lBound.equalsTo(rBound) == false) {
				applyUnderline(lBound.ParagraphIndex, lBound.ElementIndex,
						lBound.CharIndex, rBound.ParagraphIndex,
						rBound.ElementIndex, rBound.CharIndex);
				bRet = true;
			}

		}
		return bRet;
	}

	/**
	 * Same as applyUnderToSelection, but stores a highlight.
	 */
	public boolean applyHighlightingToSelection() {
		Trace.DBGMSG(1, "applyHighlightingToSelection");
		boolean bRet = false;
		if (mySelectionModel != null) {
			final ZLTextSelectionModel.Range range = mySelectionModel.getRange();
			final ZLTextSelectionModel.BoundElement lBound = range.Left;
			final ZLTextSelectionModel.BoundElement rBound = range.Right;
			if (lBound.equalsTo(rBound) == false) {
				applyHighlighting(lBound.ParagraphIndex, lBound.ElementIndex,
						lBound.CharIndex, rBound.ParagraphIndex,
						rBound.ElementIndex, rBound.CharIndex);
				bRet = true;
			}

		}
		return bRet;
	}

	/**
	 * Stores the mark in the model and drops the neighbour pages. If the current page is laid out,
	 * it is rebuilt and repainted so the mark shows.
	 */
	public boolean applyUnderline(int startParaIdx, int startELeIdx,
			int startCharIdx, int endParaIdx, int endEleIdx, int endCharIdx) {
		Trace.DBGMSG(1, "applyUnderline:from:%d-%d-%d to:%d-%d-%d\n",
				startParaIdx, startELeIdx, startCharIdx, endParaIdx, endEleIdx,
				endCharIdx);
		myModel.setUnderline(new ZLTextFixedPosition(startParaIdx, startELeIdx,
				startCharIdx), new ZLTextFixedPosition(endParaIdx, endEleIdx,
				endCharIdx));
		myPreviousPage.reset();
		myNextPage.reset();
		// A page that was never laid out is skipped, since its next layout will include the mark
		// anyway.
		if (myCurrentPage.StartCursor.isNull()) {
			return true;
		}

		rebuildPaintInfo();
		ZLApplication.getInstance().repaintView();
		return true;
	}

	public boolean applyHighlighting(int startParaIdx, int startELeIdx,
			int startCharIdx, int endParaIdx, int endEleIdx, int endCharIdx) {
		Trace.DBGMSG(1, "applyHighlighting from:%d-%d-%d to:%d-%d-%d\n",
				startParaIdx, startELeIdx, startCharIdx, endParaIdx, endEleIdx,
				endCharIdx);
		myModel.setHighlighting(new ZLTextFixedPosition(startParaIdx,
				startELeIdx, startCharIdx), new ZLTextFixedPosition(endParaIdx,
				endEleIdx, endCharIdx));
		myPreviousPage.reset();
		myNextPage.reset();
		if (myCurrentPage.StartCursor.isNull()) {
			return true;
		}
		rebuildPaintInfo();
		ZLApplication.getInstance().repaintView();
		return true;
	}

	/**
	 * Builds the whole page list on the calling thread by filling pages one after another from the
	 * book start; each page with content adds its start position.
	 */
	protected synchronized ZLTextPageLayout recalcLayout() {
		long nstart = SystemClock.currentThreadTimeMillis();
		ZLTextPageLayout newLayout = new ZLTextPageLayout();
		Trace.DBGMSG(1, "recalcLayout begin\n");
		if (myModel != null && myModel.getParagraphsNumber() > 0) {

			ZLTextWordCursor startCursor = new ZLTextWordCursor();
			startCursor.setCursor(ZLTextParagraphCursor.cursor(myModel, 0));
			startCursor.moveTo(0, 0, 0);
			ZLTextPage page = new ZLTextPage();
			do {

				page.StartCursor.setCursor(startCursor);
				fillInfo(page, page.StartCursor, page.EndCursor);

				// A page with no lines, or one whose end equals its start, adds nothing, but the
				// cursor still moves to its end.
				if (!page.StartCursor.equals(page.EndCursor) && !page.isEmptyPage()) {
					ZLTextFixedPosition pos = new ZLTextFixedPosition(
							page.StartCursor);
					newLayout.mPages.add(pos);

					page.StartCursor.setCursor(page.EndCursor);
					startCursor.setCursor(page.EndCursor);
					page.reset();
				} else {
					page.StartCursor.setCursor(page.EndCursor);
					startCursor.setCursor(page.EndCursor);
				}
				// The loop stops only when the cursor is at a paragraph end and there is no next
				// paragraph.
				if (!startCursor.isEndOfParagraph() || startCursor.nextParagraph()) {
					continue;
				}
				break;
			} while (true);
		}

		long nelapse = SystemClock.currentThreadTimeMillis() - nstart;
		Trace.DBGMSG(1, "recalcLayout end %d tims:%d\n", newLayout.mPages
				.size(), nelapse);
		return newLayout;
	}

	/**
	 * Computes the page list from line metrics alone. Three worker threads take paragraph numbers,
	 * add each paragraph's lines to a TreeSet ordered by ZLTextLineInfoMin, and tick the paragraph
	 * off in mParasHashMap. The caller waits on the map until it is empty, then packs the lines
	 * into pages by height.
	 */
	protected synchronized ZLTextPageLayout recalcLayoutfast() {
		long nstart = SystemClock.elapsedRealtime();
		ZLTextPageLayout newLayout = new ZLTextPageLayout();
		Trace.DBGMSG(1, "recalcLayout begin\n");
		if (myModel != null && myModel.getParagraphsNumber() > 0) {
			// 计算行
			final TreeSet<ZLTextLineInfo.ZLTextLineInfoMin> lineInfoMin = new TreeSet<ZLTextLineInfo.ZLTextLineInfoMin>();
			// 需要处理的段
			final class CounterCheck {
				/**
				 * get() hands out each value from 0 to nMax - 1 once and -1 after that, so every
				 * paragraph goes to exactly one worker.
				 */
				public int nNum = 0;
				public int nMax = 0;

				public synchronized int get() {
					if (nNum < nMax) {
						return nNum++;
					} else {
						return -1;
					}
				}
			}
			final CounterCheck check = new CounterCheck();
			check.nNum = 0;
			check.nMax = myModel.getParagraphsNumber();
			// Every paragraph number starts in this map, and an empty map signals that all lines
			// have been collected.
			final HashMap<Integer, Integer> mParasHashMap = new HashMap<Integer, Integer>(
					500);
			for (int n = 0; n < myModel.getParagraphsNumber(); n++) {
				Integer data = new Integer(n);
				mParasHashMap.put(data, data);
			}
			// Each worker pulls paragraphs until the counter runs out; the set and the map are
			// each locked while being changed.
			Runnable calc = new Runnable() {
				@Override
				public void run() {
					int nTag = 0;

					while (true) {

						synchronized (check) {
							if ((nTag = check.get()) != -1) {
							} else {
								break;
							}
						}
						ZLTextParagraphCursor p = ZLTextParagraphCursor.cursor(
								myModel, nTag);
						if (p != null) {
							List<ZLTextLineInfo> infos = p.getLines();

							if (infos != null) {
								Iterator<ZLTextLineInfo> itLineIterator = infos
										.iterator();
								while (itLineIterator.hasNext()) {
									synchronized (lineInfoMin) {
										lineInfoMin.add(new ZLTextLineInfo.ZLTextLineInfoMin(
												itLineIterator.next()));
									}
								}
								synchronized (mParasHashMap) {
									mParasHashMap.remove(Integer.valueOf(nTag));
									// Wakes the waiting caller so it checks again whether the map
									// is empty.
									mParasHashMap.notify();
								}
							}
						}
					}
				}
			};
			// The three workers may add lines in any order; the TreeSet's ordering decides the
			// sequence used below.
			new Thread(calc).start();
			new Thread(calc).start();
			new Thread(calc).start();
			// Waits here until every paragraph has been removed from the map.
			synchronized (mParasHashMap) {
				while (!mParasHashMap.isEmpty()) {
					try {
						mParasHashMap.wait();
					} catch (Exception e) {
					}
				}
			}
			// 计算布局
			int textAreaHeight = getTextAreaHeight();
			// counter counts lines on the page being packed, so a single line taller than the page
			// still starts a page of its own.
			int counter = 0;
			final Iterator<ZLTextLineInfo.ZLTextLineInfoMin> itTracelIterator = lineInfoMin
					.iterator();
			while (itTracelIterator.hasNext()) {
				ZLTextLineInfo.ZLTextLineInfoMin info = itTracelIterator
						.next();
				if (info == null) {
					continue;
				}
				textAreaHeight -= info.mHeight + info.mDescent;
				// A line that overflows a page which already has lines opens the next page: the
				// height restarts, this line is charged against it, and its position is recorded
				// as that page's start.
				if ((textAreaHeight < 0) && (counter > 0)) {
					// 下页
					counter = 0;
					textAreaHeight = getTextAreaHeight();
					textAreaHeight -= info.mHeight + info.mDescent;
					ZLTextFixedPosition pos = new ZLTextFixedPosition(
							info.mPosition);
					newLayout.mPages.add(pos);
					continue;
				}
				textAreaHeight -= info.mVSpaceAfter;
				// Overflow caused only by the space after still keeps the line; counter 1 marks
				// the page as used, so the next line breaks.
				if (textAreaHeight < 0) {
					counter = 1;
				} else {
					counter++;
				}
			}
			long nend = SystemClock.elapsedRealtime() - nstart;
			Trace.DBGMSG(1, "Calc end tims1 :%d\n", nend);
		}

		long nend = SystemClock.elapsedRealtime() - nstart;
		Trace.DBGMSG(1, "recalcLayout end %d tims:%d\n", newLayout.mPages
				.size(), nend);
		return newLayout;
	}

	/**
	 * While the thread runs, the page list is incomplete and the hand-kept index is used;
	 * otherwise the index comes from the current page's start.
	 */
	public int getCurrentPageIndex() {
		int index = 0;
		if (myCurrentPage != null) {

			if (isLayoutThreadDoing())
				index = mIcurrenPageIndex;
			else
				index = getPageIdx(myCurrentPage.StartCursor
					.getParagraphIndex(), myCurrentPage.StartCursor
						.getElementIndex(), myCurrentPage.StartCursor
						.getCharIndex());

		}
		return index;
	}

	/**
	 * The count comes from the live thread count first, then mLayout's size, then a cached layout
	 * for the current key, which is also adopted as mLayout; with none of these it is 0.
	 */
	public int getPageCount() {
		int pagesize = 0;
		if (isLayoutThreadDoing()) {
			pagesize = mPageCount;
		} else if (mLayout != null) {

			synchronized (mLayout) {
				pagesize = mLayout.mPages.size();
			}
		} else {
			String style = generateLayoutParam();
			ZLTextPageLayout layout = ZLTextPageLayoutCache.getInstance().get(
					style);
			if (layout != null) {
				mLayout = layout;
				pagesize = mLayout.mPages.size();
			}
		}
		return pagesize;
	}

	public int getParagraphCount() {
		int pagesize = 0;
		if (myModel != null) {
			pagesize = myModel.getParagraphsNumber();
		}
		return pagesize;
	}

	final String getString(int beginParagraphIndex, int beginElementIndex,
			int beginCharOffset, int endParagraphIndex, int endElementIndex,
			int endCharOffset) {
		return myModel.getString(new ZLTextFixedPosition(beginParagraphIndex,
				beginElementIndex, beginCharOffset), new ZLTextFixedPosition(
				endParagraphIndex, endElementIndex, endCharOffset));
	}

	/**
	 * Collects a short text preview from the cursor. Words build phrases, a word ending in a
	 * comma, semicolon, colon or closing parenthesis closes a phrase, and one ending in a period,
	 * exclamation or question mark closes a sentence. It stops after 8 words or 3 sentences, at
	 * the end of text, or at a section end once something has been collected.
	 */
	public String createBookmarkText(ZLTextWordCursor cursor) {
		cursor = new ZLTextWordCursor(cursor);

		final StringBuilder builder = new StringBuilder();
		final StringBuilder sentenceBuilder = new StringBuilder();
		final StringBuilder phraseBuilder = new StringBuilder();

		int phraseCounter = 0;
		int sentenceCounter = 0;
		int storedSentenceCounter = 0;
		boolean lineIsNonEmpty = false;
		boolean appendLineBreak = false;
		// Each pass takes one word and jumps back here; the inner loop keeps running only across
		// paragraph ends.
		outer:
		while ((phraseCounter < 8) && (sentenceCounter < 3)) {
			while (true) {
				if (!cursor.isEndOfParagraph()) {
					final ZLTextElement element = cursor.getElement();
					if (element instanceof ZLTextWord) {
						final ZLTextWord word = (ZLTextWord) element;
						if (lineIsNonEmpty) {
							phraseBuilder.append(" ");
						}
						phraseBuilder.append(word.Data, word.Offset, word.Length);
						++phraseCounter;
						lineIsNonEmpty = true;
						// Only the word's last character decides the boundary; "end." closes a
						// sentence and "however," a phrase.
						switch (word.Data[word.Offset + word.Length - 1]) {
						case '.':
						case '!':
						case '?':
							++sentenceCounter;
							if (appendLineBreak) {
								builder.append("\n");
								appendLineBreak = false;
							}
							sentenceBuilder.append(phraseBuilder);
							phraseBuilder.delete(0, phraseBuilder.length());
							builder.append(sentenceBuilder);
							sentenceBuilder.delete(0, sentenceBuilder.length());
							// Records how many words lie in completed sentences.
							storedSentenceCounter = phraseCounter;
							break;
						case ',':
						case ';':
						case ':':
						case ')':
							sentenceBuilder.append(phraseBuilder);
							phraseBuilder.delete(0, phraseBuilder.length());
							break;
						}
					}
					cursor.nextWord();
					continue outer;
				}
				// At a paragraph end, the pending phrase and sentence are flushed into the result,
				// and a newline is queued before the next text.
				if (!cursor.nextParagraph()
						|| (builder.length() > 0 && cursor.getParagraphCursor()
								.isEndOfSection())) {
					break outer;
				}
				if (phraseBuilder.length() > 0) {
					sentenceBuilder.append(phraseBuilder);
					phraseBuilder.delete(0, phraseBuilder.length());
				}
				if (sentenceBuilder.length() > 0) {
					if (appendLineBreak) {
						builder.append("\n");
					}
					builder.append(sentenceBuilder);
					sentenceBuilder.delete(0, sentenceBuilder.length());
					++sentenceCounter;
					storedSentenceCounter = phraseCounter;
				}
				lineIsNonEmpty = false;
				if (builder.length() > 0) {
					appendLineBreak = true;
				}
			}
		}

		// If completed sentences held fewer than 4 words, the pending sentence is added as well,
		// or the pending phrase when no sentence is pending. Example: 8 words with no sentence end
		// leaves the count at 0, so the phrase text is added.
		if (storedSentenceCounter < 4) {
			if (sentenceBuilder.length() == 0) {
				sentenceBuilder.append(phraseBuilder);
			}
			if (appendLineBreak) {
				builder.append("\n");
			}
			builder.append(sentenceBuilder);
		}

		return builder.toString();
	}

	/**
	 * True when there is no model, no current page or no lines, or when the page ends at the end
	 * of the last paragraph.
	 */
	public boolean isLastPage() {
		return myModel == null
				|| (myModel.getParagraphsNumber() <= 0)
				|| (myCurrentPage == null)
				|| myCurrentPage.LineInfos.isEmpty()
				|| (myCurrentPage.EndCursor.getParagraphCursor().isLast() && myCurrentPage.EndCursor
						.isEndOfParagraph());
	}

	/**
	 * Resumes at mTTSLock when an earlier phrase set it, otherwise at the current page start; the
	 * pos argument is replaced. It fills text with the next phrase and returns where the following
	 * phrase begins.
	 */
	public ZLTextPosition getTTSString(ZLTextPosition pos, StringBuffer text) {
		if (mTTSLock != null) {
			ZLTextFixedPosition startPos = new ZLTextFixedPosition(mTTSLock);
			pos = getParagraphString(startPos, text);
		} else {
			ZLTextPosition newPos = new ZLTextFixedPosition(myCurrentPage.StartCursor
					.getParagraphIndex(), myCurrentPage.StartCursor
					.getElementIndex(), myCurrentPage.StartCursor
					.getCharIndex());
			pos = getParagraphString(newPos, text);
		}
		return pos;
	}

	/**
	 * 抓取paragraph中的字符串
	 * 
	 * @param pos
	 *            开始的位置
	 * @return 返回下一个起始位置
	 */
	public ZLTextPosition getParagraphString(ZLTextPosition pos,
			StringBuffer text) {
		// Takes the next phrase from one paragraph. It finds the first word at or after pos and
		// appends words until one ends in ASCII or full-width punctuation or the text passes 100
		// characters. Then it sets the speech range and stores the resume position in mTTSLock.
		StringBuffer curString = new StringBuffer();
		ZLTextFixedPosition cursorPos = null;

		if (text != null) {
			text.delete(0, text.length());
		} else {
			text = new StringBuffer();
		}

		// Until a new phrase is found, the previous phrase's end serves as the start.
		mTTSStartPos = null;
		if (mTTSEndPos != null) {
			mTTSStartPos = new ZLTextFixedPosition(mTTSEndPos);
		}
		ZLTextFixedPosition startPos;
		if (pos == null) {
			pos = new ZLTextFixedPosition(myCurrentPage.StartCursor
					.getParagraphIndex(), myCurrentPage.StartCursor
					.getElementIndex(), myCurrentPage.StartCursor
					.getCharIndex());
		}

		ZLTextParagraphCursor pCursor = ZLTextParagraphCursor.cursor(myModel, pos
						.getParagraphIndex());
		// Past the last paragraph, speech ends: the lock is cleared and null is returned.
		if (pCursor == null || pos.getParagraphIndex() >= myModel.getParagraphsNumber()) {
			mTTSLock = null;
			return null;
		}

		// A position on the current page is spoken in place. Otherwise the view first pages to it,
		// unless the current page holds no word, in which case a message is shown and null
		// returned.
		if (myCurrentPage.StartCursor.compareTo(pos) <= 0
				&& myCurrentPage.EndCursor.compareTo(pos) >= 0) {
			startPos = new ZLTextFixedPosition(pos);
			cursorPos = new ZLTextFixedPosition(pos.getParagraphIndex() + 1, 0,
					0);
		} else {
			if (!isHaveWord()) {
				Toast.makeText(ReaderActivity.Instance,
						R.string.no_content_TTS, Toast.LENGTH_SHORT).show();
				return null;
			}
			startPos = new ZLTextFixedPosition(pos);
			gotoPage(startPos.getParagraphIndex(), startPos.getElementIndex(),
					startPos.getCharIndex());
			cursorPos = new ZLTextFixedPosition(pos.getParagraphIndex() + 1, 0,
					0);
		}
		// 不能太长，最多一段
		pCursor = ZLTextParagraphCursor.cursor(myModel, startPos
				.getParagraphIndex());

		// A start in the middle of a word moves to the next element, so a word already partly
		// spoken is not repeated.
		if (startPos.CharIndex != 0) {
			startPos = new ZLTextFixedPosition(startPos.getParagraphIndex(),
					startPos.getElementIndex() + 1, 0);
		}

		// Moves the start to the first word element at or after it; if there is none, the start
		// stays where it is.
		for (int index = startPos.getElementIndex(); index < pCursor
				.getParagraphLength(); index++) {
			if (pCursor.getElement(index) instanceof ZLTextWord) {
				ZLTextFixedPosition nPos = new ZLTextFixedPosition(startPos
						.getParagraphIndex(), index, 0);
				if (nPos.compareTo(startPos) >= 0) {
					startPos = nPos;
					break;
				}
			}
		}
		pCursor = ZLTextParagraphCursor.cursor(myModel, startPos.getParagraphIndex());
		boolean blFound = false;
		int length = 0;
		for (int nElemIndexEnd = startPos.getElementIndex(); nElemIndexEnd < pCursor
				.getParagraphLength(); nElemIndexEnd++) {
			if (blFound == true)
				break;
			ZLTextElement textElement = pCursor.getElement(nElemIndexEnd);
			if (textElement instanceof ZLTextWord) {
				ZLTextWord word = (ZLTextWord) textElement;
				length = word.Length;
				curString.append(word.toTextString());

				// Cut the sentence at punctuation marks

				char curChar = word.Data[word.Offset + word.Length - 1];
				// The word's last character picks the break. The listed punctuation ends the
				// phrase at that character; any other word is checked against the length limit.
				switch (curChar) {
				case '.':
				case ',':
				case '?':
				case ';':
				case ':':
				case '!':
				case '\uff0c': // ,
				case '\uff1a': // :
				case '\uff1b': // ;
				case '\u3002': // .
				case '\uff1f': // ?
				case '\uff01': // !
				case ')':
				case '\uff09': // )
					mTTSEndPos = new ZLTextFixedPosition(startPos.getParagraphIndex(),
							nElemIndexEnd, word.Length - 1);
					// After a break word, the next phrase starts at the following element, or at
					// the next paragraph if this was the last element.
					if (nElemIndexEnd != pCursor.getParagraphLength() - 1) {
						cursorPos = new ZLTextFixedPosition(startPos.getParagraphIndex(),
								nElemIndexEnd + 1, 0);
					} else {
						cursorPos = new ZLTextFixedPosition(startPos
								.getParagraphIndex() + 1, 0, 0);
					}
					blFound = true;
					break;
				default: {
					if (curString.toString().trim().length() > 100) {// 最长控制为100个字符
						// The limit is checked on trimmed text; the word that crosses it is kept
						// whole, and the range ends after its last character.
						mTTSEndPos = new ZLTextFixedPosition(startPos.getParagraphIndex(),
								nElemIndexEnd, word.Length);
						if (nElemIndexEnd != pCursor.getParagraphLength() - 1) {
							cursorPos = new ZLTextFixedPosition(startPos
									.getParagraphIndex(), nElemIndexEnd + 1, 0);
						} else {
							cursorPos = new ZLTextFixedPosition(startPos
									.getParagraphIndex() + 1, 0, 0);
						}
						blFound = true;
					} else {
						// The last word of the paragraph closes the range even without
						// punctuation.
						if (nElemIndexEnd == pCursor.getParagraphLength() - 1)
							mTTSEndPos = new ZLTextFixedPosition(startPos.getParagraphIndex(),
									nElemIndexEnd, word.Length);
					}
					break;
				}
				}

			} else if (textElement instanceof ZLTextControlElement
					|| textElement instanceof ZLTextHSpaceElement) {
				if (nElemIndexEnd == pCursor.getParagraphLength() - 1)
					mTTSEndPos = new ZLTextFixedPosition(startPos.getParagraphIndex(),
							pCursor.getParagraphLength() - 1, length);
				curString.append(textElement.toTextString());
			} else {
				curString.append("");
			}

		}
		// 不能是空格
		String temp = curString.toString().trim();
		// Text that is only whitespace is skipped by recursing at cursorPos, so a paragraph of
		// spaces moves on to the next.
		if (temp.equals("") || temp.equals(" ")) {
			return getParagraphString(cursorPos, text);
		}
		text.append(curString);
		mTTSStartPos = new ZLTextFixedPosition(startPos);
		mTTSLock = new ZLTextFixedPosition(cursorPos);
		return cursorPos;
	}

	// Whether the current page contains a word
	public boolean isHaveWord() {

		// Scans from the page start one element at a time. It returns true at the first word, and
		// false when the end position comes first on a non-word.
		boolean isHave = false;

		ZLTextWordCursor start = myCurrentPage.StartCursor;

		ZLTextWordCursor end = myCurrentPage.EndCursor;
		ZLTextPosition endPos = new ZLTextFixedPosition(end.getParagraphIndex(),
				end.getElementIndex(), end.getCharIndex());

		ZLTextParagraphCursor nCursor = start.getParagraphCursor();
		ZLTextParagraphCursor lastCursor = end.getParagraphCursor();
		int elem = start.getElementIndex();
		ZLTextParagraphCursor tmpCursor;
		for (int n = nCursor.getParagraphIndex(); n <= lastCursor.getParagraphIndex(); n++) {
			tmpCursor = ZLTextParagraphCursor.cursor(myModel, n);
			ZLTextPosition startPos = new ZLTextFixedPosition(n, elem, 0);
			for (int calc_elem = elem; calc_elem < tmpCursor
					.getParagraphLength(); calc_elem++) {
				ZLTextPosition nPos = new ZLTextFixedPosition(n, calc_elem, 0);
				ZLTextElement nElement = tmpCursor.getElement(calc_elem);
				if (nPos.equals(endPos) && nElement instanceof ZLTextWord) {
					return true;
				} else if (nPos.equals(endPos)
						&& !(nElement instanceof ZLTextWord)) {
					return false;
				} else if (nElement instanceof ZLTextWord) {
					return true;
				}
			}
			elem = 0;
		}

		return isHave;
	}

	/**
	 * True when a bookmark of the current book lies from the page start up to, but not including,
	 * the page end.
	 */
	public boolean isCurrentPageHaveBookmark() {
		boolean isHave = false;
		ZLTextWordCursor start = myCurrentPage.StartCursor;
		ZLTextWordCursor end = myCurrentPage.EndCursor;
		ZLTextPosition startPos = new ZLTextFixedPosition(start.getParagraphIndex(),
				start.getElementIndex(), start.getCharIndex());
		ZLTextPosition endPos = new ZLTextFixedPosition(end.getParagraphIndex(),
				end.getElementIndex(), end.getCharIndex());

		final IReader iReader = (IReader) (ZLApplication.getInstance());
		final BookModel bookModel = iReader.getCurrentBookModel();
		if (bookModel != null) {
			List<Bookmark> marks = BookmarkCache.getInstance().getMarks(
					(int) bookModel.Book_2.getId());
			final Iterator<Bookmark> bookMarksIterator = marks.iterator();
			while (bookMarksIterator.hasNext()) {
				Bookmark bookmark = bookMarksIterator.next();

				if ((bookmark.compareTo(startPos) >= 0)
						&& (bookmark.compareTo(endPos) < 0)) {
					return true;
				}
			}

		}
		return isHave;
	}

	/**
	 * nBookId is used as a page index into mLayout. It checks bookmarks from that page's start up
	 * to the next page's start, or from the last page's start onward; other indices give false.
	 */
	public boolean isHaveBookMark(int nBookId) {
		boolean isHave = false;
		List<ZLTextPosition> pages = mLayout.getPages();
		final IReader iReader = (IReader) (ZLApplication.getInstance());
		final BookModel bookModel = iReader.getCurrentBookModel();
		if (bookModel != null) {
			List<Bookmark> marks = BookmarkCache.getInstance().getMarks(
					(int) bookModel.Book_2.getId());
			final Iterator<Bookmark> bookMarksIterator = marks.iterator();
			if (pages == null || pages.size() <= 0)
				return false;
			// Every page but the last is bounded by the next page's start; the last page runs to
			// the end of the book.
			if (nBookId < pages.size() - 1) {
				ZLTextPosition startPos = pages.get(nBookId);
				ZLTextPosition endPos = pages.get(nBookId + 1);
				while (bookMarksIterator.hasNext()) {
					Bookmark bookmark = bookMarksIterator.next();
					if ((bookmark.compareTo(startPos) >= 0)
							&& (bookmark.compareTo(endPos) < 0)) {
						return true;
					}
				}
			} else if (nBookId == pages.size() - 1) {
				ZLTextPosition startPos = pages.get(nBookId);
				while (bookMarksIterator.hasNext()) {
					Bookmark bookmark = bookMarksIterator.next();
					if ((bookmark.compareTo(startPos) >= 0)) {
						return true;
					}
				}

			}

		}
		return isHave;
	}

	/**
	 * Deletes every bookmark in the page's range, using the same bounds as isHaveBookMark.
	 */
	public void deletePageBookmark(int nBookId) {
		List<ZLTextPosition> pages = mLayout.getPages();
		final IReader iReader = (IReader) (ZLApplication.getInstance());
		final BookModel bookModel = iReader.getCurrentBookModel();
		if (bookModel != null) {
			List<Bookmark> marks = BookmarkCache.getInstance().getMarks(
					(int) bookModel.Book_2.getId());
			Iterator<Bookmark> bookMarksIterator = marks.iterator();
			if (pages == null || pages.size() <= 0)
				return;
			if (nBookId < pages.size() - 1) {
				ZLTextPosition startPos = pages.get(nBookId);
				ZLTextPosition endPos = pages.get(nBookId + 1);
				while (bookMarksIterator.hasNext()) {
					Bookmark bookmark = bookMarksIterator.next();
					if ((bookmark.compareTo(startPos) >= 0)
							&& (bookmark.compareTo(endPos) < 0)) {
						BookmarkCache.getInstance().delete(bookmark);
					}
				}
			} else if (nBookId == pages.size() - 1) {
				ZLTextPosition startPos = pages.get(nBookId);
				while (bookMarksIterator.hasNext()) {
					Bookmark bookmark = bookMarksIterator.next();
					if ((bookmark.compareTo(startPos) >= 0)) {
						BookmarkCache.getInstance().delete(bookmark);
					}
				}
			}

		}

	}

	/**
	 * Rebuilds a page's text from its elements: words through toString, spaces as " " or U+3000,
	 * and enter elements as a line break. It stops at the next page's start, while the last page
	 * runs to the end of the book; an empty list or an out-of-range index gives null.
	 */
	public String GetPageWordElementString(int index) // 获取字符串
	{
		// 13 and 10 are carriage return and line feed, appended together for each enter element.
		char a = 13;
		char b = 10;
		StringBuffer sb = new StringBuffer();
		sb.delete(0, sb.length());

		List<ZLTextPosition> pages = mLayout.getPages();
		if (pages == null || pages.size() <= 0)
			return null;
		if (index < pages.size() - 1) {
			ZLTextPosition startPos = pages.get(index);
			ZLTextPosition endPos = pages.get(index + 1);
			int nCurPara = startPos.getParagraphIndex();
			int nCurElem = startPos.getElementIndex();
			ZLTextParagraphCursor lastCursor = getParagraphCursor(endPos
					.getParagraphIndex());
			for (; nCurPara <= lastCursor.getParagraphIndex(); nCurPara++) {
				ZLTextParagraphCursor nextCusor = getParagraphCursor(nCurPara);
				for (; nCurElem < nextCusor.getParagraphLength(); nCurElem++) {
					ZLTextPosition nPos = new ZLTextFixedPosition(nCurPara,
							nCurElem, 0);
					ZLTextElement nElement = nextCusor.getElement(nCurElem);
					if (nPos.compareTo(endPos) >= 0) {
						return sb.toString();
					} else if (nPos.compareTo(endPos) < 0
							&& nElement instanceof ZLTextWord) {
						sb.append(nextCusor.getElement(nCurElem).toString());
					} else if (nPos.compareTo(endPos) < 0
							&& nElement == ZLTextHSpaceElement.HSpace) {
						sb.append(" ");
					} else if (nPos.compareTo(endPos) < 0
							&& nElement == ZLTextHSpaceQuanElement.HSpaceQuan) {
						sb.append("\u3000");
					} else if (nPos.compareTo(endPos) < 0
							&& nElement == ZLTextHSpaceElement.HEnter) {
						sb.append(a);
						sb.append(b);
					}
				}
				nCurElem = 0;
			}
		} else if (index == pages.size() - 1) {
			ZLTextPosition startPos = pages.get(index);
			int nCurPara = startPos.getParagraphIndex();
			int nCurElem = startPos.getElementIndex();
			ZLTextParagraphCursor nextCusor;
			for (; nCurPara < this.getParaNumbers(); nCurPara++) {
				nextCusor = this.getParagraphCursor(nCurPara);
				for (; nCurElem < nextCusor.getParagraphLength(); nCurElem++) {
					ZLTextElement nElement = nextCusor.getElement(nCurElem);
					if (nElement instanceof ZLTextWord) {
						sb.append(nextCusor.getElement(nCurElem).toString());
					} else if (nElement == ZLTextHSpaceElement.HSpace) {
						sb.append(" ");
					} else if (nElement == ZLTextHSpaceQuanElement.HSpaceQuan) {
						sb.append("\u3000");
					} else if (nElement == ZLTextHSpaceElement.HEnter) {
						sb.append(a);
						sb.append(b);
					}
				}
				nCurElem = 0;
			}
			return sb.toString();
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Moves a position onto real text. Before paragraph 0 it goes to the first paragraph with
	 * text, and past the last paragraph to the last character of the last one with text. An
	 * out-of-range element or character moves to the next element or paragraph, a negative one
	 * steps back, and recursion repeats this until the position is valid.
	 */
	public ZLTextPosition geLegalPos(ZLTextPosition pos) {
		int para = pos.getParagraphIndex();
		int elem = pos.getElementIndex();
		int ch = pos.getCharIndex();
		StringBuffer str = new StringBuffer();

		if (para < 0) {
			ZLTextParagraphCursor curCursor = ZLTextParagraphCursor.cursor(
					myModel, 0);
			if (str != null)
				str.delete(0, str.length());
			for (int i = 0; i < curCursor.getParagraphLength(); i++) {
				ZLTextElement nElement = curCursor.getElement(i);
				String curString = nElement.toTextString();
				str.append(curString);
			}
			if (str.length() == 0)
				return geLegalPos(new ZLTextFixedPosition(curCursor.getParagraphIndex() + 1, 0, 0));
			return new ZLTextFixedPosition(curCursor.getParagraphIndex(), 0, 0);
		} else if (para > myModel.getParagraphsNumber() - 1) {
			ZLTextParagraphCursor curCursor = ZLTextParagraphCursor.cursor(
					myModel, myModel.getParagraphsNumber() - 1);
			if (str != null)
				str.delete(0, str.length());
			while (true) {
				for (int i = 0; i < curCursor.getParagraphLength(); i++) {
					ZLTextElement nElement = curCursor.getElement(i);
					String curString = nElement.toTextString();
					str.append(curString);
				}
				// If the last element is a word, the position is its last character; otherwise it
				// is character 0 of that element.
				if (str.length() != 0) {
					if (curCursor.getElement(curCursor.getParagraphLength() - 1) instanceof ZLTextWord) {
						ZLTextWord word = (ZLTextWord) curCursor
								.getElement(curCursor.getParagraphLength() - 1);
						return new ZLTextFixedPosition(curCursor.getParagraphIndex(),
								curCursor.getParagraphLength() - 1,
								word.Length - 1);
					} else {
						return new ZLTextFixedPosition(curCursor.getParagraphIndex(),
								curCursor.getParagraphLength() - 1, 0);
					}
				} else
					curCursor = ZLTextParagraphCursor.cursor(myModel, curCursor
							.getParagraphIndex() - 1);
			}
		} else {
			ZLTextParagraphCursor curCursor = ZLTextParagraphCursor.cursor(myModel,
					para);
			// An element past the paragraph end moves to the next paragraph's start, while a
			// negative element moves to the start of the previous paragraph.
			if (elem > curCursor.getParagraphLength() - 1) {
				para = para + 1;
				ZLTextFixedPosition nPos = new ZLTextFixedPosition(para, 0, 0);
				pos = geLegalPos(nPos);
			} else if (elem < 0) {
				para = para - 1;
				ZLTextFixedPosition nPos = new ZLTextFixedPosition(para, 0, 0);
				pos = geLegalPos(nPos);
			} else {
				ZLTextElement nElement = curCursor.getElement(elem);
				if (ch > nElement.toTextString().length() - 1) {
					elem = elem + 1;
					ZLTextFixedPosition nPos = new ZLTextFixedPosition(para, elem, 0);
					pos = geLegalPos(nPos);
				} else if (ch < 0) {
					elem = elem - 1;
					ZLTextFixedPosition nPos = new ZLTextFixedPosition(para, elem, 0);
					pos = geLegalPos(nPos);
				}
			}
			return pos;
		}
	}

	/**
	 * Key made as width-height-style, for example 720-1100 followed by the base style's string.
	 * Cached layouts and pen marks are tied to it, so any change of area size or base style needs
	 * a new layout.
	 */
	protected String generateLayoutParam() {
		final String style = ZLTextStyleCollection.Instance()
				.getBaseStyle().toString();
		return String.format("%d-%d-%s", getAreaWidth(),
				getTextAreaHeight(), style);
	}

	/**
	 * 获取文字选择的字符
	 * 
	 * */
	public final String getSelectionString() {
		// Null when nothing is selected or both bounds are equal; otherwise the model's text
		// between the bounds.
		String strRet = null;
		if (myModel != null && mySelectionModel != null) {
			final ZLTextSelectionModel.Range range = mySelectionModel.getRange();
			final ZLTextSelectionModel.BoundElement lBound = range.Left;
			final ZLTextSelectionModel.BoundElement rBound = range.Right;
			if (lBound.equalsTo(rBound) == false) {
				strRet = myModel.getString(lBound, rBound);
			}
		}
		return strRet;
	}

	/**
	 * Tags the stroke with the book, the layout key and the page, so drawPenMark shows it only
	 * under the same layout.
	 */
	protected PenMark generatePagePenMark(List<Point> stylus, int curPage) {
		PenMark penMark = new PenMark(myModel.getBookID(), stylus,
				generateLayoutParam(), curPage);

		return penMark;
	}

	/**
	 * Square of side 2 * pointRadius centred on p; for example, (50,80) with radius 5 gives 45,75
	 * to 55,85.
	 */
	protected Rect getPointRect(Point p, int pointRadius) {
		Rect pointRect = new Rect();

		pointRect.set(p.x - pointRadius, p.y - pointRadius, p.x + pointRadius,
				p.y + pointRadius);
		return pointRect;
	}

	/**
	 * 获取包含笔记的列表
	 * */
	public List<PenMark> getCurrentPagePenMarks(ZLTextPage page) {
		// Keeps the marks whose bounding box on the current page is non-empty. Marks on other
		// pages get a zero rect and are skipped.
		List<PenMark> list = new ArrayList<PenMark>();
		final List<PenMark> allPenMarks = PenMarkCache.getInstance().getMarks(
				myModel.getBookID());
		if (allPenMarks == null) {
			return list;
		}
		for (PenMark penMark : allPenMarks) {
			Rect rcMark = getCurrentpagePenMarkPosition(page, penMark);
			if (rcMark.left >= rcMark.right && rcMark.top >= rcMark.bottom) {
				continue;
			} else {
				list.add(penMark);
			}
		}
		return list;
	}

	/**
	 * 获取当前页包含的对应的笔记坐标包围矩形内容
	 * */
	public Rect getCurrentpagePenMarkPosition(ZLTextPage page, PenMark penMark) {

		// Returns the bounding box of the stroke points when the mark matches the current layout
		// key and page index; otherwise an empty rect at 0,0. The page argument is only tested for
		// null.
		Rect rcTmp = new Rect(0, 0, 0, 0);
		final String style = generateLayoutParam();

		if (page == null || penMark == null
				|| !style.equals(penMark.getTextStyle())
				|| getCurrentPageIndex() != penMark.getPageId()) {
			return rcTmp;
		}
		Rect rcStylus = PointUtil.getBoundRect(penMark.getStylus());
		rcTmp.set(rcStylus);
		return rcTmp;
	}

	public boolean beCurStylusEmpty() {
		return (mStylus == null) ? true : mStylus.isEmpty();
	}

	public void clearPoints() {
		mStylus.clear();

	}

	public boolean beCurSelectionEmpty() {
		return (mySelectionModel == null) ? true : mySelectionModel.isEmpty();
	}

	/**
	 * 绘制实时笔迹数据
	 * */
	@Override
	public void paintWriting() {
		// Draws the stroke in progress as a 3 px line in the pen mark colour, using a copy of its
		// points.
		Rect rcStylusRect = new Rect();
		ArrayList<Point> pointArrayList = new ArrayList<Point>(200);
		int markColor = 0;
		final IReader appr = (IReader) (IReader.getInstance());
		final ColorProfile pr = appr.getColorProfile();
		if (pr != null) {
			final ZLColor c = pr.penMarkOption.getValue();
			markColor = Color.argb(255, c.Red, c.Green, c.Blue);
		}
		// The stroke is drawn only when its bounding box, padded by 10 px, intersects the clip.
		if (mStylus.isEmpty() != true) { // 处理实时笔迹点
			pointArrayList.clear();
			PointUtil.getBoundRect(mStylus, rcStylusRect);
			if (Context.isRectVisible(rcStylusRect.left - 10,
					rcStylusRect.top - 10, rcStylusRect.right + 10,
					rcStylusRect.bottom + 10)) {
				Iterator<Point> itPoints = mStylus.iterator();
				while (itPoints.hasNext()) {
					pointArrayList.add(new Point(itPoints.next()));
				}
				Context.drawLine(pointArrayList, 3, markColor);
			}
		}
	}

	public void clearTextSelection() {
		mySelectionModel.clear();
		ZLApplication.getInstance().repaintView();
	}

	/**
	 * A fresh object has every slot at -1, so the next goToReadCursor falls back to mCursor.
	 */
	public void resetPageSave() {
		pageSave = new configchangeSavePage();
	}

	/**
	 * Reads the width and height at the front of a layout key such as 1280-700-... and reports
	 * landscape when width > height. A key without '-', or with numbers that do not parse, falls
	 * back to the display metrics; for example 1280-700-x gives true.
	 */
	private boolean belandFromStyle(String baseStyle) {
		String hightString = "";
		String widthString = "";
		int mWidth;
		int mHeight;
		boolean beland = true;
		int index = baseStyle.indexOf('-');
		if (index == -1) {
			int m_width = ReaderActivity.getInstance().mDisplayMetrics.widthPixels;
			int m_height = ReaderActivity.getInstance().mDisplayMetrics.heightPixels;
			beland = m_width <= m_height ? false : true;
		} else {
			widthString = baseStyle.substring(0, index);
			hightString = baseStyle.substring(index + 1);
			index = hightString.indexOf('-');
			hightString = hightString.substring(0, index);
			try {
				mWidth = Integer.parseInt(widthString);
				mHeight = Integer.parseInt(hightString);
				beland = mWidth <= mHeight ? false : true;

			} catch (NumberFormatException exception) {
				int m_width = ReaderActivity.getInstance().mDisplayMetrics.widthPixels;
				int m_height = ReaderActivity.getInstance().mDisplayMetrics.heightPixels;
				beland = m_width <= m_height ? false : true;
			}
		}
		return beland;
	}

	/**
	 * Passes the base font size to pageSave, which clears its saved pages if the size changed, and
	 * picks the slot from the key's orientation.
	 */
	private void savePageState(String style) {
		int textSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption
				.getValue();
		pageSave.setFontSize(textSize);
		boolean beland = belandFromStyle(style);
		if (beland)
			pageSave.mCurStyle = 0;
		else
			pageSave.mCurStyle = 1;
	}

	/**
	 * Caches mLayout under the thread's key, sets mStyle from the current key, then refreshes the
	 * model's text marks for the new layout.
	 */
	private void putZLTextPageLayoutToCache(String style) {
		mStyle = generateLayoutParam();
		synchronized (mLayout) {
			ZLTextPageLayoutCache.getInstance().put(style, mLayout);
		}
		if (myModel != null)
			myModel.updateTextMarks();
	}

	/**
	 * The background layout thread currently in use, or null before the first relayout.
	 */
	private LayoutThread mPageLayoutThread = null;

	/**
	 * Raises the thread's stop flag and checks every 500 ms until it has terminated; the caller
	 * blocks until then.
	 */
	public void colseLayoutThread() {
		if (mPageLayoutThread != null) {
			if (mPageLayoutThread.getState() != Thread.State.TERMINATED) {
				mPageLayoutThread.mbeStopLayoutThread = true;
				while (true) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mPageLayoutThread.getState() == Thread.State.TERMINATED)
						break;
				}
			}
		}
	}

	public void notifyLayoutThread() {
	}

	/**
	 * Any state other than TERMINATED counts as running, including a thread that was created but
	 * not yet started.
	 */
	public boolean isLayoutThreadDoing() {
		if (mPageLayoutThread != null) {
			if (mPageLayoutThread.getState() != Thread.State.TERMINATED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the key has changed, re-lays the paragraphs and uses a cached layout, or builds one on
	 * this thread and caches it. With a text area of 10 px or less, mStyle stays unchanged so the
	 * next call tries again.
	 */
	public boolean relayoutForEpub() {
		String style = generateLayoutParam();
		if (mStyle == null || !mStyle.equals(style)) {
			ZLTextParagraphCursor.relayout();
			if (getTextAreaWidth() > 10) {
				ZLTextPageLayout layout = ZLTextPageLayoutCache.getInstance().get(
						style);
				if (layout == null) {
					layout = recalcLayout();
					ZLTextPageLayoutCache.getInstance().put(style, layout);
				}
				if (layout != null) {
					mLayout = layout;
				}
				mStyle = style;
			}
			if (myModel != null)
				myModel.updateTextMarks();
		}
		return true;
	}

	/**
	 * Records the current page start as mCursor unless the reader marks the cursor as loaded from
	 * the database, in which case the loaded value is kept; the flag is cleared either way. The
	 * hand-kept page index is saved for the current orientation.
	 */
	public void saveReadCursor() {
		if (!myReader.beCursorfromDatabase) {
			ZLTextWordCursor cursor = new ZLTextWordCursor(getStartCursor());
			mCursor = new ZLTextFixedPosition(cursor.getParagraphIndex(),
					cursor.getElementIndex(), cursor.getCharIndex());
		}
		myReader.beCursorfromDatabase = false;
		pageSave.setSavePage(mIcurrenPageIndex);
	}

	/**
	 * Restores the reading place after a relayout, and a saved page for this orientation takes
	 * priority. Otherwise mCursor is located, but if cursor, the last laid-out page start, is
	 * still before it, the last page is shown and false is returned.
	 */
	public boolean goToReadCursor(ZLTextPosition cursor, int lastPageIndex) {
		boolean beLand = ReaderActivity.getInstance().beLandScreen();
		boolean returnValue = true;
		if (pageSave.getPage(beLand) != -1) {
			gotoPage(pageSave.getPage(beLand));
		} else if (mCursor != null) {
			if (cursor.compareTo(mCursor) < 0) {
				// the read position is not laid out yet
				returnValue = false;
				gotoPageSub(lastPageIndex);
			} else {
				gotoPageForConfiger(mCursor.getParagraphIndex(), mCursor
						.getElementIndex(), mCursor.getCharIndex());
			}
		}
		pageSave.setCurStyle(beLand);
		ReaderActivity.getInstance().mStreamView.postInvalidate();
		return returnValue;
	}

	/**
	 * Like gotoPage, but the saved per-orientation pages are kept.
	 */
	private void gotoPageForConfiger(int nParagraphIndex, int nElementIndex,
			int nELemCharIndex) {
		if (mLayout == null || myModel == null) {
			return;
		}
		int nPageIdx = getPageIdx(nParagraphIndex, nElementIndex, nELemCharIndex);
		gotoPageSub(nPageIdx);
	}

	private void gotoPageForConfiger(ZLTextPosition cursor) {
		gotoPageForConfiger(cursor.getParagraphIndex(), cursor.getElementIndex(),
				cursor.getCharIndex());
	}

	/**
	 * Starts a new low-priority LayoutThread for the key; beGotoPage tells it to post a jump once
	 * its pages reach mCursor.
	 */
	private void startLayoutTask(String style, boolean beGotoPage) {
		mPageLayoutThread = null;
		mPageLayoutThread = new LayoutThread(ReaderActivity.getInstance().mHandler);
		mPageLayoutThread.mStyleLayout = style;
		mPageLayoutThread.mbeGotoPage = beGotoPage;
		mPageLayoutThread.startLayoutThread();
	}

	/**
	 * Runs only with a text area wider than 10 px and a non-empty model. It stops any running
	 * layout, saves the reading cursor and re-lays the paragraphs, then uses or builds the layout
	 * for the new key. Always returns true.
	 */
	public boolean relayout() {
		if (getTextAreaWidth() > 10 && myModel != null
				&& myModel.getParagraphsNumber() > 0) {
			colseLayoutThread();
			saveReadCursor();
			ZLTextParagraphCursor.relayout();
			String style = generateLayoutParam();
			ZLTextPageLayout layout = ZLTextPageLayoutCache.getInstance().get(
					style);
			// With no cached layout for this key, the book start is shown and a fresh layout is
			// started in the background; the thread's jump to the reading page comes after it. The
			// caller polls every 100 ms until more than two pages exist or the thread ends.
			if (layout == null) {
				if (mLayout != null) {
					synchronized (mLayout) {
						mLayout = new ZLTextPageLayout();
					}
				} else {
					mLayout = new ZLTextPageLayout();
				}
				try {
					gotoPosition(0, 0, 0);
				} catch (Exception e) {
					Log.e("ZltextView.gotoPage", e.toString());
					gotoPosition(0, 0, 0);
				}
				mIcurrenPageIndex = 0;
				startLayoutTask(style, true);
				// wait until the first pages are laid out
				if (mLayout != null && mLayout.mPages != null) {
					do {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (mLayout.mPages.size() <= 2 && isLayoutThreadDoing());
				}
			} else {
				// A cached layout is adopted and the reading place restored. An incomplete one is
				// continued in the background, with the jump requested only if goToReadCursor
				// could not reach mCursor yet.
				if (mLayout == null) {
					mLayout = new ZLTextPageLayout();
				}
				synchronized (mLayout) {
					mLayout = layout;
				}
				boolean res = goToReadCursor(layout.mPages.get(layout.mPages
						.size() - 1), layout.mPages.size() - 1);
				if (!layout.beComplete) {
					startLayoutTask(style, !res);
				}
			}
		}
		return true;
	}

	/**
	 * Background builder that appends page starts to mLayout, resuming at the last stored page
	 * when the list is not empty. It sends a UI update every 10 pages, a jump message once it
	 * passes mCursor, and a delayed end message. The layout is marked complete only when the
	 * thread was not stopped.
	 */
	class LayoutThread extends Thread {
		/**
		 * Separate paint context, set to the base style by setContext, that the plain-text layout
		 * measures with.
		 */
		private ZLAndroidPaintContext mContext = new ZLAndroidPaintContext();
		private Handler mHandler;
		public String mStyleLayout;
		/**
		 * Set by colseLayoutThread and checked after each page is added.
		 */
		public boolean mbeStopLayoutThread = false;
		public boolean mbeGotoPage = true;

		public LayoutThread(Handler handler) {
			mHandler = handler;
		}

		public void startLayoutThread() {
			onPreExecute();
			this.setPriority(MIN_PRIORITY);
			start();
		}

		/**
		 * Runs on the caller's thread before start: clears the stop flag and live count, and
		 * records the font size and orientation for pageSave.
		 */
		private void onPreExecute() {
			mbeStopLayoutThread = false;
			mPageCount = 0;
			savePageState(mStyleLayout);
		}

		private void onUpdateUI() {
			mHandler.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);

		}

		/**
		 * The end message is posted with a 500 ms delay.
		 */
		private void onLayoutEnd() {
			mHandler.sendEmptyMessageDelayed(MessageUtil.MSG_UPDATE_LAYOUT_END, 500);
		}

		/**
		 * Every tenth page, pauses 1 ms and asks the UI to refresh, as at pages 10, 20 and 30.
		 */
		private void UpdateUI(int pageCount) {
			if (pageCount % 10 == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				onUpdateUI();
			}
		}

		/**
		 * Once a laid-out page ends at or after mCursor, posts message 700 with the page count and
		 * a string resource, then returns true so the caller stops checking.
		 */
		private boolean gotoReadPage(ZLTextWordCursor endCursor, int index) {
			boolean ret;
			ZLTextFixedPosition endPos = new ZLTextFixedPosition(endCursor);
			if (endPos.compareTo(mCursor) >= 0) {

				Message msg = mHandler
						.obtainMessage(700);
				msg.arg1 = index;
				msg.arg2 = R.string.goto_readpage;
				mHandler.sendMessage(msg);
				ret = true;
			} else {
				ret = false;
			}
			return ret;
		}

		/**
		 * Builds pages from the first paragraph or resumes, chooses the plain-text or stream path,
		 * then caches the result and signals the end.
		 */
		@Override
		public void run() {
			if (myModel != null && myModel.getParagraphsNumber() > 0) {
				if (mLayout == null)
					mLayout = new ZLTextPageLayout();
				ZLTextWordCursor startCursor = new ZLTextWordCursor();

				// When resuming, the last stored start is dropped and laid out again from there,
				// so that page is counted anew; mPageCount restarts at the remaining size.
				if (mLayout.mPages.size() == 0) {
					startCursor.setCursor(ZLTextParagraphCursor.cursor(
							myModel, 0));
					startCursor.moveTo(0, 0, 0);
				} else {
					int nLastIndex = mLayout.mPages.size() - 1;
					ZLTextPosition pos = mLayout.mPages.get(nLastIndex);
					startCursor.setCursor(ZLTextParagraphCursor.cursor(
							myModel, pos.getParagraphIndex()));
					startCursor.moveTo(pos.getParagraphIndex(), pos
							.getElementIndex(), pos.getCharIndex());
					mLayout.mPages.remove(nLastIndex);
					mPageCount = nLastIndex;
				}
				if (isTXT_Book()) {
					layout_TXT(startCursor);
				} else
					layout_Stream(startCursor);

			}
			// The layout is cached even when stopped early; beComplete tells relayout whether it
			// still needs to be continued.
			if (mLayout != null) {
				if (!mbeStopLayoutThread) {
					mLayout.beComplete = true;
				}
				putZLTextPageLayoutToCache(mStyleLayout);
			}
			onLayoutEnd();
			super.run();
		}

		/**
		 * Stream layout: fills pages with fillInfo using the view height and the library's paint
		 * context, recording the start of each page that has content.
		 */
		private void layout_Stream(ZLTextWordCursor startCursor) {
			ZLTextPage page = new ZLTextPage();
			int textAreaHeight = getTextAreaHeight();
			ZLPaintContext context = ZLibrary.Instance().getPaintContext();
			boolean gotoPage = false;
			ZLTextFixedPosition startPos = new ZLTextFixedPosition(0, 0, 0);
			// When the saved cursor is the book start, no jump message is needed.
			if (startPos.compareTo(mCursor) == 0) {
				gotoPage = true;
			}
			do {
				page.StartCursor.setCursor(startCursor);
				fillInfo(page, page.StartCursor, page.EndCursor,
						textAreaHeight, context);
				// Pages with no lines, or whose end equals their start, are skipped without being
				// recorded.
				if (page.StartCursor.equals(page.EndCursor)
						|| page.isEmptyPage()) {
					page.StartCursor.setCursor(page.EndCursor);
					startCursor.setCursor(page.EndCursor);
				} else {
					if (mLayout == null) {
						mbeStopLayoutThread = true;
						break;
					}

					ZLTextFixedPosition pos = new ZLTextFixedPosition(
							page.StartCursor);
					synchronized (mLayout) {
						mLayout.mPages.add(pos);
					}
					mPageCount++;
					if (mbeGotoPage
							&& !gotoPage) {
						gotoPage = gotoReadPage(page.EndCursor,
								mPageCount);
					}
					UpdateUI(mPageCount);
					if (mbeStopLayoutThread) {
						break;
					}
					startCursor.setCursor(page.EndCursor);
					page.reset();
				}
				if (!startCursor.isEndOfParagraph()
						|| startCursor.nextParagraph()) {
					continue;
				}
				break;
			} while (true);
		}

		/**
		 * Lays out plain text page by page with layout_Page_TXT, recording each page's start; no
		 * line infos are kept.
		 */
		private void layout_TXT(ZLTextWordCursor startCursor) {
			int textAreaHeight = getTextAreaHeight();

			int textAreaWidth = getTextAreaWidth(ReaderActivity.getInstance()
					.beLandScreen());
			setContext();
			// Every line costs the base line height plus the descent, measured with mContext.
			int lineWordHeight = getTextLineHeight(mContext)
					+ mContext.getDescent();

			boolean gotoPage = false;
			ZLTextFixedPosition startPos = new ZLTextFixedPosition(0, 0, 0);
			if (startPos.compareTo(mCursor) == 0) {
				gotoPage = true;
			}
			do {

				ZLTextWordCursor cursor = layout_Page_TXT(startCursor,
						textAreaWidth, textAreaHeight, lineWordHeight);
				ZLTextFixedPosition pos = new ZLTextFixedPosition(
						startCursor);

				if (mLayout == null) {
					mbeStopLayoutThread = true;
					break;
				}
				synchronized (mLayout) {
					mLayout.mPages.add(pos);
				}
				mPageCount++;
				if (mbeGotoPage && !gotoPage) {
					gotoPage = gotoReadPage(cursor, mPageCount);
				}
				UpdateUI(mPageCount);
				if (mbeStopLayoutThread) {
					break;
				}
				startCursor.setCursor(cursor);
				if (!startCursor.isEnd() || startCursor.nextParagraph()) {
					continue;
				}
				break;
			} while (true);
		}

		private ZLTextElement watchZLTextWordCursor(ZLTextWordCursor cur) {
			ZLTextParagraphCursor cursor = cur.getParagraphCursor();
			ZLTextElement element = cursor.getElement(cur.getElementIndex());
			return element;
		}

		/**
		 * Fits lines onto one page by summing character widths from the paragraph's element codes
		 * until a line is too wide or meets an enter code; each line costs a fixed height. Returns
		 * the cursor where the next page begins.
		 */
		private ZLTextWordCursor layout_Page_TXT(ZLTextWordCursor startCursor,
				int textAreaWith, int textAreaHeight, int LineHeight) {
			ZLTextWordCursor line_start = new ZLTextWordCursor();
			line_start.setCursor(startCursor);
			// Shifting by one doubles the font size, so a 20 px font gives a 40 px first-line
			// indent.
			int nStartWidth = ZLTextStyleCollection.Instance().getBaseStyle()
					.getFontSize() << 1;
			ZLTextWordCursor line_end = new ZLTextWordCursor(line_start);
			while (true) {
				while (!line_start.isEnd()) {
					int elemCount = line_start.getParagraphCursor().mElementCodeIndex;
					byte[] elementsCode = line_start.getParagraphCursor().mElementsCode;
					int elemIndex = line_start.getElementIndex();

					int width = 0;
					// A line at a paragraph start or right after an enter code begins with that
					// indent.
					if (elemIndex == 0
							|| elementsCode[elemIndex - 1] == IReader.ENTER_CODE) {
						width = nStartWidth;
					}
					byte code;
					boolean lastIsword = false;
					while (true) {
						code = elementsCode[elemIndex];
						// The enter code counts as part of this line and ends it.
						if (code == IReader.ENTER_CODE) {
							// the line break belongs to this line
							elemIndex++;
							break;
						} else if (code == IReader.CONTROL_CODE) {
							if (++elemIndex == elemCount) {
								break;
							}
							continue;
						}
						int curWidth = 0;
						// A plain space adds no width by itself, while a full-width space adds one
						// space width. A space right after a word then adds one space width more.
						if (code == IReader.SPACE_CODE
								|| code == IReader.QUAN_SPACE_CODE) {
							if (code == IReader.QUAN_SPACE_CODE)
								curWidth = mContext.getSpaceWidth();
							else
								curWidth = 0;
						} else
							curWidth = getSingleWidth(code, line_start, elemIndex);
						width += curWidth;
						if (code == IReader.SPACE_CODE
								|| code == IReader.QUAN_SPACE_CODE) {

						} else
							lastIsword = true;

						// 上一个是字符，这个是空格，才行,空格在左
						if ((code == IReader.SPACE_CODE || code == IReader.QUAN_SPACE_CODE)
								&& lastIsword) {
							lastIsword = false;
							width += mContext.getSpaceWidth();
						}

						// The element that overflows is not counted; elemIndex stays on it, so it
						// starts the next line.
						if (width > textAreaWith) {
							break;
						}
						if (++elemIndex == elemCount) {
							break;
						}
					}
					line_end.setCursor(line_start);
					line_end.myElementIndex = elemIndex;

					// A line made only of an enter code moves the start past it, so both cursors
					// become equal and the line uses no height.
					if ((line_end.myElementIndex - line_start.myElementIndex == 1)
							&& (elementsCode[line_start.myElementIndex] == IReader.ENTER_CODE)) {
						line_start.myElementIndex++;
					}

					if (!line_start.equals(line_end)) {
						// A line that does not fit ends the page without being used, and
						// line_start stays at its beginning.
						if ((textAreaHeight -= LineHeight) < 0) {
							break;
						}
						line_start.setCursor(line_end);
					}
				}
				// The page ends when the height runs out, or at a paragraph end with no next
				// paragraph or where the next one ends a section; otherwise filling continues in
				// the next paragraph.
				if (textAreaHeight < 0
						|| line_start.isEnd()
						&& (!line_start.nextParagraph() || line_start
								.getParagraphCursor().isEndOfSection())) {
					return line_start;
				}
			}
		}

		/**
		 * Single-line version of the width loop in layout_Page_TXT; it returns the line's end and
		 * may move startCursor past a lone enter code.
		 */
		private ZLTextWordCursor layout_Line_TXT(ZLTextWordCursor startCursor,
				int textAreaWidth) {

			int elemCount = startCursor.getParagraphCursor().mElementCodeIndex;
			byte[] elementsCode = startCursor.getParagraphCursor().mElementsCode;
			int elemIndex = startCursor.getElementIndex();

			int width = 0;
			if (elemIndex == 0
					|| elementsCode[elemIndex - 1] == IReader.ENTER_CODE) {
				width += ZLTextStyleCollection.Instance().getBaseStyle()
						.getFontSize() << 1;
			}
			byte code;
			boolean lastIsword = false;
			while (true) {
				code = elementsCode[elemIndex];
				if (code == IReader.ENTER_CODE) {
					elemIndex++;
					break;
				}
				int curWidth = 0;
				if (code == IReader.SPACE_CODE
						|| code == IReader.QUAN_SPACE_CODE) {
					if (code == IReader.QUAN_SPACE_CODE)
						curWidth = mContext.getSpaceWidth();
					else
						curWidth = 0;
				} else
					curWidth = getSingleWidth(code, startCursor, elemIndex);
				width += curWidth;

				if (code == IReader.SPACE_CODE
						|| code == IReader.QUAN_SPACE_CODE) {

				} else
					lastIsword = true;

				// 上一个是字符，这个是空格，才行,空格在左
				if ((code == IReader.SPACE_CODE || code == IReader.QUAN_SPACE_CODE)
						&& lastIsword) {
					lastIsword = false;
					width += mContext.getSpaceWidth();
				}

				if (width > textAreaWidth) {
					break;
				}
				if (++elemIndex == elemCount) {
					break;
				}

			}

			ZLTextWordCursor end = new ZLTextWordCursor(startCursor);

			end.myElementIndex = elemIndex;

			if ((end.myElementIndex - startCursor.myElementIndex == 1)
					&& (elementsCode[startCursor.myElementIndex] == IReader.ENTER_CODE)) {
				startCursor.myElementIndex++;
			}

			return end;
		}

		/**
		 * Sets mContext to the base style's font, size, weight, slant and underline before any
		 * measuring.
		 */
		private void setContext() {
			ZLTextStyle textStyle = ZLTextStyleCollection.Instance()
					.getBaseStyle();
			mContext.setFont(textStyle.getFontFamily(), textStyle
					.getFontSize(), textStyle.isBold(), textStyle.isItalic(),
					textStyle.isUnderline());
		}

		/**
		 * Widths are cached in mContext per element code, and -1 means not yet measured; the
		 * element's text is then measured once and stored for later lines.
		 */
		private int getSingleWidth(byte code, ZLTextWordCursor cursor, int index) {
			int cachewidth = mContext.getCodeCharWidth(code);
			if (cachewidth == -1) {
				String curstr = cursor.getParagraphCursor().getElement(index)
						.toString();
				int width = mContext.getStringWidth(curstr);
				mContext.setCodeCharWidth(code, width);
				return width;
			}
			return cachewidth;
		}
	}
}
