/*
 * Displays a PDF book whose pages are laid out in document coordinates and mapped to the screen
 * through the book's matrix, which DToL applies and LToD reverses. onDraw works out the visible
 * pages and draws those with a ready cached bitmap. It queues the others in mLoadPages, where a
 * low-priority background thread renders them and posts a message back so processMessage repaints
 * that page. Touch input depends on the finger mode: mode 0 goes to the base view, mode 1 records
 * a stylus stroke that becomes a pen mark on release, and mode 2 erases the marks a finger sweeps
 * over, with each edit pushed to OperatorCache for undo. Zooming, scrolling and page jumps all
 * change the same matrix and then call trimMatrix to keep the book fitted and on screen, while
 * search hits and text-to-speech rectangles are drawn over the page bitmaps.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gardanex.MatrixUtil;
import com.gardanex.PointUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.RectUtil;
import com.gardanex.Stylus;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.AddPDFPenMarkOperator;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.ClearPDFPenMarkOperator;
import com.gardanex.hpad.ireader.bookmodel.ErasePDFPenMarkOperator;
import com.gardanex.hpad.ireader.bookmodel.FormatedBook;
import com.gardanex.hpad.ireader.bookmodel.PdfBook;
import com.gardanex.hpad.ireader.ireader.ColorProfile;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.ireader.library.PDFPenMarkCache;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.dialogs.ZLDialogManager;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.text.view.Operator;
import com.gardanex.hpad.zlibrary.text.view.OperatorCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ZLAndroidPdfView extends ZLAndroidFormatBookView {

	/**
	 * Points of the current touch: onStylusPress clears it and adds the press point, and moves and
	 * the release append to it. IsClick judges a tap from the bounding box of these points.
	 */
	private final ArrayList<Point> mMouseMotionList = new ArrayList<Point>();
	/**
	 * Zoom accumulated by doScale relative to the fitted matrix. doScale keeps it between
	 * mMinScale and mMaxScale, and update resets it to 1 whenever Control refits a page.
	 */
	private float mCurScale = 1.0f;
	private float mMaxScale = 2.5f;
	private float mMinScale = 1.0f;
	/**
	 * Passed to PdfBook.cachePage by the loader thread each time it renders a page.
	 */
	private boolean isRFPage;

	public boolean isRFPage() {
		return isRFPage;
	}

	public void setRFPage(boolean isRFPage) {
		this.isRFPage = isRFPage;
	}

	public ZLAndroidPdfView(Context context) {
		super(context);
		setDrawingCacheEnabled(false);
	}

	public ZLAndroidPdfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);
	}

	public ZLAndroidPdfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(false);
	}

	/**
	 * Gives callers the listener that stops a running search when its wait dialog is cancelled.
	 */
	public DialogInterface.OnCancelListener getDlgOnCancelListener() {
		return dlgOnCancelListener;
	}

	@Override
	protected void init() {
		super.init();

		myLinePaint.setStyle(Paint.Style.STROKE);
		enableScaleGesture(true);
	}

	@Override
	public void update() {
		// Re-reads the weak book reference so later calls use the book now open. Because the zoom
		// restarts at 1 here, Control's fresh fit counts as the unzoomed state.
		mBookReference = getBook();

		// init Curscale
		mCurScale = 1.0f;
	}

	@Override
	protected boolean createPaintPrepareThread() {
		// The thread object is created only on the first call; the code after this block starts
		// whatever thread the field holds.
		if (mPaintPrepareThread == null) {
			mPaintRunning = true;
			mPaintPrepareThread = new Thread() {
				public void run() {
					// Loops until mPaintRunning is cleared. Each pass renders at most one page
					// from mLoadPages.
					while (mPaintRunning) {

						int nPage = -1;
						PdfBook book = null;

						synchronized (mLoadPages) {
							// Sleeps until addLoadPage adds a page and calls notifyAll. An
							// exception from wait, such as an interrupt, ends the thread.
							while (mLoadPages.isEmpty()) {
								try {
									mLoadPages.wait();
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}
						}

						// With no reference or a collected book, the loop goes round again and the
						// queued pages stay where they are.
						if (mBookReference != null)
							book = mBookReference.get();
						if (book == null)
							continue;

						boolean isPreLoadingPage = false;

						// Picks the first queued page that needs work. A queued page that is not
						// visible is a preload and is taken at once. A visible page is taken only
						// if its cached bitmap is not ready at its current on-screen size. For
						// example, with queue [5, 6], visible [5] and page 5 already ready, page 6
						// is chosen as a preload.
						synchronized (mLoadPages) {
							Iterator<Integer> itTravelIterator = mLoadPages
									.iterator();
							while (itTravelIterator.hasNext()) {
								int idPage = itTravelIterator.next();

								if (!mVisiblePages.contains(idPage)) {
									isPreLoadingPage = true;
									nPage = idPage;

									break;
								} else {
									Rect rcPageRect = new Rect(
											book.getPageLayout(idPage));
									DToL(rcPageRect);
									if (!book.isReady(idPage,
											rcPageRect.width(),
											rcPageRect.height())) {
										nPage = idPage;

										break;
									}
								}
							}
						}

						// No queued page needs rendering, so the loop goes round again.
						if (nPage == -1 && !isPreLoadingPage)
							continue;

						// The page is rendered at the size of its layout rectangle mapped to the
						// screen, so after a zoom the same page is requested at a new size.
						Rect rcPageRect = new Rect(book.getPageLayout(nPage));
						DToL(rcPageRect);
						book.cachePage(nPage, rcPageRect.width(), rcPageRect
								.height(), isRFPage);

						synchronized (mLoadPages) {
							// Boxing the index makes remove match by value, even if mLoadPages is
							// a list whose remove(int) would take an index.
							mLoadPages.remove(new Integer(nPage));
						}

						// A visible page that finished loading posts MSG_PAGELOADED, and a preload
						// posts MSG_PAGE_REFRESH. processMessage handles both the same way, by
						// repainting the page if it is now visible.
						if (!isPreLoadingPage) {
							Message msgMessage = new Message();
							// page loaded
							msgMessage.what = MessageUtil.MSG_PAGELOADED;
							msgMessage.arg1 = nPage;
							mHandler.sendMessage(msgMessage);
							Log.e("TXT",
									"MessageUtil.MSG_PAGELOADED");
						} else {
							Message msgMessage = new Message();
							// page refresh
							msgMessage.what = MessageUtil.MSG_PAGE_REFRESH;
							msgMessage.arg1 = nPage;
							mHandler.sendMessage(msgMessage);
							Log.e("TXT",
									"MessageUtil.MSG_PAGE_REFRESH");
						}
					}
				}
			};
		}
		mPaintPrepareThread.setPriority(Thread.MIN_PRIORITY);
		mPaintPrepareThread.start();

		return true;
	}

	/**
	 * Reports whether the cached render of a page matches the page's current on-screen size.
	 * addLoadPage uses it to skip pages that need no work.
	 */
	private boolean bePageReady(int idPage) {
		if (mBookReference == null)
			return false;

		PdfBook book = mBookReference.get();
		Rect rcPageRect = new Rect(book.getPageLayout(idPage));
		DToL(rcPageRect);

		return book.isReady(idPage, rcPageRect.width(), rcPageRect.height());
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// The book reference is fetched lazily the first time the view becomes visible without
		// one.
		if (mBookReference == null && visibility == View.VISIBLE) {
			mBookReference = getBook();
		}

		super.onVisibilityChanged(changedView, visibility);
	}

	/*****************************************
	 * @Name: protected void onDraw(Canvas canvas) {
	 * @Description:
	 *****************************************/
	protected void onDraw(Canvas canvas) {
		Trace.DBGMSG(1, "onDraw\n");

		super.onDraw(canvas);

		// A white fill covers the gaps between pages and any area where no page bitmap is drawn.
		canvas.drawColor(Color.WHITE);

		Rect rcClientRect = new Rect(0, 0, getWidth(), getHeight());
		Rect rcClip = canvas.getClipBounds();

		PdfBook pdfBook = null;
		if (mBookReference != null)
			pdfBook = mBookReference.get();

		// Holding the mLoadPages lock while mVisiblePages is rebuilt keeps the loader thread from
		// reading a half-filled visible list, because it checks mVisiblePages inside the same
		// lock.
		synchronized (mLoadPages) {
		mVisiblePages.clear();
		// Sizes of 10 pixels or less, such as before layout, skip page drawing entirely.
		if (rcClientRect.width() > 10 && rcClientRect.height() > 10
				&& pdfBook != null) {
			try {
				// Fills mVisiblePages from the client rectangle. Every later step in this draw,
				// and the next page choice of the loader thread, depends on this list.
				pdfBook.intersetLayoutPages(rcClientRect, mVisiblePages);

				int mVisiblePagesSize = mVisiblePages.size();
				if (mVisiblePagesSize > 0) {
					// Prunes the load queue so it keeps only pages that are still visible.
					// Preloads queued by earlier draws are dropped here and added back below if
					// they are still wanted. addLoadPage skips any page that has become ready.
					List<Integer> listPages = new ArrayList<Integer>(
							mLoadPages);
					synchronized (mLoadPages) {
						mLoadPages.clear();
						Iterator<Integer> itTravelIterator = listPages
								.iterator();
						while (itTravelIterator.hasNext()) {
							Integer visiblePage = itTravelIterator.next();
							if (mVisiblePages.contains(visiblePage))
								addLoadPage(visiblePage);
						}
					}

					// Draws each visible page that meets the clip. A false return means the bitmap
					// is missing, empty or sized for another zoom, so the page is queued for
					// rendering.
					Iterator<Integer> itTravelIterator = mVisiblePages
							.iterator();
					while (itTravelIterator.hasNext()) {
						int visiblePage = itTravelIterator.next();

						Rect rcLayoutRect = new Rect(pdfBook
								.getPageLayout(visiblePage));
						DToL(rcLayoutRect);
						if (Rect.intersects(rcLayoutRect, rcClip))
							if (!drawPage(canvas, visiblePage)) {
								addLoadPage(visiblePage);
							}
					}

					// Add prepare page

					if (mVisiblePagesSize == 1 || mVisiblePagesSize == 2) {
						int visiblePage = mVisiblePages.get(0);
						if (mVisiblePagesSize == 1) {
							if (visiblePage < getTotalPage() - 1) {
								if (!drawPage(canvas, visiblePage + 1)) {
									addLoadPage(visiblePage + 1);
								}
							}
						}
					}
				}
			} catch (OutOfMemoryError e) {
				Trace.DBGMSG(1, "OutOfMemoryError");
			} catch (Exception e) {
				Trace.DBGMSG(1, "Error");
			}

		}
		}

		// The stroke being drawn is kept in view coordinates, so it is painted straight on top of
		// the pages.
		if (!mStylus.isEmpty()) {
			drawStylus(canvas, mStylus);
		}

		if (ReaderConstants.isFirstOpenApp.getValue()) {
			drawGuidBitmap(canvas);
		}
	}

	private void addLoadPage(int page) {
		// While updates are locked no page is queued, so the loader thread gets no new work from
		// drawing.
		if (isUpdateLocked())
			return;

		synchronized (mLoadPages) {
			// Duplicates and pages already ready at the current size are not queued. notifyAll
			// wakes the loader thread waiting on the same lock.
			if (mLoadPages.contains(page) || bePageReady(page))
				return;

			mLoadPages.add(page);
			mLoadPages.notifyAll();
		}
	}

	/**
	 * The page and shift arguments are ignored; this only requests a repaint.
	 */
	void scrollToPage(int viewPage, int shift) {
		postInvalidate();
	}

	protected void drawStylus(Canvas canvas, Stylus stylus) {
		Rect rcClip = canvas.getClipBounds();
		// Stays 0, a fully transparent colour, when there is no colour profile. Otherwise it is
		// the pen-mark colour made fully opaque.
		int nMarkColor = 0;

		ColorProfile colorProfile = ((IReader) IReader.getInstance())
				.getColorProfile();
		if (colorProfile != null) {
			ZLColor cr = colorProfile.penMarkOption.getValue();
			nMarkColor = Color.argb(255, cr.Red, cr.Green, cr.Blue);
		}
		Rect rcStylusRect = PointUtil.getBoundRect(stylus.getStylus());
		// The stroke's bounds are tested against the clip so that partial repaints from
		// onStylusMovePressed skip the line work when they miss it. The points are copied into an
		// ArrayList for the 3-pixel line call.
		if (Rect.intersects(rcStylusRect, rcClip)) {
			List<Point> stylusList = stylus.getStylus();
			Iterator<Point> ptIterator = stylusList.iterator();
			ArrayList<Point> stylusArrayList = new ArrayList<Point>(100);
			while (ptIterator.hasNext()) {
				Point ptEndPoint = ptIterator.next();
				stylusArrayList.add(ptEndPoint);
			}
			ZLAndroidPaintContext.drawLine(canvas, stylusArrayList, 3,
					nMarkColor);
		}
	}

	/**
	 * Returns true only when a cached bitmap was drawn and checkSize agrees it matches the page's
	 * on-screen size, or when there is no book, so nothing gets queued. A page that misses the
	 * clip, or whose render is empty, missing or invalid, returns false.
	 */
	protected boolean drawPage(Canvas canvas, int nPage) {
		boolean isSuccess = false;

		PdfBook pdfBook = null;
		Rect rcClip = canvas.getClipBounds();
		if (mBookReference != null) {
			pdfBook = mBookReference.get();
		}

		if (pdfBook != null) {
			boolean isPageContentDrawed = false;

			// Suffix D marks layout coordinates and L marks screen coordinates. The same page
			// rectangle is kept in both.
			Rect rcLayoutRectD = new Rect(pdfBook.getPageLayout(nPage));
			Rect rcLayoutRectL = new Rect(rcLayoutRectD);
			DToL(rcLayoutRectL);

			// Only the part of the page that lies inside the clip is drawn. rcIntersectD is that
			// part converted back to layout coordinates so the matching slice of the bitmap can be
			// picked.
			Rect rcIntersectL = new Rect(rcClip);
			if (rcIntersectL.intersect(rcLayoutRectL)) {
				Rect rcIntersectD = new Rect(rcIntersectL);
				LToD(rcIntersectD);

				Bitmap pageBitmap = null;

				PdfBook.PdfPage page = (PdfBook.PdfPage) (pdfBook.getCachePage(nPage));
				if (page != null) {
					// An empty render gets the failed-page drawing and counts as handled, but
					// isSuccess stays false.
					if (page.isEmptyPage()) {
						drawFailedPage(canvas, nPage, rcLayoutRectL);
						isPageContentDrawed = true;

					} else if (page.isValid()) {
						pageBitmap = page.getBitmap();
						Rect rcBmp = new Rect(0, 0, pageBitmap.getWidth(),
								pageBitmap.getHeight());
						// For a partly visible page, the source rectangle is scaled from layout
						// units to bitmap pixels with rounding. For example, a page 600 layout
						// units wide with a 1200-pixel bitmap, visible from 150 units in, gets
						// left = 1200 * 150 / 600 = 300.
						if (!rcIntersectL.contains(rcLayoutRectL)) {
							rcBmp.left = (int) (1.0f
									* pageBitmap.getWidth()
									* (rcIntersectD.left - rcLayoutRectD.left)
									/ rcLayoutRectD.width() + 0.5);
							rcBmp.right = (int) (1.0f
									* pageBitmap.getWidth()
									* (rcIntersectD.right - rcLayoutRectD.left)
									/ rcLayoutRectD.width() + 0.5);
							rcBmp.top = (int) (1.0f
									* pageBitmap.getHeight()
									* (rcIntersectD.top - rcLayoutRectD.top)
									/ rcLayoutRectD.height() + 0.5);
							rcBmp.bottom = (int) (1.0f
									* pageBitmap.getHeight()
									* (rcIntersectD.bottom - rcLayoutRectD.top)
									/ rcLayoutRectD.height() + 0.5);
						}

						// mShaderPaint fills the visible area before the bitmap is drawn over it.
						canvas.drawRect(rcIntersectL, mShaderPaint);
						canvas.drawBitmap(pageBitmap, rcBmp, rcIntersectL,
								mImagePaint);

						// A bitmap rendered at another zoom is still drawn stretched into place,
						// but it reports failure so onDraw queues a render at the new size.
						isSuccess = page.checkSize(rcLayoutRectL.width(),
								rcLayoutRectL.height());

						drawPenMark(canvas, nPage);
						drawTTSMark(canvas, nPage);

						// Search hits for this page are clipped to the bitmap slice and shifted so
						// the slice's corner is the origin. They are then scaled by fWidthScale
						// and fHeightScale and offset to the visible screen area. Only rectangles
						// lying wholly inside the clip get the 1-pixel outline.
						if (mSearchPage >= 0 && !mSearchResult.isEmpty()) {
							float fScale = (float) rcLayoutRectD.width()
									/ pageBitmap.getWidth();
							float fWidthScale = (float) rcBmp.width()
									/ rcIntersectL.width() / fScale;
							float fHeightScale = (float) rcBmp.height()
									/ rcIntersectL.height() / fScale;
							List<Rect> list = mSearchResult.get(nPage);
							if (list != null) {
								Iterator<Rect> it = list.iterator();
								while (it.hasNext()) {
									Rect rect = it.next();

									Rect interRect = new Rect(rect);
									if (interRect.intersect(rcBmp)) {
										interRect.left -= rcBmp.left;
										interRect.right -= rcBmp.left;
										interRect.top -= rcBmp.top;
										interRect.bottom -= rcBmp.top;

										Rect rectDest = new Rect(
												(int) (0.5 + interRect.left
														* fWidthScale)
														+ rcIntersectL.left,
												(int) (0.5 + interRect.top
														* fHeightScale)
														+ rcIntersectL.top,
												(int) (0.5 + interRect.right
														* fWidthScale)
														+ rcIntersectL.left,
												(int) (0.5 + interRect.bottom
														* fHeightScale)
														+ rcIntersectL.top);

										if (canvas.getClipBounds().contains(
												rectDest)) {
											ZLAndroidPaintContext.drawRect(
													canvas, rectDest.left,
													rectDest.top,
													rectDest.right,
													rectDest.bottom, 1,
													Color.argb(0xff, 0xff, 0xC0, 0x80));
										}
									}
								}
							}
						}

						isPageContentDrawed = true;
					}
				}

				// Covers both a page with no cache entry and a cache entry that is not yet valid.
				if (!isPageContentDrawed) {
					drawLoadingPage(canvas, nPage, rcLayoutRectL);
				}
			}
		} else {
			isSuccess = true;
		}

		return isSuccess;
	}

	/**
	 * Pen marks are stored relative to their page in layout units. Each mark on this page is
	 * offset by the page's layout origin and mapped through the matrix, which reverses what
	 * generatePenMark stored. Marks whose screen bounds miss the clip, or that have a single
	 * point, are not drawn.
	 */
	protected void drawPenMark(Canvas canvas, int page) {
		Rect rcClip = canvas.getClipBounds();
		PdfBook pdfBook = lockBook();
		int nMarkColor = 0;

		ColorProfile colorProfile = ((IReader) IReader.getInstance())
				.getColorProfile();
		if (colorProfile != null) {
			ZLColor cr = colorProfile.penMarkOption.getValue();
			nMarkColor = Color.argb(255, cr.Red, cr.Green, cr.Blue);
		}

		if (pdfBook != null) {
			List<PDFPenMark> penMarks = PDFPenMarkCache.getInstance().getMarks(
					pdfBook.getBookID());
			if (penMarks != null) {
				Rect rcLayoutRectD = new Rect(pdfBook.getPageLayout(page));

				Iterator<PDFPenMark> itIterator = penMarks.iterator();
				while (itIterator.hasNext()) {
					PDFPenMark mark = itIterator.next();
					int mPageId = mark.getPageId();

					if (page == mPageId) {

						List<Point> stylus = mark.getStylus();
						Rect rcStylus = PointUtil.getBoundRect(stylus);
						rcStylus.offset(rcLayoutRectD.left, rcLayoutRectD.top);
						MatrixUtil.map(pdfBook.getMatrix(), rcStylus);
						if (Rect.intersects(rcStylus, rcClip)) {
							if (stylus.size() > 1) {
								Iterator<Point> ptIterator = stylus.iterator();
								ArrayList<Point> stylusArrayList = new ArrayList<Point>(
										100);
								while (ptIterator.hasNext()) {
									Point ptEndPoint = new Point(ptIterator
											.next());
									ptEndPoint.offset(rcLayoutRectD.left,
											rcLayoutRectD.top);
									MatrixUtil.map(pdfBook.getMatrix(),
											ptEndPoint);
									stylusArrayList.add(ptEndPoint);
								}
								ZLAndroidPaintContext.drawLine(canvas,
										stylusArrayList, 3, nMarkColor);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Underlines each rectangle of the sentence being read, but only on mSpeechPage. Each
	 * rectangle is in layout coordinates, and a blue 2-pixel line is drawn along its mapped bottom
	 * edge when it fits inside the clip.
	 */
	protected void drawTTSMark(Canvas canvas, int page) {
		PdfBook pdfBook = lockBook();
		if (pdfBook == null)
			return;

		if (page != mSpeechPage || mSpeechPosList.isEmpty())
			return;

		Iterator<Rect> it = mSpeechPosList.iterator();
		while (it.hasNext()) {
			Rect rect = it.next();

			Rect rectDest = new Rect(rect);
			DToL(rectDest);

			if (canvas.getClipBounds().contains(rectDest)) {
				ZLAndroidPaintContext.drawLine(canvas, rectDest.left,
						rectDest.bottom, rectDest.right, rectDest.bottom, 2,
						Color.argb(0xff, 0, 0, 0xff));
				// Each underline drawn requests another full draw while the highlighted text stays
				// on screen.
				invalidate();
			}
		}
	}

	/*****************************************
	 * @Name: public boolean onTouchEvent(MotionEvent event) {
	 * @Description:
	 *****************************************/
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Mode 0 hands the event to the base view. Modes 1 and 2 consume every event, since the
		// method returns true at the end.
		if (mFingerMode == 0) {
			return super.onTouchEvent(event);
		} else if (mFingerMode == 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				if (mBookReference == null)
					break;

				PdfBook pdfBook = mBookReference.get();
				if (pdfBook == null)
					break;

				// If no page has been found visible yet, a press cannot be tied to a page, so it
				// is ignored.
				if (mVisiblePages == null || mVisiblePages.size() <= 0)
					break;

				// The press starts a stroke only inside a visible page. That page's screen
				// rectangle stays in rcLayoutRect and its index in nPageindex for the rest of the
				// gesture.
				for (int nIdx = 0; nIdx < mVisiblePages.size(); ++nIdx) {
					rcLayoutRect = new Rect(pdfBook.getPageLayout(mVisiblePages
							.get(nIdx)));
					DToL(rcLayoutRect);
					if (rcLayoutRect.contains(x, y)) {
						onStylusPress(x, y);
						nPageindex = mVisiblePages.get(nIdx);
						break;
					}
				}

				break;
			}
			case MotionEvent.ACTION_UP:
				onStylusRelease(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// Batched historical points are replayed first so fast strokes keep their shape.
				// Each point goes through RectUtil.getPointInRect with the page rectangle chosen
				// on press.
				int historySize = event.getHistorySize();
				for (int i = 0; i < historySize; ++i) {
					int XX = (int) event.getHistoricalX(i);
					int YY = (int) event.getHistoricalY(i);
					Point pt = RectUtil.getPointInRect(rcLayoutRect, XX, YY);
					onStylusMovePressed(pt.x, pt.y);
				}
				Point pt = RectUtil.getPointInRect(rcLayoutRect, x, y);
				onStylusMovePressed(pt.x, pt.y);
				break;

			default:
				break;
			}
		} else if (mFingerMode == 2) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				if (mBookReference == null)
					break;

				PdfBook pdfBook = mBookReference.get();
				if (pdfBook == null)
					break;

				if (mVisiblePages == null || mVisiblePages.size() <= 0)
					break;
				for (int nIdx = 0; nIdx < mVisiblePages.size(); ++nIdx) {
					rcLayoutRect = new Rect(pdfBook.getPageLayout(mVisiblePages
							.get(nIdx)));
					DToL(rcLayoutRect);
					if (rcLayoutRect.contains(x, y)) {
						onStylusPress(x, y);
						nPageindex = mVisiblePages.get(nIdx);
						break;
					}
				}

				break;
			}
			case MotionEvent.ACTION_UP:
				onStylusRelease(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				// In erase mode, moves are used as they are, with no history and no page
				// rectangle.
				onStylusMovePressed(x, y);
				break;
			default:
				break;
			}
		}
		return true;
	}

	/*****************************************
	 * @Name: public boolean onKeyUp(int keyCode, KeyEvent event) {
	 * @Description:
	 *****************************************/
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// These keys report unhandled so they reach the activity. Any other key release is
		// consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_BACK:
			return false;
		}
		return true;
	}

	/*****************************************
	 * @Name: public void gotoPage(int nPage) {
	 * @Description:
	 *****************************************/
	public void gotoPage(int nPage) {
		// Refits the matrix so the page fills the view, then hides the page seek bar.
		Control(nPage);
		showPageSeekbar(false);
	}

	/*****************************************
	 * @Name: protected int onStylusRelease(int x, int y) {
	 * @Description:
	 *****************************************/
	protected int onStylusRelease(int x, int y) {
		long nFingerMode = getFingerMode();
		boolean isDealed = false;

		Point point = new Point(x, y);
		mMouseMotionList.add(new Point(point));

		PdfBook book = null;
		if (mBookReference != null)
			book = mBookReference.get();

		// In pen mode a non-empty stroke becomes a pen mark on nPageindex. Its add operator runs
		// and is pushed to OperatorCache so undo can pop it. The screen bounds are read before
		// generatePenMark runs LToD over the stroke points.
		if (!isDealed && (1 == nFingerMode) && !mStylus.isEmpty()) {
			Rect rcBoundRect = mStylus.getBoundRect();
			PDFPenMark penMark = generatePenMark(nPageindex);
			if (null != penMark) {
				AddPDFPenMarkOperator addOperator = new AddPDFPenMarkOperator(
						(IReader) IReader.getInstance(), penMark);
				addOperator.DO();
				OperatorCache.getInstance().push(addOperator);
				isDealed = true;
				mStylus.clear();
			}

			postInvalidate(rcBoundRect.left, rcBoundRect.top,
					rcBoundRect.right, rcBoundRect.bottom);

		}

		// In erase mode the release point closes the sweep rectangle. Marks on the pressed page
		// whose screen bounds meet it are erased through operators pushed for undo, and the sweep
		// is then reset. it.remove only affects the local result list.
		if (!isDealed && 2 == nFingerMode) {
			RectUtil.extend(mFingerMove, x, y);

			List<PDFPenMark> penMarklist = getIntersectPenMarks(nPageindex,
					mFingerMove);
			Iterator<PDFPenMark> it;
			if (!penMarklist.isEmpty()) {
				it = penMarklist.iterator();
				while (it.hasNext()) {
					PDFPenMark mark = it.next();
					it.remove();
					ErasePDFPenMarkOperator erase = new ErasePDFPenMarkOperator(
							(IReader) IReader.getInstance(), mark);
					erase.DO();
					OperatorCache.getInstance().push(erase);
				}
			}
			postInvalidate();
			mFingerMove.setEmpty();
		}
		mPenMovePoint.x = x;
		mPenMovePoint.y = y;
		return 0;
	}

	/*****************************************
	 * @Name: protected int onStylusPress(int x, int y) {
	 * @Description:
	 *****************************************/
	protected int onStylusPress(int x, int y) {
		// Starts a gesture: the down, move and motion-list state restart at the press point. A new
		// stroke begins in pen mode, and a zero-size sweep rectangle in erase mode.
		mPenDownPoint.x = x;
		mPenDownPoint.y = y;
		mPenMovePoint.x = x;
		mPenMovePoint.y = y;
		mMouseMotionList.clear();
		mMouseMotionList.add(new Point(x, y));

		if (1 == mFingerMode) {
			mStylus.clear();
			mStylus.extend(new Point(x, y));
		}
		if (2 == mFingerMode) {
			mFingerMove.set(x, y, x, y);
		}
		return 0;
	}

	/*****************************************
	 * @Name: protected int onStylusMovePressed(int x, int y) {
	 * @Description:
	 *****************************************/
	protected int onStylusMovePressed(int x, int y) {
		long nFingerMode = getFingerMode();

		mMouseMotionList.add(new Point(x, y));

		PdfBook book = null;
		if (mBookReference != null)
			book = mBookReference.get();

		// Only the box around the newest segment, padded by 2 pixels, is repainted. For example, a
		// move from (100,50) to (110,40) invalidates (98,38)-(112,52).
		if (1 == nFingerMode) {
			mStylus.extend(new Point(x, y));
			postInvalidate(Math.min(x, mPenMovePoint.x) - 2, Math.min(y,
					mPenMovePoint.y) - 2, Math.max(x, mPenMovePoint.x) + 2,
					Math.max(y, mPenMovePoint.y) + 2);
		}
		// The eraser sweep grows to cover every point, and the whole view repaints.
		if (2 == nFingerMode) {
			RectUtil.extend(mFingerMove, x, y);
			postInvalidate();
		}
		mPenMovePoint.x = x;
		mPenMovePoint.y = y;
		return 0;
	}

	/*****************************************
	 * @Name: public void Scale(Point center, float zoom) {
	 * @Description:
	 *****************************************/
	public void Scale(Point center, float zoom) {
		doScale(zoom, zoom, center.x, center.y);
	}

	/*****************************************
	 * @Name: public void Scale(float zoom) {
	 * @Description:
	 *****************************************/
	public void Scale(float zoom) {
		// Zooms about the view centre, for example (400,640) for an 800x1280 view.
		int width = getWidth();
		int height = getHeight();
		Point tempPoint = new Point(width / 2, height / 2);
		Scale(tempPoint, zoom);
	}

	/*****************************************
	 * @Name: public void Control() {
	 * @Description:
	 *****************************************/
	public void Control() {
		// Refits the page that getCurrentPage reports.
		Control(getCurrentPage());
	}

	/*****************************************
	 * @Name: private void Control(int nID) {
	 * @Description:
	 *****************************************/
	private void Control(int nID) {
		// update first, which resets the zoom count. Then for a valid page the matrix is rebuilt
		// from initMatrix, scaled so the page layout fits the client rectangle, and moved. The
		// first page keeps its horizontal position and is only centred vertically. The last page's
		// right edge goes to the view's right edge. Any other page is centred. trimMatrix then
		// adjusts the result. An index out of range only repaints.
		PdfBook pdfBook = null;

		update();
		if (mBookReference != null)
			pdfBook = mBookReference.get();

		if (pdfBook != null) {
			int totalPages = getTotalPage();
			if (nID >= 0 && nID < totalPages) {
				Rect rcClientRect = getClientRect();
				pdfBook.initMatrix();
				Matrix m = pdfBook.getMatrix();

				Rect rcTmp = new Rect(pdfBook.getPageLayout(nID));
				MatrixUtil.map(m, rcTmp);
				MatrixUtil.ScaleTo(m, rcTmp, rcClientRect);
				if (nID == 0) {
					MatrixUtil.TranslateTo(m, new Point(0, rcTmp.centerY()),
							new Point(0, rcClientRect.centerY()));
				} else if (nID == totalPages - 1) {
					MatrixUtil.TranslateTo(m, new Point(rcTmp.right, rcTmp
							.centerY()), new Point(getWidth(), rcClientRect
							.centerY()));
				} else {
					MatrixUtil.TranslateTo(m, new Point(rcTmp.centerX(), rcTmp
							.centerY()), new Point(rcClientRect.centerX(),
							rcClientRect.centerY()));
				}
				trimMatrix(m);
			}
			postInvalidate();
		}
	}

	/*****************************************
	 * @Name: private Rect getClientRect() {
	 * @Description:
	 *****************************************/
	private Rect getClientRect() {
		Rect rcClientRect;
		// Before layout gives the view a size, the full display size is used so that a page fit
		// done early still has a target.
		if (getWidth() == 0 || getHeight() == 0) {
			rcClientRect = new Rect(0, 0, ReaderActivity.Instance
					.getDisplayMetrics().widthPixels, ReaderActivity.Instance
					.getDisplayMetrics().heightPixels);
		} else {
			rcClientRect = new Rect(0, 0, getWidth(), getHeight());
		}
		return rcClientRect;
	}

	/*****************************************
	 * @Name: private PointF getDisplayPostion(RectF rcClientRect, RectF rcBookL)
	 * {
	 * @Description:
	 *****************************************/
	private PointF getDisplayPostion(RectF rcClientRect, RectF rcBookL) {
		// Per axis: if the book is at least 2 pixels smaller than the client area, it is centred.
		// Otherwise, a gap of 2 pixels or more after its far edge pulls it back, and otherwise an
		// inset of its near edge pushes it out. For example, client width 800 and book x from -100
		// to 700 give a right gap of 100, so dx = +100. Returns null when neither axis needs a
		// change.
		boolean bChanged = false;
		PointF deltaPoint = new PointF(0, 0);

		if (rcClientRect.width() - rcBookL.width() >= 2) {
			deltaPoint.x = rcClientRect.centerX() - rcBookL.centerX();
			bChanged = true;
		} else if (rcClientRect.right - rcBookL.right >= 2) {
			deltaPoint.x = rcClientRect.right - rcBookL.right;
			bChanged = true;
		} else if (rcBookL.left - rcClientRect.left >= 2) {
			deltaPoint.x = rcClientRect.left - rcBookL.left;
			bChanged = true;
		}

		if (rcClientRect.height() - rcBookL.height() >= 2) {
			deltaPoint.y = rcClientRect.centerY() - rcBookL.centerY();
			bChanged = true;
		} else if (rcClientRect.bottom - rcBookL.bottom >= 2) {
			deltaPoint.y = rcClientRect.bottom - rcBookL.bottom;
			bChanged = true;
		} else if (rcBookL.top - rcClientRect.top >= 2) {
			deltaPoint.y = rcClientRect.top - rcBookL.top;
			bChanged = true;
		}
		if (!bChanged) {
			deltaPoint = null;
		}
		return deltaPoint;
	}

	/*****************************************
	 * @Name: protected boolean trimMatrix(Matrix m) {
	 * @Description:
	 *****************************************/
	protected boolean trimMatrix(Matrix m) {
		// When the first page fits with at least 2 pixels to spare on both axes, the matrix is
		// replaced by a uniform fit scale. For example, client 800x1200 and first page 400x600
		// give minRate = min(2, 2) = 2. It is then translated so the document point that was at
		// the screen centre returns there. After that, getDisplayPostion clamps or centres the
		// whole book. The method returns true in every case, including a book with no pages.
		Rect rcClientRect = getClientRect();

		if (mBookReference != null) {
			PdfBook pdfBook = mBookReference.get();
			if (pdfBook != null) {
				if (pdfBook.getPageCount() <= 0)
					return true;

				RectF rcFirstPageBookD = pdfBook.getFirstPageBookRect();
				RectF rcBookD = pdfBook.getUnionPageBookRect();

				RectF rcBookL = new RectF(rcBookD);
				MatrixUtil.map(m, rcBookL);

				RectF rcFirstBookD = new RectF(rcFirstPageBookD);
				RectF rcFirstBookL = new RectF(rcFirstBookD);
				MatrixUtil.map(m, rcFirstBookL);

				if (rcClientRect.width() - rcFirstBookL.width() >= 2
						&& rcClientRect.height() - rcFirstBookL.height() >= 2) {
					// scale
					{
						float minRate = Math.min(rcClientRect.width()
								/ rcFirstPageBookD.width(), rcClientRect.height()
								/ rcFirstPageBookD.height());
						RectF rcBookD2 = new RectF(rcClientRect);
						// The client area in document coordinates under the old matrix, taken
						// before setScale replaces that matrix.
						MatrixUtil.unMap(m, rcBookD2);

						m.setScale(minRate, minRate, rcBookD.centerX(), rcBookD
								.centerY());

						MatrixUtil.map(m, rcBookD2);
						m.postTranslate(-(rcBookD2.centerX() - rcClientRect
								.width() / 2), -(rcBookD2.centerY() - rcClientRect
								.height() / 2));
					}

					rcFirstBookL.set(rcFirstPageBookD);
					MatrixUtil.map(m, rcFirstBookL);
					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				}

				// translator
				{
					PointF deltaPt = getDisplayPostion(new RectF(rcClientRect),
							rcBookL);
					if (deltaPt != null) {
						m.postTranslate(deltaPt.x, deltaPt.y);
						rcBookL.set(rcBookD);
						MatrixUtil.map(m, rcBookL);
					}
				}
			}
		}
		return true;
	}

	/*****************************************
	 * @Name: protected boolean alignCenter() {
	 * @Description:
	 *****************************************/
	protected boolean alignCenter() {
		Control();
		return true;
	}

	/*****************************************
	 * @Name: protected boolean IsClick() {
	 * @Description:
	 *****************************************/
	protected boolean IsClick() {

		// A gesture counts as a click when its bounding box is no wider and no taller than a tenth
		// of the view, up to 50 pixels. For example, on an 800-pixel-wide view the limit is 50, so
		// a 30x12 drift is a click. With no recorded points it is not a click.
		boolean isclick = false;
		if (mMouseMotionList.size() == 0) {
			return isclick;
		}

		Rect boundRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE);

		Iterator<Point> it = mMouseMotionList.iterator();
		while (it.hasNext()) {
			Point ptPoint = it.next();
			boundRect.left = Math.min(boundRect.left, ptPoint.x);
			boundRect.top = Math.min(boundRect.top, ptPoint.y);
			boundRect.right = Math.max(boundRect.right, ptPoint.x);
			boundRect.bottom = Math.max(boundRect.bottom, ptPoint.y);
		}

		if (Math.abs(boundRect.width()) <= Math.min(getWidth() / 10, 50)
				&& Math.abs(boundRect.height()) <= Math.min(getHeight() / 10,
						50)) {
			isclick = true;
		}
		return isclick;
	}

	/*****************************************
	 * @Name: protected boolean LToD(Point point) {
	 * @Description:
	 *****************************************/
	protected boolean LToD(Point point) {
		// Converts a screen point to layout coordinates in place by inverting the book matrix.
		// Returns false with no point, no book reference or a collected book, and otherwise
		// returns MatrixUtil.unMap's result.
		boolean isSuccess = false;
		if (point != null && mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.unMap(m, point);
			}
		}
		return isSuccess;
	}

	/*****************************************
	 * @Name: protected boolean LToD(List<Point> points) {
	 * @Description:
	 *****************************************/
	protected boolean LToD(List<Point> points) {
		boolean isSuccess = false;
		if (points != null && mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.unMap(m, points);
			}
		}
		return isSuccess;
	}

	/*****************************************
	 * @Name: protected boolean LToD(Rect rect) {
	 * @Description:
	 *****************************************/
	protected boolean LToD(Rect rect) {
		boolean isSuccess = false;
		if (rect != null && mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.unMap(m, rect);
			}
		}
		return isSuccess;
	}

	/*****************************************
	 * @Name: protected boolean DToL(List<Point> points) {
	 * @Description:
	 *****************************************/
	protected boolean DToL(List<Point> points) {
		// Maps points from layout to screen coordinates in place. Like the other DToL and LToD
		// overloads, it returns false when there is nothing to map or no book.
		boolean isSuccess = false;
		if (points != null && mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.map(m, points);
			}
		}
		return isSuccess;
	}

	/*****************************************
	 * @Name: protected boolean DToL(Point point) {
	 * @Description:
	 *****************************************/
	protected boolean DToL(Point point) {
		boolean isSuccess = false;
		if (point != null && mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.map(m, point);
			}
		}
		return isSuccess;
	}

	/*****************************************
	 * @Name: protected boolean DToL(Rect rect) {
	 * @Description:
	 *****************************************/
	protected boolean DToL(Rect rect) {
		// The most used conversion in this class: page layout rectangles become screen rectangles
		// in place, so callers copy the layout rectangle first.
		boolean isSuccess = false;
		if (rect != null && mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.map(m, rect);
			}
		}
		return isSuccess;
	}

	/*****************************************
	 * @Name: protected PdfBook.PdfPage hitTest(Point point) {
	 * @Description:
	 *****************************************/
	protected PdfBook.PdfPage hitTest(Point point) {
		// Returns the cached page of the last visible page whose layout rectangle contains the
		// point. The point is copied and converted to layout coordinates. The result may be null
		// when that page has no cache entry, and pages without a layout are skipped.
		PdfBook.PdfPage page = null;

		if (mBookReference == null)
			return page;

		PdfBook imgBook = mBookReference.get();
		if (imgBook == null)
			return page;

		if (mVisiblePages == null || mVisiblePages.size() <= 0)
			return page;

		PdfBook.PdfPage tmp;
		Point tmpPoint;
		Iterator<Integer> itTravel = mVisiblePages.iterator();
		while (itTravel.hasNext()) {
			Integer idInteger = itTravel.next();
			tmp = (PdfBook.PdfPage) (imgBook.getCachePage(idInteger));
			Rect rcPageLayoutRect = imgBook.getPageLayout(idInteger);
			if (null == rcPageLayoutRect) {
				continue;
			}
			tmpPoint = new Point(point);
			LToD(tmpPoint);
			if (rcPageLayoutRect.contains(tmpPoint.x, tmpPoint.y)) {
				page = tmp;
			}
		}
		return page;
	}

	/*****************************************
	 * @Name: protected WeakReference<PdfBook> getBook() {
	 * @Description:
	 *****************************************/
	protected WeakReference<PdfBook> getBook() {
		// Wraps the formatted book in a new weak reference only when it is a PdfBook. Otherwise,
		// or when the book model has been collected, it returns null.
		WeakReference<PdfBook> bookReference = null;

		WeakReference<BookModel> bookModelReference = getAppBookModel();

		BookModel bookModel = bookModelReference.get();
		if (bookModel != null) {
			FormatedBook formatBook = bookModel.getFormatedBook().get();
			if (formatBook != null && formatBook instanceof PdfBook) {
				bookReference = new WeakReference<PdfBook>((PdfBook) formatBook);
			}
		}

		return bookReference;
	}

	/*****************************************
	 * @Name: protected PdfBook lockBook() {
	 * @Description:
	 *****************************************/
	protected PdfBook lockBook() {
		// Takes no lock: it only dereferences the weak reference, giving null when there is none
		// or the book was collected.
		PdfBook pdfBook = null;
		if (mBookReference != null) {
			pdfBook = mBookReference.get();
		}
		return pdfBook;
	}

	@Override
	protected void processMessage(final Message msg) {
		switch (msg.what) {
		// page loaded
		case MessageUtil.MSG_PAGELOADED:
			int nPageId = msg.arg1;

			try {
				Trace.DBGMSG(1, "processMessage %d\n", nPageId);

				// When the loaded page is no longer visible, a 1x1 corner repaint still forces
				// onDraw. That pass recomputes the visible pages and the load queue.
				if (!invalidatePage(nPageId))
					postInvalidate(0, 0, 1, 1);
			} catch (Exception e) {
				Trace.DBGMSG(4, "Error: processMessage %s\n", e
						.toString());
			}
			break;
		// page refresh
		case MessageUtil.MSG_PAGE_REFRESH:
			nPageId = msg.arg1;

			try {
				Trace.DBGMSG(1, "processMessage %d\n", nPageId);

				if (!invalidatePage(nPageId))
					postInvalidate(0, 0, 1, 1);
			} catch (Exception e) {
				Trace.DBGMSG(4, "Error: processMessage %s\n", e
						.toString());
			}
			break;
		case MessageUtil.MSG_INVALIDATEPAGE:
			break;
		// goto page
		case MessageUtil.MSG_SIZECHANGE:
			// Page 0 re-aligns on the page getCurrentPage reports. Any other page refits to that
			// page.
			int page = msg.arg1;
			if (page == 0) {
				alignCenter();
			} else {
				Control(msg.arg1);
			}
			break;
		// find result
		case MessageUtil.MSG_SEARCHFOUND:
			// Shows the page of the search hit, or a not-found toast when the search ended with no
			// page.
			if (mSearchPage != -1) {
				gotoPage(mSearchPage);
			} else {
				Toast.makeText(this.getContext(),
						R.string.errorMessage_textNotFound, Toast.LENGTH_LONG)
						.show();
			}
			break;
		// resetting
		case MessageUtil.MSG_PDF_RESET:
			resetting();
			break;
		default:
			super.processMessage(msg);
			break;
		}
	}

	private void resetting() {
		IReader iReader = (IReader) IReader.getInstance();
		iReader.resetAutopage();
		ReaderActivity.getInstance().myPdfSettingView.initView(false);
	}

	protected boolean invalidatePage(int nPage) {
		return invalidatePage(nPage, null);
	}

	/**
	 * Repaints a visible page's area, or its whole layout when rcArea is null, after mapping it to
	 * the screen. DToL converts a caller-supplied rcArea in place. Returns true whenever the page
	 * is visible, even without a book, and false otherwise.
	 */
	protected boolean invalidatePage(int nPage, Rect rcArea) {
		boolean isSuccess = false;

		if (mVisiblePages.contains(nPage)) {
			PdfBook pdfBook = lockBook();
			if (pdfBook != null) {
				Rect rcLayoutRect = new Rect(pdfBook.getPageLayout(nPage));
				if (rcArea == null) {
					rcArea = rcLayoutRect;
				}
				DToL(rcArea);

				postInvalidate(rcArea.left, rcArea.top, rcArea.right,
						rcArea.bottom);
			}

			isSuccess = true;
		}

		return isSuccess;
	}

	@Override
	protected void onFlyingTurnDownPage(boolean beLeft, MotionEvent e) {
		super.onSingleTapUp(e);

		// A fling still running is stopped, and the gesture does nothing more.
		if (mFlingRunnable.stop(false))
			return;

		if (mBookReference == null)
			return;

		PdfBook pdfBook = mBookReference.get();
		if (pdfBook == null)
			return;

		if (mVisiblePages == null || mVisiblePages.size() <= 0)
			return;

		// Advancing with one visible page: if the page runs past the right edge, only the overhang
		// is flung. Otherwise a full view width is flung. With several pages, a last page
		// straddling the right edge is flung to the centre. For example, width 800 and a right
		// page from 600 to 1400 give -(1000 - 400) = -600.
		if (!beLeft) {
			if (pdfBook.getPageCount() > 0) {
				if (mVisiblePages.size() == 1) {
					if (mVisiblePages.get(0) < pdfBook.getPageCount() - 1) {
						Rect currentRect = new Rect(pdfBook
								.getPageLayout(mVisiblePages.get(0)));
						DToL(currentRect);
						if (currentRect.right > getWidth()) {
							mFlingRunnable.startUsingDistance(-(currentRect.right - getWidth()),
									0);

						} else {
							Rect nextRect = new Rect(pdfBook
									.getPageLayout(mVisiblePages.get(0) + 1));
							DToL(nextRect);

							mFlingRunnable.startUsingDistance(-getWidth(), 0);

						}
					}
				} else {
					Rect rightRect = new Rect(pdfBook
							.getPageLayout(mVisiblePages.get(mVisiblePages
									.size() - 1)));
					DToL(rightRect);
					if (rightRect.left < getWidth()
							&& rightRect.right > getWidth()) {
						mFlingRunnable.startUsingDistance(-(rightRect
								.centerX()
								- getWidth() / 2), 0);
					}
				}
			}
		} else {
			// Going back mirrors the forward case: flinging the left overhang, then a full width,
			// or centring a left page cut off by the left edge.
			if (pdfBook.getPageCount() > 0) {
				if (mVisiblePages.size() == 1) {
					if (mVisiblePages.get(0) > 0) {
						Rect currentRect = new Rect(pdfBook
								.getPageLayout(mVisiblePages.get(0)));
						DToL(currentRect);
						if (currentRect.left < 0) {

							mFlingRunnable.startUsingDistance(-currentRect.left,
									0);
						} else {
							Rect previousRect = new Rect(pdfBook
									.getPageLayout(mVisiblePages.get(0) - 1));
							DToL(previousRect);

							mFlingRunnable.startUsingDistance(getWidth(), 0);
						}
					}
				} else {
					Rect leftRect = new Rect(pdfBook.getPageLayout(mVisiblePages
							.get(0)));
					DToL(leftRect);
					if (leftRect.left < 0) {
						mFlingRunnable.startUsingDistance(getWidth() / 2
								- leftRect.centerX(), 0);
					}
				}
			}
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		super.onScroll(e1, e2, distanceX, distanceY);

		boolean isDealed = false;

		if (mBookReference != null) {
			PdfBook book = mBookReference.get();
			if (book != null) {
				// Scrolling cancels any fling, then moves the matrix by the negated gesture
				// distances so the content follows the finger. trimMatrix keeps the book in
				// bounds.
				mFlingRunnable.stop(false);
				Matrix m = book.getMatrix();
				m.postTranslate(-distanceX, -distanceY);
				trimMatrix(m);
				postInvalidate();
				isDealed = true;
			}
		}
		return isDealed;
	}

	/*****************************************
	 * @Name: public void undo() {
	 * @Description:
	 *****************************************/
	public void undo() {
		// Pops the most recent pen-mark operator, whether add, erase or clear, and reverses it.
		Operator op = OperatorCache.getInstance().pop();
		if (null != op) {
			op.UNDO();
			postInvalidate();
		}
	}

	/*****************************************
	 * @Name: public void clear() {
	 * @Description:
	 *****************************************/
	public void clear() {

		// Clears the pen marks on the current page. Marks are gathered from the visible pages,
		// filtered to getCurrentPage, removed from the book's cached list, and passed to a clear
		// operator that is pushed for undo.
		PdfBook pdfBook = lockBook();
		if (pdfBook != null) {
			List<PDFPenMark> allPenMarks = PDFPenMarkCache.getInstance()
					.getMarks(pdfBook.getBookID());
			List<PDFPenMark> pdfPenMarks = getCurrentVisiblePageMarks();
			List<PDFPenMark> clearlist = new ArrayList<PDFPenMark>();
			int currentPageIdx = getCurrentPage();
			if (pdfBook != null) {
				// get the penmarks added to the clear list
				for (PDFPenMark mark : pdfPenMarks) {
					if (currentPageIdx == mark.getPageId()) {
						clearlist.add(mark);
					} else {
						continue;
					}
				}
				if ((allPenMarks != null) && (clearlist != null)) {
					allPenMarks.removeAll(clearlist);
					ClearPDFPenMarkOperator clear = new ClearPDFPenMarkOperator(
							(IReader) IReader.getInstance(), clearlist);
					clear.DO();
					OperatorCache.getInstance().push(clear);
				}
			}
			postInvalidate();
		}

	}

	/**
	 * Collects the marks on each visible page, grouped in visible-page order. A mark is left out
	 * when its screen bounds are empty on both axes, as with a mark made of a single point.
	 */
	protected List<PDFPenMark> getCurrentVisiblePageMarks() {
		List<PDFPenMark> list = new ArrayList<PDFPenMark>();

		PdfBook pdfBook = lockBook();
		if (pdfBook != null) {
			List<PDFPenMark> allPenMarks = PDFPenMarkCache.getInstance()
					.getMarks(pdfBook.getBookID());
			if (allPenMarks == null) {
				return list;
			}

			if ((mVisiblePages == null) || (mVisiblePages.size() <= 0)) {
				return list;
			}

			int nPage;
			for (int nIdx = 0; nIdx < mVisiblePages.size(); ++nIdx) {

				nPage = mVisiblePages.get(nIdx);
				Rect rcLayoutRectD = new Rect(pdfBook.getPageLayout(nPage));
				Iterator<PDFPenMark> itIterator = allPenMarks.iterator();
				while (itIterator.hasNext()) {
					PDFPenMark mark = itIterator.next();
					int page = mark.getPageId();

					if (page == nPage) {
						List<Point> stylusList = mark.getStylus();
						Rect markRect = PointUtil.getBoundRect(stylusList);
						markRect.set(markRect.left + rcLayoutRectD.left,
								markRect.top + rcLayoutRectD.top, markRect.right
										+ rcLayoutRectD.left, markRect.bottom
										+ rcLayoutRectD.top);
						DToL(markRect);
						if (markRect.left >= markRect.right
								&& markRect.top >= markRect.bottom) {
							continue;
						} else {
							list.add(mark);
						}
					}
				}
			}
			return list;
		}

		return list;

	}

	/**
	 * Turns the current stroke into a mark stored relative to the page. The points go to layout
	 * coordinates, then the page's layout origin is subtracted. For example, a point at layout
	 * (1050,200) on a page whose layout starts at (1000,0) is stored as (50,200). Returns null
	 * only when there is no book.
	 */
	protected PDFPenMark generatePenMark(int nPage) {
		PDFPenMark penMark = null;
		PdfBook pdfBook = lockBook();
		if (pdfBook != null) {
			List<Point> stylusToPage = new ArrayList<Point>();

			List<Point> stylusList = mStylus.getStylus();
			Point point;
			Rect rcLayoutRectD = new Rect(pdfBook.getPageLayout(nPage));

			LToD(stylusList);

			Iterator<Point> ptIterator = stylusList.iterator();
			while (ptIterator.hasNext()) {
				Point ptTmp = ptIterator.next();
				point = new Point(ptTmp.x - rcLayoutRectD.left, ptTmp.y
						- rcLayoutRectD.top);
				stylusToPage.add(point);
			}

			penMark = new PDFPenMark(pdfBook.getBookID(), stylusToPage, nPage);
			return penMark;
		}

		return penMark;
	}

	/**
	 * Returns at most one mark: the first mark on the page, in cache order, whose screen bounds
	 * meet rcBound. An empty list means no hit.
	 */
	protected List<PDFPenMark> getIntersectPenMarks(int nPage, Rect rcBound) {
		List<PDFPenMark> list = new ArrayList<PDFPenMark>();

		PdfBook pdfBook = lockBook();
		if (pdfBook != null) {
			Rect rcLayoutRectD = new Rect(pdfBook.getPageLayout(nPage));
			List<PDFPenMark> allPenMarks = PDFPenMarkCache.getInstance()
					.getMarks(pdfBook.getBookID());
			if (allPenMarks == null)
				return list;

			Iterator<PDFPenMark> itIterator = allPenMarks.iterator();
			while (itIterator.hasNext()) {
				PDFPenMark mark = itIterator.next();
				int page = mark.getPageId();

				if (page == nPage) {
					List<Point> stylusList = mark.getStylus();
					Rect markRect = PointUtil.getBoundRect(stylusList);
					markRect.set(markRect.left + rcLayoutRectD.left, markRect.top
							+ rcLayoutRectD.top, markRect.right
							+ rcLayoutRectD.left, markRect.bottom
							+ rcLayoutRectD.top);
					DToL(markRect);
					if (markRect.intersect(rcBound)) {
						list.add(mark);
						return list;
					}
				}
			}
		}

		return list;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		Trace.DBGMSG(1, "Gesture:onSingleTapUp");

		// The left and right touch zones turn pages backward and forward. A tap anywhere else
		// toggles the seek bar and hides the go-to-page box. A running fling only stops, and any
		// stroke in progress is discarded.
		Point point = new Point((int) e.getX(), (int) e.getY());
		Rect rcLeftRect = getTouchRect(
				ReaderActivity.Instance.beLandScreen(), true);
		Rect rcRightRect = getTouchRect(
				ReaderActivity.Instance.beLandScreen(), false);

		if (mFlingRunnable.stop(false))
			return true;

		if (mBookReference == null)
			return true;

		PdfBook pdfBook = mBookReference.get();
		if (pdfBook == null)
			return true;

		if (mVisiblePages == null || mVisiblePages.size() <= 0)
			return true;

		if (!mStylus.isEmpty()) {
			mStylus.clear();
		}
		if (rcLeftRect.contains(point.x, point.y)) {
			if (getCurrentPage() == 0) {
				return true;
			}
			super.onSingleTapUp(e);
			if (pdfBook.getPageCount() > 0) {

				if (mVisiblePages.size() == 1) {
					if (mVisiblePages.get(0) > 0) {
						Rect currentRect = new Rect(pdfBook
								.getPageLayout(mVisiblePages.get(0)));

						Rect previousRect = new Rect(pdfBook
								.getPageLayout(mVisiblePages.get(0) - 1));
						DToL(currentRect);
						DToL(previousRect);
						// Slides by the gap between the current and previous page's left edges.
						// For example, a previous page at x = -800 and the current page at 0 give
						// a slide of +800.
						mFlingRunnable.startUsingDistance(currentRect.left
								- previousRect.left, 0);
					}
				} else {
					Rect leftRect = new Rect(pdfBook.getPageLayout(mVisiblePages
							.get(0)));
					DToL(leftRect);
					if (leftRect.left < 0) {
						mFlingRunnable.startUsingDistance(getWidth() / 2
								- leftRect.centerX(), 0);
					}
				}
			}
		} else if (rcRightRect.contains(point.x, point.y)) {
			if (getCurrentPage() == getTotalPage() - 1) {
				return true;
			}
			super.onSingleTapUp(e);
			if (pdfBook.getPageCount() > 0) {

				if (mVisiblePages.size() == 1) {
					if (mVisiblePages.get(0) < pdfBook.getPageCount() - 1) {
						Rect currentRect = new Rect(pdfBook
								.getPageLayout(mVisiblePages.get(0)));
						Rect nextRect = new Rect(pdfBook
								.getPageLayout(mVisiblePages.get(0) + 1));
						DToL(currentRect);
						DToL(nextRect);
						// Slides left by the gap between the next page's left edge and the current
						// one's, moving the next page to where the current page was.
						mFlingRunnable.startUsingDistance(-(nextRect.left - currentRect.left),
								0);

					}
				} else {
					Rect rightRect = new Rect(pdfBook
							.getPageLayout(mVisiblePages.get(mVisiblePages
									.size() - 1)));
					DToL(rightRect);
					if (rightRect.left < getWidth()
							&& rightRect.right > getWidth()) {
						mFlingRunnable.startUsingDistance(-(rightRect
								.centerX()
								- getWidth() / 2), 0);
					}
				}
			}
		} else {
			showPageSeekbar(!isSeekbarVisible());
			ReaderActivity.getInstance().hideGotoPage();
		}
		return true;
	}

	protected void doScale(float xScale, float yScale, int x, int y) {

		/**
		 * clear the find result
		 */
		clearFindResults();

		PdfBook pdfBook = mBookReference.get();
		if (pdfBook != null) {
			Matrix m = pdfBook.getMatrix();
			Log.d("&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&", "postScale: "
					+ xScale + ",  " + yScale);
			// Clamps the accumulated zoom: when the new total would pass a limit, the step is cut
			// to reach the limit exactly. For example, mCurScale 2.0 and zoom 1.5 give 3.0, above
			// 2.5, so the step becomes 2.5 / 2.0 = 1.25 and mCurScale becomes 2.5. When clamped
			// both axes use that step; otherwise yScale is applied as given.
			float tempScale = xScale * mCurScale;
			if (tempScale > mMaxScale) {
				xScale = mMaxScale / mCurScale;
				yScale = xScale;
				mCurScale = mMaxScale;
			} else if (tempScale < mMinScale) {
				xScale = mMinScale / mCurScale;
				yScale = xScale;
				mCurScale = mMinScale;
			} else {
				mCurScale = tempScale;
			}
			m.postScale(xScale, yScale, x, y);
			trimMatrix(m);
			postInvalidate();
		}
	}

	/**
	 * Returns 0 when the index is out of range or no page is visible.
	 */
	private int getVisiblePage(int index) {
		int nPage = 0;

		if (mVisiblePages != null && mVisiblePages.size() > 0)
			if (mVisiblePages.size() > index)
				nPage = mVisiblePages.get(index);

		return nPage;
	}

	/**
	 * If the first page is visible with its left edge on screen, it is current. If the last page
	 * is visible with its right edge inside the view, it is current. Otherwise the middle visible
	 * page at index (size - 1) / 2 is current, for example page 5 of visible [4,5,6], or page 4 of
	 * visible [4,5]. Returns 0 with no book or no visible pages.
	 */
	public int getCurrentPage() {
		if (mBookReference == null)
			return 0;

		PdfBook pdfBook = mBookReference.get();
		if (pdfBook == null)
			return 0;

		int firstPage = 0;

		int maxPage = pdfBook.getPageCount() - 1;

		if (mVisiblePages == null || mVisiblePages.size() <= 0)
			return 0;

		if (mVisiblePages.contains(firstPage)) {
			Rect currentRect = new Rect(pdfBook.getPageLayout(firstPage));
			DToL(currentRect);

			if (currentRect.left < 0) {
				return getVisiblePage((mVisiblePages.size() - 1) / 2);
			}
			return firstPage;
		}

		if (mVisiblePages.contains(maxPage)) {
			Rect currentRect = new Rect(pdfBook.getPageLayout(maxPage));
			DToL(currentRect);

			if (currentRect.right <= getWidth())
				return maxPage;

			return getVisiblePage((mVisiblePages.size() - 1) / 2);
		}

		return getVisiblePage((mVisiblePages.size() - 1) / 2);
	}

	public int getTotalPage() {
		int nPageCount = 0;

		PdfBook pdfBook = null;
		if (mBookReference != null)
			pdfBook = mBookReference.get();

		if (pdfBook != null)
			nPageCount = pdfBook.getPageCount();

		return nPageCount;
	}

	/**
	 * Adds the PDF toolbar, aligned right, to the activity toolbar, with one click listener that
	 * dispatches on button id. A failed table-of-contents request disables the TOC button and
	 * shows a toast.
	 */
	protected void registerToolBar() {
		super.registerToolBar();

		View child = View.inflate(ReaderActivity.getInstance(),
				R.layout.pdf_toolbar, null);
		RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paras.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ReaderActivity.getInstance().mToolBar.addView(child, paras);

		TextButton btnLibrary = (TextButton) child
				.findViewById(R.id.pdfView_library);
		TextButton btnPenMark = (TextButton) child
				.findViewById(R.id.pdfView_penmark);
		TextButton btnControl = (TextButton) child
				.findViewById(R.id.pdfView_control);
		TextButton btnToc = (TextButton) child.findViewById(R.id.pdfView_toc);

		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				if (null != v && v instanceof TextButton) {
					boolean res = false;

					switch (v.getId()) {
					case R.id.pdfView_library:
						ReaderActivity.getInstance().onBookshelf();
						break;
					case R.id.pdfView_penmark:
						ReaderActivity.getInstance().onPenMark();
						break;
					case R.id.pdfView_control:
						ReaderActivity.getInstance().onControl();
						// hide the seekbars
						if (isSeekbarVisible())
							mHandler.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);
						break;
					case R.id.pdfView_toc:
						res = ReaderActivity.getInstance().onPdfTOC();
						if (!res) {
							btnToc.setBackgroundResource(R.drawable.toolbar_toc_enabled);
							btnToc.setEnabled(false);
							Toast.makeText(ReaderActivity.getInstance(),
									R.string.pdf_no_toc, Toast.LENGTH_SHORT)
									.show();
						}
						break;

					default:
						break;
					}
				}
			}
		};

		if (null != btnLibrary)
			btnLibrary.setOnClickListener(listener);
		btnPenMark.setOnClickListener(listener);
		btnControl.setOnClickListener(listener);
		btnToc.setOnClickListener(listener);
	}

	/**
	 * On deactivation the book's resources are released and search state is reset.
	 */
	public void deactivate() {
		super.deactivate();
		releaseBook();
		clearFindResults();
	}

	/**
	 * Moves one page from the current page through gotoPage. Control ignores indexes past either
	 * end.
	 */
	public void pageNext(boolean forward) {
		int page = getCurrentPage();
		if (forward) {
			gotoPage(page + 1);
		}

		else {
			gotoPage(page - 1);
		}

	}

	protected void trackMotionScroll(int deltaX, int deltaY) {
		Trace.DBGMSG(1, "trackMotionScroll %d %d", deltaX, deltaY);

		PdfBook pdfBook = mBookReference.get();
		if (pdfBook != null) {
			Matrix m = pdfBook.getMatrix();
			// Unlike onScroll, a positive delta moves the content in the same direction, and it is
			// then trimmed.
			m.postTranslate(deltaX, deltaY);
			trimMatrix(m);
		}

		postInvalidate();
	}

	protected void beginSpeech(int nPage, boolean isContinue) {
	}

	/**
	 * Scrolls so that the center of the given page moves to (x, y).
	 * */
	protected void scrollPageCenterTo(int nPage, int x, int y) {

		PdfBook book = lockBook();
		if (book == null) {
			return;
		}
		if (nPage < 0 || nPage >= book.getPageCount()) {
			return;
		}
		Rect pageRectL = new Rect(book.getPageLayout(nPage));
		MatrixUtil.map(book.getMatrix(), pageRectL);

		mFlingRunnable.startUsingDistance(-(pageRectL.centerX() - x), -(pageRectL
				.centerY() - y));

	}

	/*************************************************************
	 * Returns the page index for the given content reference, or -1.
	 ************************************************************/
	public int getPageIdxByContent(int ref) {
		PdfBook book = lockBook();
		if (book != null) {
			return book.getPageIdxByContent(ref);
		}
		return -1;
	}

	/**
	 * to prepare for TTS mode
	 * */
	public boolean ttsPrepare(boolean isContinue) {

		// Returns false with no book or when continuing. In whole-page mode the current page's
		// text length must be positive. In sentence mode, reading restarts at the start of the
		// current page.
		boolean bFlag = false;

		PdfBook book = lockBook();
		if (book == null || isContinue) {
			return bFlag;
		}

		if (isPageToRead) {
			int page = getCurrentPage();
			if (page >= 0 && page < book.getPageCount()) {
				int len = book.enterPageMode(page);
				if (len > 0) {
					bFlag = true;
				}
			}
		} else {
			mSpeechEnd = 0;
			mSpeechStart = 0;
			mSpeechPage = getCurrentPage();
			bFlag = ttsPreparePage(book);
		}

		return bFlag;
	}

	private boolean ttsPreparePage(PdfBook book) {
		boolean bFlag = false;
		int totalPages = book.getPageCount();
		// Walks forward from mSpeechPage. A page with no sentence text stops with false. A page
		// with text left past mSpeechEnd is shown and returns true. A page already read through
		// moves on to the next page with the offset reset. Running past the last page returns
		// false.
		while (mSpeechPage >= 0 && mSpeechPage < totalPages) {
			mSpeechMax = book.enterSentenceMode(mSpeechPage);
			if (mSpeechMax == 0) {
				break;
			} else {
				if (mSpeechEnd < mSpeechMax) {
					gotoPage(mSpeechPage);
					bFlag = true;
					break;
				} else {
					mSpeechEnd = 0;
					mSpeechPage++;
				}
			}
		}
		return bFlag;
	}

	public void ttsExit() {
		PdfBook book = lockBook();
		// Whole-page mode has no sentence state to leave. Otherwise sentence mode ends, and the
		// last highlight is erased by repainting its combined area.
		if (book == null || isPageToRead) {
			return;
		}
		book.exitSentenceMode();
		if (mSpeechPage != -1 && !mSpeechPosList.isEmpty()) {
			Rect rcUpdateRect = RectUtil.union(mSpeechPosList);
			mSpeechPosList.clear();
			invalidatePage(mSpeechPage, rcUpdateRect);
		}
	}

	public boolean ttsGetSentence(StringBuffer readStringBuffer) {

		// Fills the buffer with the next sentence and moves the highlight to its rectangles. A
		// negative page restarts at page 0 through a page turn. Reaching the page's text length
		// flags a turn for the next call. Returns false only when getIntactSentence cannot prepare
		// the next page.
		readStringBuffer.delete(0, readStringBuffer.length());

		boolean bFlag = false;

		if (mSpeechPage < 0) {
			mSpeechTurnPage = true;
			mSpeechPage = 0;
		}

		if (!mSpeechPosList.isEmpty()) {
			ttsAreaRefresh(mSpeechPage, mSpeechPosList);
			mSpeechPosList.clear();
		}

		List<Rect> rectList = new LinkedList<Rect>();
		if (getIntactSentence(readStringBuffer, rectList)) {
			bFlag = true;
			if (mSpeechEnd >= 0) {
				mSpeechPosList.addAll(rectList);
				ttsAreaRefresh(mSpeechPage, mSpeechPosList);
			}
			if (mSpeechEnd >= mSpeechMax) {
				mSpeechTurnPage = true;
			}
		}

		return bFlag;
	}

	private void ttsAreaRefresh(int page, List<Rect> list) {
		if (!list.isEmpty()) {
			Rect rcUpdateRect = RectUtil.union(list);
			RectUtil.normalize(rcUpdateRect);
			invalidatePage(page, rcUpdateRect);
		}
	}

	private boolean getIntactSentence(StringBuffer readStringBuffer,
			List<Rect> rectList) {
		// Returns true with no book, leaving the buffer empty.
		boolean bFlag = false;
		PdfBook book = lockBook();
		if (book == null) {
			return true;
		}

		if (mSpeechTurnPage) {
			mSpeechTurnPage = false;
			if (!ttsPreparePage(book)) {
				return bFlag;
			}
		}

		String str;
		StringBuffer sb = new StringBuffer();
		// Appends chunks from getSentence, which returns the next offset, until the text ends.
		// Blank chunks are skipped, and a chunk ending in CRLF stops the sentence. A chunk ending
		// in one of the listed punctuation characters also stops it, and a trailing space stops it
		// once the buffer holds 20 or more characters. Rectangles from every chunk gather in
		// rectList.
		while (mSpeechEnd < mSpeechMax) {
			mSpeechEnd = book.getSentence(mSpeechPage, mSpeechEnd, sb, rectList);
			readStringBuffer.append(sb);
			str = sb.toString();
			sb.delete(0, sb.length());
			if (str.trim().equals("")) {
				continue;
			}
			if (str.length() >= 2 && str.substring(str.length() - 2).equals("\r\n")) {
				break;
			}
			boolean isEnd = false;
			switch (str.charAt(str.length() - 1)) {
			case ',':
			case '.':
			case '!':
			case ':':
			case ';':
			case '?':
			case '\"':
			case '\'':
			case '\u2018':
			case '\u2019':
			case '\u201c':
			case '\u201d':
			case '(':
			case ')':

			case '[':
			case ']':

			case '{':
			case '}':

			case '<':
			case '>':
			case '\uff0c':
			case '\u3002':
			case '\uff01':
			case '\u3001':
			case '\uff1a':
			case '\uff1b':
			case '\uff08':
			case '\uff09':
			case '\u3010':
			case '\u3011':
			case '\uff5b':
			case '\uff5d':
			case '\u300a':
			case '\u300b':
			case '\uff1c':
			case '\uff1e':
			case '\uff0e':
			case '\u300e':
			case '\u300f':
				isEnd = true;
				break;
			case ' ':
				if (readStringBuffer.toString().length() >= 20) {
					isEnd = true;
				}
				break;
			default:
				break;
			}
			if (isEnd) {
				Log.d("tts", "*********************************\n"
						+ readStringBuffer.toString()
						+ "\n*********************************\n");
				break;
			}
		}
		return true;
	}

	public boolean getPageWords(StringBuffer readStringBuffer, int page) {
		PdfBook book = lockBook();
		if (book == null) {
			return false;
		}
		// Blank or missing page text returns false. Otherwise the trimmed text is appended without
		// clearing the buffer.
		String content = book.getPageContent(page);
		if (content == null || content.trim().length() == 0) {
			return false;
		}
		readStringBuffer.append(content.trim());
		return true;
	}

	/**
	 * Search
	 * */
	public int find(String pattern) {
		// Returns 1 when a hit is found and 0 otherwise, including for a blank pattern or no book.
		// The current page is searched first. A hit there sends MSG_SEARCHFOUND. Otherwise the
		// following pages are scanned with wrap-around, and a hit there is only stored in
		// mSearchPage without a message.
		int i = 0;

		PdfBook book = lockBook();
		if (book == null) {
			return i;
		}
		clearFindResults();
		if (pattern.trim().equals("")) {
			return i;
		}
		setSearchWord(pattern.trim());
		int currentPage = getCurrentPage();

		mSearchThrRunning = true;
		boolean isFound = search(currentPage, mSearchWord);
		if (isFound && mSearchPage < 0 && currentPage >= getCurrentPage()) {
			mSearchPage = currentPage;
		}

		if (mSearchPage < 0) {
			int page = getNextFoundPage(currentPage);

			if (page >= 0) {
				mSearchPage = page;
				i = 1;
			}

		} else {
			// notify find result
			mHandler.sendEmptyMessage(MessageUtil.MSG_SEARCHFOUND);
			i = 1;
		}

		return i;
	}

	private int getNextFoundPage(int currentPage) {
		int page = -1;
		int k;
		int startPage = currentPage + 1;
		int totolPage = getTotalPage();

		// Checks each page once in forward order, wrapping to page 0 and ending with the start
		// page. For example, start 8 of 10 checks 9, 0, 1 and so on up to 8. Returns -1 when
		// nothing matches, when stopSearch clears the flag, or when the book has no pages.
		for (int i = startPage; i < startPage + totolPage && mSearchThrRunning; ++i) {
			k = i % totolPage;
			if (search(k, mSearchWord)) {
				page = i % totolPage;
				break;
			}
		}

		return page;
	}

	private int getPreviousFoundPage(int currentPage) {
		int page = -1;
		int k;
		int startPage = currentPage - 1;
		int totolPage = getTotalPage();

		// Checks pages backward with wrap-around, ending at currentPage. For example, currentPage
		// 2 of 10 checks 1, 0, 9 and so on down to 2.
		for (int i = startPage + totolPage; i > startPage && mSearchThrRunning; --i) {

			k = i % totolPage;
			if (search(k, mSearchWord)) {
				page = i % totolPage;
				break;
			}
		}

		return page;
	}

	public boolean getSearchThrState() {
		return mSearchThrRunning;
	}

	public void stopSearch() {
		mSearchThrRunning = false;
	}

	/**
	 * A page counts as a hit when enterSearch returned a non-null list. Results are cached per
	 * page in mSearchResult, and a null result is cached too, so a miss is not searched again
	 * until clearFindResults.
	 */
	public boolean search(int searchPage, String pattern) {
		boolean z = false;

		if (mSearchWord != null) {
			List<Rect> list;

			if (mSearchResult != null && mSearchResult.containsKey(searchPage))
				list = mSearchResult.get(searchPage);
			else {
				list = lockBook().enterSearch(searchPage, mSearchWord);
				mSearchResult.put(searchPage, list);
			}
			if (list != null)
				z = true;
		}
		return z;
	}

	public void clearFindResults() {
		mSearchResult.clear();
		mSearchPage = -1;
		mSearchThrRunning = false;
	}

	public void clearAllPage() {
		PdfBook book = null;
		if (mBookReference != null)
			book = mBookReference.get();
		book.clearPage();
	}

	public synchronized void findPrevious() {
		// The runnable holds mSearchWord's monitor, which wait(100) needs. After storing the
		// result and posting MSG_SEARCHFOUND, it polls every 100 ms until the found page has a
		// valid render or the search is cancelled. The result is stored only if the search was not
		// cancelled.
		mSearchThrRunning = true;
		ZLDialogManager.Instance().wait(
				ReaderActivity.Instance
						.getString(R.string.dialog_waitMessage_searchingBook),
				new Runnable() {
					public void run() {
						synchronized (mSearchWord) {
							int page = getPreviousFoundPage(mSearchPage);

							if (mSearchThrRunning) {
								mSearchPage = page;
								mHandler.sendEmptyMessage(MessageUtil.MSG_SEARCHFOUND);
							}

							if (page >= 0) {
								while (mSearchThrRunning
										&& !isSearchPageDrawed()) {
									try {
										mSearchWord.wait(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}, dlgOnCancelListener);
	}

	public synchronized void findNext() {
		// Same as findPrevious but scanning forward. The render wait keys on mSearchPage.
		mSearchThrRunning = true;
		ZLDialogManager.Instance().wait(
				ReaderActivity.Instance
						.getString(R.string.dialog_waitMessage_searchingBook),
				new Runnable() {
					public void run() {
						synchronized (mSearchWord) {
							int page = getNextFoundPage(mSearchPage);
							if (mSearchThrRunning) {
								mSearchPage = page;
								mHandler.sendEmptyMessage(MessageUtil.MSG_SEARCHFOUND);
							}

							if (mSearchPage >= 0) {
								while (mSearchThrRunning
										&& !isSearchPageDrawed()) {
									try {
										mSearchWord.wait(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}, dlgOnCancelListener);
	}

	/**
	 * Cancelling the wait dialog clears mSearchThrRunning, which ends the page scans and the
	 * render polling loops.
	 */
	private DialogInterface.OnCancelListener dlgOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			stopSearch();
		}
	};

	private void setSearchWord(String pattern) {
		mSearchWord = pattern;
	}

	private void releaseBook() {
		PdfBook book = lockBook();
		if (book != null)
			book.releaseBook();
	}

	/**
	 * A page counts as drawn once its cached render is valid.
	 */
	private boolean isDrawed(int page) {
		boolean z = false;
		PdfBook book = lockBook();
		if (book != null) {
			PdfBook.PdfPage mPage = (PdfBook.PdfPage) book.getCachePage(page);
			if (mPage != null)
				z = mPage.isValid();
		}
		return z;
	}

	public boolean isSearchPageDrawed() {
		if (mSearchPage >= 0)
			return isDrawed(mSearchPage);
		return false;
	}

	/**
	 * When true, ttsPrepare reads the whole current page and ttsExit returns at once. When false,
	 * sentence-by-sentence reading with highlights is used.
	 */
	private boolean isPageToRead = true;

	private final Paint myLinePaint = new Paint();
	/**
	 * The live stroke in view coordinates, converted to a pen mark on release in pen mode.
	 */
	protected final Stylus mStylus = new Stylus();

	/**
	 * Screen rectangle of the page hit by the last pen-down. Pen-mode moves are passed through
	 * RectUtil.getPointInRect with it.
	 */
	Rect rcLayoutRect = new Rect(0, 0, 0, 0);
	/**
	 * Erase-mode sweep rectangle in view coordinates, grown on each move and reset after release.
	 */
	protected final Rect mFingerMove = new Rect(0, 0, 0, 0);
	/**
	 * Sentence-reading state: the page being read, the offset of the next sentence, that page's
	 * text length from enterSentenceMode, and whether the next call must move on a page.
	 */
	private int mSpeechPage = -1;
	private int mSpeechStart = -1;
	private int mSpeechEnd = -1;
	private int mSpeechMax = -1;
	private boolean mSpeechTurnPage = false;
	/**
	 * Layout-coordinate rectangles of the sentence being read, underlined by drawTTSMark.
	 */
	protected final List<Rect> mSpeechPosList = new LinkedList<Rect>();

	/**
	 * Index of the page hit by the last pen-down. New marks are added there, and erasing searches
	 * there.
	 */
	protected int nPageindex;
	/**
	 * Weak, so this view does not keep a released book alive. Every use checks for a cleared
	 * reference through get.
	 */
	protected WeakReference<PdfBook> mBookReference = null;

	/**
	 * Also used as the monitor in findNext and findPrevious.
	 */
	String mSearchWord = "";
	/**
	 * Page of the current search hit, or -1 when there is none.
	 */
	int mSearchPage = -1;
	/**
	 * Volatile so a cancel from the dialog's listener is seen by the search loops running
	 * elsewhere.
	 */
	volatile boolean mSearchThrRunning = false;
	/**
	 * Search hit rectangles by page index. A null value records a page searched with no hit.
	 */
	protected final HashMap<Integer, List<Rect>> mSearchResult = new HashMap<Integer, List<Rect>>();
}
