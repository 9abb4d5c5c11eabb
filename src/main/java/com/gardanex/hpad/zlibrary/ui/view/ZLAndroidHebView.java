/*
 * Shows a book of page images whose page rectangles live in document coordinates and reach the
 * screen through the book's Matrix; DToL and LToD convert between the two. onDraw asks the book
 * which pages fall in the view, draws the cached bitmaps, and puts pages with no bitmap into
 * mLoadPages. A background thread waits on that same list, renders one page at a time at its
 * on-screen size, and posts MSG_PAGELOADED, which processMessage turns into a repaint of that
 * page. Drags, flings, scaling and edge taps all change the book's matrix, and trim then limits
 * the zoom and keeps the book inside the view. Touches are also checked against HebParser hot
 * areas; the selected polygon is stored in shared fields that drawPage outlines, and clickArea
 * opens a page's epub content.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.gardanex.ErrorUtil;
import com.gardanex.MatrixUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.ToastFactory;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.FormatedBook;
import com.gardanex.hpad.ireader.bookmodel.HebBook;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.parser.heb.HebParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A view that reads the HebBook held by the app's book model and draws it page by page. It also
 * gets seek bar callbacks through the interface it implements.
 */
public class ZLAndroidHebView extends ZLAndroidFormatBookView implements
		SeekBar.OnSeekBarChangeListener {

	/**************************************************************/
	private final ArrayList<Point> mMouseMotionList = new ArrayList<Point>();
	/**************************************************************/


	private int currentHotAreaPage = -1;
	/**
	 * The selected hot area is made of currentHotAreaPage (-1 when none), this bounding rect, and
	 * the polygon below. Both the rect and the polygon are in document coordinates relative to the
	 * page's top-left corner, so drawing must add the page layout origin before mapping.
	 */
	private Rect currentHotAreaRect = null;
	/**
	 * The polygon's vertices in parser order; onDown appends the first vertex again so that a
	 * polyline through them closes.
	 */
	private ArrayList<Point> currentHotAreaBoundPoints = null;

	/**
	 * Every use calls get() and gives up quietly when the book has been collected or is not a
	 * HebBook. update() and the first visible onVisibilityChanged refill it.
	 */
	protected WeakReference<HebBook> mBookReference = null;
	/**
	 * Becomes 1 once the prompt toast has been shown, so each view instance shows it only once.
	 */
	private int mShowTips = 0;
	/**
	 * Kept so that deactivate can cancel a hot-area title toast that is still on screen.
	 */
	private Toast titleToast = null; // The tip to be shown when the area is
										// hit.
	private int myViewPageToScroll = 0;
	/**
	 * Divisor for the edge tap strips in getTouchRect: in landscape each strip is 1/12 of the
	 * width, in portrait 1/8.
	 */
	private int touchSize_land_heb = 12;
	private int touchSize_protrait_heb = 8;
	
	/**
	 * Read and cleared only in onSizeChanged, where it resets the scroll target to 0.
	 */
	private boolean myScreenIsTouched;

	/**************************************************************/
	public ZLAndroidHebView(Context context) {
		// Each constructor turns off the drawing cache after the superclass setup.
		super(context);
		setDrawingCacheEnabled(false);
	}

	/**************************************************************/
	public ZLAndroidHebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);
	}
	
	public ZLAndroidHebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(false);
	}

	/**
	 * Every call returns the same shared paint context.
	 */
	public ZLAndroidPaintContext getPaintContext() {
		return ZLAndroidPaintContext.Instance();
	}

	/**************************************************************/

	protected void init() {
		super.init();
		// Turns on the superclass's pinch-scale handling for this view.
		enableScaleGesture(true);
	}

	public void update() {
		// getBook gives null when the model holds no HebBook; every later use checks for that.
		mBookReference = this.getBook();
	}

	/**************************************************************/
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A size change that follows a touch clears the flag and resets the stored scroll target.
		if (myScreenIsTouched) {
			myScreenIsTouched = false;
			setPageToScroll(0);
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Picks up the book the first time the view becomes visible without one; a reference that
		// is already set is kept.
		if (mBookReference == null && visibility == VISIBLE) {
			mBookReference = this.getBook();
		}
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The client rect, in view coordinates, decides which pages are visible; the clip bounds
		// limit drawing to the invalidated region, such as one page after MSG_PAGELOADED.
		Rect rcClientRect = new Rect(0, 0, this.getWidth(), this.getHeight());
		Rect rcClip = canvas.getClipBounds();

		HebBook hebBook = null;
		if (mBookReference != null) {
			hebBook = mBookReference.get();
		}

		// The visible list is emptied on every frame, so hit tests, taps and the loader see no
		// pages left over when the book is gone or the view is tiny.
		synchronized (mLoadPages) {
			mVisiblePages.clear();
		}
		// Views of 10 pixels or less on either side draw no pages.
		if (rcClientRect.width() > 10 && rcClientRect.height() > 10
				&& hebBook != null) {
			try {
				synchronized (mLoadPages) {
					mVisiblePages.clear();
					// The book fills mVisiblePages with the indices of pages whose layout meets
					// the client rect.
					hebBook.intersetLayoutPages(rcClientRect, mVisiblePages);
				}

				if (mVisiblePages.size() > 0) {
					// Keep only the pending pages that are still visible.
					// Only pages that are both pending and still visible stay queued. The loader
					// thread reads this same list under this lock.
					synchronized (mLoadPages) {
						// Example: pending [3, 4, 9] and visible [4, 5] leave [4] queued; page 5
						// is added by the draw loop below if it has no bitmap.
						List<Integer> listPages = new ArrayList<Integer>(
								mLoadPages);
						mLoadPages.clear();

						for (Iterator<Integer> itTravelIterator = mVisiblePages
								.iterator(); itTravelIterator.hasNext();) {
							Integer visiblePage = itTravelIterator
									.next();
							if (listPages.contains(visiblePage)) {
								mLoadPages.add(visiblePage);
							}
						}
					}
					// The prompt is a long, centered toast and appears only after at least one
					// page is visible.
					if (mShowTips == 0) {
						String promoteTips = new String(
								"------请长按以读取文件内容------");
						Toast toast = Toast.makeText(getContext(),
								promoteTips, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						// The cast assumes the toast's default view is a LinearLayout. A text
						// toast has no view from targetSdkVersion 30 on; it then shows without it.
						LinearLayout toastView = (LinearLayout) toast.getView();
						// An ImageView with no image is put at the front of the toast's layout.
						ImageView iv = new ImageView(getContext());
						if (toastView != null)
							toastView.addView(iv, 0);
						toast.show();
						mShowTips = 1;
					}

					for (Iterator<Integer> itTravelIterator = mVisiblePages
							.iterator(); itTravelIterator.hasNext();) {
						Integer visiblePage = itTravelIterator
								.next();
						// Layout rects are in document coordinates and are mapped to view
						// coordinates before the clip test.
						Rect rcLayoutRect = new Rect(
								hebBook.getPageLayout(visiblePage.intValue()));
						DToL(rcLayoutRect);

						if (Rect.intersects(rcLayoutRect, rcClip)) {
							// drawPage returns false only when it drew the loading placeholder, so
							// only those pages are queued for loading, and none while updates are
							// locked.
							boolean isDraw = drawPage(canvas, visiblePage);
							if (!isDraw && !isUpdateLocked()) {
								synchronized (mLoadPages) {
									mLoadPages.add(visiblePage);
								}
							}
						}
					}
				}
			} catch (OutOfMemoryError exce) {
				// Out-of-memory and other failures are only logged; the frame keeps what was drawn
				// before the failure.
				Trace.DBGMSG(1, "OutOfMemoryError");
			} catch (Exception exce) {
				Trace.DBGMSG(1, "Error");
			}
		}

		// draw guid bitmap
		if (ReaderConstants.isFirstOpenApp.getValue()) {
			// The guide bitmap is drawn last, over the pages, while the first-open setting is
			// true.
			drawGuidBitmap(canvas);
		}

		// Wakes the loader thread blocked in mLoadPages.wait() so that it sees the pages just
		// queued.
		if (!isUpdateLocked()) {
			synchronized (mLoadPages) {
				mLoadPages.notifyAll();
			}
		}
	}

	/**
	 * Draws the part of one page that lies inside the canvas clip. It returns true when a bitmap
	 * was drawn or the page is outside the clip, and false when a placeholder was drawn or there
	 * is no book.
	 */
	protected boolean drawPage(Canvas canvas, int nPage) {
		boolean isSuccess = false;

		HebBook hebBook = null;
		Rect rcClip = canvas.getClipBounds();
		if (mBookReference != null) {
			hebBook = mBookReference.get();
		}

		if (hebBook != null) {
			boolean isPageContentDrawed = false;
			// rcLayoutRectD is the page in document coordinates and rcLayoutRectL the same page on
			// screen.
			Rect rcLayoutRectD = new Rect(hebBook.getPageLayout(nPage));
			Rect rcLayoutRectL = new Rect(rcLayoutRectD);
			DToL(rcLayoutRectL);

			// The visible piece is found on screen and then mapped back to document coordinates,
			// so the matching part of the bitmap can be chosen.
			Rect rcIntersectL = new Rect(rcClip);
			if (rcIntersectL.intersect(rcLayoutRectL)) {
				Rect rcIntersectD = new Rect(rcIntersectL);
				LToD(rcIntersectD);

				HebBook.HebPage page = (HebBook.HebPage) hebBook
						.getCachePage(nPage);
				if (page != null) {
					Bitmap pageBitmap = page.getBitmap();
					if (pageBitmap != null) {
						Rect rcBmp = new Rect(0, 0, pageBitmap.getWidth(),
								pageBitmap.getHeight());
						// A fully visible page uses the whole bitmap; otherwise the source rect is
						// scaled by bitmap size over layout size, and the .5 rounds to the nearest
						// pixel. Example: bitmap width 800, layout left 100 and width 400, visible
						// part from 200 to 500 gives 200.5 → 200 for left and 800.5 → 800 for
						// right.
						if (!rcIntersectL.contains(rcLayoutRectL)) {
							rcBmp.left = (int) (.5 + pageBitmap.getWidth()
									* 1.0f
									* (rcIntersectD.left - rcLayoutRectD.left)
									/ (float) rcLayoutRectD.width());
							rcBmp.right = (int) (.5 + pageBitmap.getWidth()
									* 1.0f
									* (rcIntersectD.right - rcLayoutRectD.left)
									/ (float) rcLayoutRectD.width());
							rcBmp.top = (int) (.5 + pageBitmap.getHeight()
									* 1.0f
									* (rcIntersectD.top - rcLayoutRectD.top)
									/ (float) rcLayoutRectD.height());
							rcBmp.bottom = (int) (.5 + pageBitmap.getHeight()
									* 1.0f
									* (rcIntersectD.bottom - rcLayoutRectD.top)
									/ (float) rcLayoutRectD.height());
						}
						// The destination is filled with mShaderPaint first, then the bitmap piece
						// is stretched into the same screen rect.
						canvas.drawRect(rcIntersectL, mShaderPaint);
						canvas.drawBitmap(pageBitmap, rcBmp, rcIntersectL, mImagePaint);
						isSuccess = true;

						// Draw current area rect.
						drawCurrentAreaRect(canvas, nPage, hebBook);
						isPageContentDrawed = true;
					}
				}

				// A page with no cached entry or no bitmap gets the loading placeholder and leaves
				// isSuccess false. A page outside the clip counts as a success, so it is never
				// queued.
				if (!isPageContentDrawed) {
					drawLoadingPage(canvas, nPage, rcLayoutRectL);
				}
			} else {
				// page is not in canvas.
				isSuccess = true;
			}
		}

		return isSuccess;
	}

	// Draw current area.
	protected void drawCurrentArea(Canvas canvas, int nPage, FormatedBook book) {
		// Draws the selected polygon as connected red line segments. Each vertex is copied,
		// shifted by the page origin and mapped to screen, so the stored page-relative points stay
		// unchanged.
		if (currentHotAreaBoundPoints != null
				&& !currentHotAreaBoundPoints.isEmpty()
				&& currentHotAreaPage == nPage) {
			Paint mPaint = new Paint();
			mPaint.setColor(0xFFFF0000);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(6);

			Point start = null, tmPoint;
			Iterator<Point> itTravel = currentHotAreaBoundPoints.iterator();
			Rect rcLayoutRectD = new Rect(book.getPageLayout(nPage));
			while (itTravel.hasNext()) {
				tmPoint = new Point(itTravel.next());
				tmPoint.offset(rcLayoutRectD.left, rcLayoutRectD.top);
				DToL(tmPoint);
				if (start == null) {
					start = tmPoint;
				} else {
					canvas.drawLine(start.x, start.y, tmPoint.x, tmPoint.y,
							mPaint);
					start = tmPoint;
				}
			}
		}
	}

	// Draw current area rect.
	protected void drawCurrentAreaRect(Canvas canvas, int nPage,
			FormatedBook book) {
		// Draws the selected hot area's bounding rect as a red rounded rectangle with a 6-pixel
		// stroke and a 12-pixel corner radius, but only on the page that owns the selection.
		if (currentHotAreaRect != null && currentHotAreaPage == nPage) {
			Paint mPaint = new Paint();
			mPaint.setColor(0xFFFF0000);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(6);
			Rect rcLayoutRectD = new Rect(book.getPageLayout(nPage));
			// 1. Create new rect with currentHotAreaRect and offset to the
			// correct
			// position of document.
			// 2. Map to logical axis.
			Rect currentHotArea = new Rect(currentHotAreaRect);
			currentHotArea.offset(rcLayoutRectD.left, rcLayoutRectD.top);
			DToL(currentHotArea);
			RectF currentHotAreaF = new RectF(currentHotArea);
			canvas.drawRoundRect(currentHotAreaF, 12.0f, 12.0f, mPaint);
		}
	}

	/**
	 * Builds the page loader thread if there is none, then starts it. The thread and onDraw share
	 * mLoadPages and mVisiblePages, and all access to the queue is guarded by mLoadPages.
	 */
	protected boolean createPaintPrepareThread() {
		if (mPaintPrepareThread == null) {
			mPaintRunning = true;

			mPaintPrepareThread = new Thread() {
				// Runs while mPaintRunning is true. An interrupt during the wait ends the thread
				// by returning.
				public void run() {
					while (mPaintRunning) {
						int nPage = -1;
						HebBook book = null;

						synchronized (mLoadPages) {
							// The loop guards against wake-ups that find the queue empty; onDraw's
							// notifyAll and new entries both come from the UI thread.
							while (mLoadPages.isEmpty()) {
								try {
									mLoadPages.wait();
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
							}
						}

						// The book is read outside the lock, so a book collected between frames
						// just skips this pass.
						if (mBookReference != null) {
							book = mBookReference.get();
						}

						if (book != null) {
							boolean isPreLoadingPage = false;

							// The first queued page that is not visible is preloaded; otherwise
							// the first visible page without a cache entry is chosen. Example:
							// queue [7, 8], visible [8] picks 7 as a preload.
							synchronized (mLoadPages) {
								for (Iterator<Integer> itTravelIterator = mLoadPages
										.iterator(); itTravelIterator.hasNext();) {
									int idPage = itTravelIterator.next();
									if (!mVisiblePages.contains(idPage)) {
										isPreLoadingPage = true;
										nPage = idPage;
										break;
									} else if (!book.isCached(idPage))// 判断缓冲
																		// ，如果没有就缓冲
									{
										nPage = idPage;
										break;
									}
								}
							}

							// When every queued page is visible and already cached, nothing is
							// chosen and the loop goes round again without removing anything.
							if (nPage == -1 && !isPreLoadingPage) {
								continue;
							}

							// The page is rendered at its current on-screen size, so the bitmap
							// resolution follows the zoom level at the time of loading.
							Rect rect = book.getPageLayout(nPage);

							if (rect != null) {
								Rect rcPageRect = new Rect(rect);
								DToL(rcPageRect);

								book.cachePage(nPage, rcPageRect.width(),
										rcPageRect.height(), false);
							}
							synchronized (mLoadPages) {
								// Boxing to Integer makes this remove(Object), which removes the
								// page number rather than the entry at that index.
								mLoadPages.remove(new Integer(nPage));
							}
							// Only visible pages post MSG_PAGELOADED for a repaint; preloaded
							// pages are just cached.
							if (!isPreLoadingPage) {
								Message msgMessage = new Message();
								msgMessage.what = MessageUtil.MSG_PAGELOADED;
								msgMessage.arg1 = nPage;
								mHandler.sendMessage(msgMessage);
							}
						}
					}
				}
			};
		}
		mPaintPrepareThread.start();

		return true;
	}

	/**
	 * Stores the scroll target; nothing in this class reads it back.
	 */
	private void setPageToScroll(int viewPage) {
		if (myViewPageToScroll != viewPage) {
			myViewPageToScroll = viewPage;
		}
	}

	/**
	 * The page and shift arguments are not used; it only schedules a redraw.
	 */
	void scrollToPage(int viewPage, int shift) {
		postInvalidate();
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Volume, back, enter and d-pad center return false so that other handlers get them; every
	 * other key is reported as handled, with no action.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isUseKey = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			isUseKey = false;
			break;
		default:
			break;
		}

		return isUseKey;
	}
	
	/**
	 * Moves the page's on-screen center to the view center and then lets trim clamp. Example: view
	 * center (540, 960) and mapped page center (1500, 960) give a translation of (-960, 0).
	 */
	public void gotoPage(int nPage) {
		HebBook hebBook = null;
		if (mBookReference != null) {
			hebBook = mBookReference.get();
		}

		// An index out of range or a missing book leaves the matrix unchanged, yet the seek bar
		// refresh below still runs.
		if (hebBook != null && nPage >= 0 && nPage < hebBook.getPageCount()) {
			Matrix matrix = hebBook.getMatrix();
			Rect rcClientRect = new Rect(0, 0, getWidth(), getHeight());
			Rect rcPageD = new Rect(hebBook.getPageLayout(nPage));
			Rect rcPageL = new Rect(rcPageD);
			MatrixUtil.map(matrix, rcPageL);
			matrix.postTranslate(rcClientRect.centerX() - rcPageL.centerX(),
					rcClientRect.centerY() - rcPageL.centerY());
			trim(matrix);
			invalidate();
		}

		if (isSeekbarVisible()) {
			mHandler.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);
		}
	}

	/**
	 * Applies the last drag step, then checks whether the gesture was a tap on a hot area, and
	 * finally checks the tap zones.
	 */
	protected int onStylusRelease(int x, int y) {
		boolean isDealed = false;
		Point point = new Point(x, y);
		mMouseMotionList.add(new Point(point));
		HebBook book = null;

		if (mBookReference != null) {
			book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				m.postTranslate((x - mPenMovePoint.x), (y - mPenMovePoint.y));
				trim(m);
				postInvalidate();
			}
		}
		// After release, judge whether to create a HotArea.
		if (!isDealed && book != null && IsClick()) {
			isDealed = clickArea(point.x, point.y);
		}

		// judge whether the click is in the left or right area.
		if (!isDealed && Math.abs(mPenDownPoint.x - x) < getWidth() / 10
				&& Math.abs(mPenDownPoint.y - y) < getHeight() / 10) {
			// A tap within a tenth of the view size of the press point picks a zone. Past the
			// first third on both axes, the right or bottom third means next and the middle means
			// nothing; the left or top third means previous. Example: in 900x1500, (700, 600) is
			// next, (450, 700) does nothing, and (100, 1400) is previous.
			if (x > getWidth() / 3 && y > getHeight() / 3) {
				if (x >= getWidth() * 2 / 3 || y >= getHeight() * 2 / 3) {
					// page next
					doPageNext(true);
				}
			} else {
				doPageNext(false);
			}
		}

		mPenMovePoint.x = x;
		mPenMovePoint.y = y;
		return 0;
	}

	/**
	 * Starts a new gesture: the press point, the drag anchor and the motion record all reset to
	 * this point.
	 */
	protected int onStylusPress(int x, int y) {
		mPenDownPoint.x = x;
		mPenDownPoint.y = y;
		mPenMovePoint.x = x;
		mPenMovePoint.y = y;
		mMouseMotionList.clear();
		mMouseMotionList.add(new Point(x, y));
		return 0;
	}

	protected int onStylusMovePressed(int x, int y) {
		// Each move translates the matrix by the change since the previous point, so the content
		// follows the finger.
		mMouseMotionList.add(new Point(x, y));
		if (mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				m.postTranslate((x - mPenMovePoint.x), (y - mPenMovePoint.y));
				trim(m);
				postInvalidate();
			}
		}
		mPenMovePoint.x = x;
		mPenMovePoint.y = y;

		return 0;

	}

	/**
	 * Scales around the given screen point; trim may then replace the scale when it goes past the
	 * zoom limits.
	 */
	public void Scale(Point center, float zoom) {
		if (mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				m.postScale(zoom, zoom, center.x, center.y);
				trim(m);

				postInvalidate();
			}
		}
		postInvalidate();
	}

	/**
	 * Scales around the center of the view.
	 */
	public void Scale(float zoom) {
		int width = (int) this.getWidth();
		int height = (int) this.getHeight();
		Point tempPoint = new Point(width / 2, height / 2);
		Scale(tempPoint, zoom);
	}

	// Match window when a new document is opened.
	public void Control() {
		// Fits the middle visible page, at index (size - 1) / 2 (1 for both 3 and 4 pages), to the
		// view. After ScaleTo the page is mapped again, because its center changed, and then it is
		// moved to the view center.
		Rect rcClientRect = new Rect(0, 0, getWidth(), getHeight());

		if (mBookReference != null) {
			HebBook hebBook = (HebBook) mBookReference.get();
			if (hebBook != null && mVisiblePages != null
					&& mVisiblePages.size() > 0) {
				int index = (mVisiblePages.size() - 1) / 2;
				if (index < mVisiblePages.size()) {
					int nID = mVisiblePages.get(index).intValue();
					Matrix m = hebBook.getMatrix();
					Rect rcLayoutRect = new Rect(hebBook.getPageLayout(nID));
					MatrixUtil.map(m, rcLayoutRect);
					MatrixUtil.ScaleTo(m, rcLayoutRect, rcClientRect);

					Rect rcTmp = new Rect(hebBook.getPageLayout(nID));
					MatrixUtil.map(m, rcTmp);
					MatrixUtil.TranslateTo(m,
							new Point(rcTmp.centerX(), rcTmp.centerY()),
							new Point(rcClientRect.centerX(), rcClientRect
									.centerY()));

					trim(m);
				}
				postInvalidate();
			}
		}
	}

	/**
	 * Called for MSG_SIZECHANGE; it always returns true.
	 */
	protected boolean alignCenter() {
		Control();
		return true;
	}

	/**
	 * Clamps the matrix in place. The book's extent is the union of the first and last page
	 * layouts. Zoom is limited first, then each axis is centered or pulled to an edge. The 2-pixel
	 * tolerance stops rounding from causing endless small corrections; the method always returns
	 * true.
	 */
	protected boolean trim(Matrix m) {

		RectF rcClientRect = new RectF(0f, 0f, getWidth(), getHeight());

		if (mBookReference != null) {
			HebBook hebBook = (HebBook) mBookReference.get();
			if (hebBook != null && hebBook.getPageCount() > 0) {
				RectF rcFirstPageBookD = new RectF(hebBook.getPageLayout(0));

				RectF rcLastPageBookD = new RectF(hebBook.getPageLayout(hebBook
						.getPageCount() - 1));

				RectF rcBookD = new RectF(rcFirstPageBookD);
				rcBookD.union(rcLastPageBookD);

				RectF rcBookL = new RectF(rcBookD);
				MatrixUtil.map(m, rcBookL);

				RectF rcFirstBookD = new RectF(rcFirstPageBookD);
				RectF rcFirstBookL = new RectF(rcFirstBookD);
				MatrixUtil.map(m, rcFirstBookL);

				// Limit the zoom to twice the larger screen dimension.
				int maxSize;
				// maxSize is the larger display dimension; the first page may grow to about twice
				// that. Example: 1080x1920 allows up to 3840 pixels.
				int height = ReaderActivity.Instance.getDisplayMetrics().heightPixels;
				int width = ReaderActivity.Instance.getDisplayMetrics().widthPixels;
				if (width >= height) {
					maxSize = width;
				} else {
					maxSize = height;
				}

				// When too large, the scale is rebuilt from scratch. The document point at the
				// view center is found through unMap with the old matrix and brought back to the
				// center, so the zoom stays anchored. Example: maxSize 1920 (height) and a page
				// height of 1000 give a scale of 3.84.
				if ((rcFirstBookL.width() - 2 * maxSize) >= 2.0f
						|| rcFirstBookL.height() - 2 * maxSize >= 2.0f) {
					// scale the bookD.
					RectF rcBookD2 = new RectF(rcClientRect);
					MatrixUtil.unMap(m, rcBookD2);

					float scale = 0.0f;
					if(maxSize == width)
					{
						scale = (2.0f * maxSize) / (rcFirstPageBookD.width());
					}
					else
					{
						scale = (2.0f * maxSize) / (rcFirstPageBookD.height());
					}
					m.setScale(scale, scale, 0.0f, 0.0f);
					MatrixUtil.map(m, rcBookD2);
					m.postTranslate(
							-(rcBookD2.centerX() - rcClientRect.width() / 2.0f),
							-(rcBookD2.centerY() - rcClientRect.height() / 2.0f));

					// recompute the mapped rects
					rcFirstBookL.set(rcFirstPageBookD);
					MatrixUtil.map(m, rcFirstBookL);
					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				}

				// When the first page fits with room to spare on both axes, it is scaled up to
				// fit. Example: view 1080x1920 and page 800x1000 give min(1.35, 1.92) = 1.35, with
				// the center kept as above.
				if ((rcClientRect.width() - rcFirstBookL.width()) >= 2.0f
						&& (rcClientRect.height() - rcFirstBookL.height()) >= 2.0f) {
					// scale the bookD.
					float minRate = Math.min(rcClientRect.width()
							/ rcFirstPageBookD.width(), rcClientRect.height()
							/ rcFirstPageBookD.height());
					RectF rcBookD2 = new RectF(rcClientRect);
					MatrixUtil.unMap(m, rcBookD2);

					m.setScale(minRate, minRate, rcBookD.centerX(),
							rcBookD.centerY());
					MatrixUtil.map(m, rcBookD2);
					m.postTranslate(
							-(rcBookD2.centerX() - rcClientRect.width() / 2.0f),
							-(rcBookD2.centerY() - rcClientRect.height() / 2.0f));

					// recompute the mapped rects
					rcFirstBookL.set(rcFirstPageBookD);
					MatrixUtil.map(m, rcFirstBookL);
					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				}

				// center or clamp the book inside the client area.
				if ((rcClientRect.width() - rcBookL.width()) >= 2.0f) {
					// A book narrower than the view is centered; otherwise a gap on the right or
					// left is closed. Example: view width 1080 and book from -300 to 900 move
					// right by 180, ending at -120 to 1080.
					m.postTranslate(rcClientRect.centerX() - rcBookL.centerX(),
							0.0f);

					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				} else if (rcClientRect.right - rcBookL.right >= 2.0f) {
					m.postTranslate(rcClientRect.right - rcBookL.right, 0.0f);

					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				} else if (rcBookL.left - rcClientRect.left >= 2.0f) {
					m.postTranslate(rcClientRect.left - rcBookL.left, 0.0f);

					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				}

				// The vertical axis follows the same rule: center when shorter than the view,
				// otherwise close a gap at the bottom or top.
				if ((rcClientRect.height() - rcBookL.height()) >= 2.0f) {
					m.postTranslate(0.0f,
							rcClientRect.centerY() - rcBookL.centerY());

					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				} else if (rcClientRect.bottom - rcBookL.bottom >= 2.0f) {
					m.postTranslate(0.0f, rcClientRect.bottom - rcBookL.bottom);
					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				} else if (rcBookL.top - rcClientRect.top >= 2.0f) {
					m.postTranslate(0.0f, rcClientRect.top - rcBookL.top);
					rcBookL.set(rcBookD);
					MatrixUtil.map(m, rcBookL);
				}
			}
		}
		return true;
	}

	/**
	 * Moves the visible page at the given index to the view center without calling trim. Example:
	 * width 1080 and page on screen from 600 to 1000 give dx = 540 - 800 = -260.
	 */
	public void doTranslate(int index) {
		if (mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null && mVisiblePages != null
					&& mVisiblePages.size() > 0
					&& index < mVisiblePages.size()) {
				Rect rcLayoutRect = new Rect(book.getPageLayout(mVisiblePages
						.get(index)));
				DToL(rcLayoutRect);

				int imageWidth = rcLayoutRect.right - rcLayoutRect.left;
				int imageHeight = rcLayoutRect.bottom - rcLayoutRect.top;

				Matrix m = book.getMatrix();
				int dx = this.getWidth() / 2 - (imageWidth / 2 + rcLayoutRect.left);
				int dy = this.getHeight() / 2 - (imageHeight / 2 + rcLayoutRect.top);

				m.postTranslate(dx, dy);

				postInvalidate();
			}
		}
		postInvalidate();
	}

	protected void doPageNext(boolean isNext) {

	}

	/**
	 * Counts as a click when the motion points' bounding box is no larger than min(width/10, 50)
	 * by min(height/10, 50). Example: a 1080-wide view allows at most 50 pixels of spread. An
	 * empty record is not a click.
	 */
	protected boolean IsClick() {
		boolean isclick = false;
		if (mMouseMotionList.size() == 0) {
			return isclick;
		}
		Rect boundRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
				Integer.MIN_VALUE, Integer.MIN_VALUE);
		Iterator<Point> it = mMouseMotionList.iterator();
		while (it.hasNext()) {
			Point ptPoint = (Point) it.next();
			boundRect.left = Math.min(boundRect.left, ptPoint.x);
			boundRect.top = Math.min(boundRect.top, ptPoint.y);
			boundRect.right = Math.max(boundRect.right, ptPoint.x);
			boundRect.bottom = Math.max(boundRect.bottom, ptPoint.y);

		}
		if ((Math.abs(boundRect.width()) <= Math.min(getWidth() / 10, 50) && Math
				.abs(boundRect.height()) <= Math.min(getHeight() / 10, 50))) {
			isclick = true;
		}

		return isclick;
	}

	// Map the point from logical axis to document axis.
	protected boolean LToD(Point point) {
		// Each of the four mapping helpers changes its argument only when a book is present, and
		// returns false when the argument is null or there is no book.
		boolean isSuccess = false;
		if (point != null && mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.unMap(m, point);
			}
		}
		return isSuccess;
	}

	// Map the rect from logical axis to document axis.
	protected boolean LToD(Rect rect) {
		boolean isSuccess = false;
		if (rect != null && mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.unMap(m, rect);
			}
		}
		return isSuccess;
	}

	// Map the point from document axis to logical axis.
	protected boolean DToL(Point point) {
		boolean isSuccess = false;
		if (point != null && mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.map(m, point);
			}
		}
		return isSuccess;
	}

	// Map the rect from document axis to logical axis.
	protected boolean DToL(Rect rect) {
		boolean isSuccess = false;
		if (rect != null && mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				Matrix m = book.getMatrix();
				isSuccess = MatrixUtil.map(m, rect);
			}
		}
		return isSuccess;
	}

	// Hit_Test with the logical axis point.
	protected int hitTest(Point point) {
		// Returns the visible page whose document layout contains the point, or -1. When layouts
		// overlap, the last match in the list wins.
		int nPage = -1;
		if (mBookReference != null) {
			HebBook imgBook = (HebBook) mBookReference.get();
			if (imgBook != null && mVisiblePages != null
					&& mVisiblePages.size() > 0) {
				for (Iterator<Integer> itTravel = mVisiblePages.iterator(); itTravel
						.hasNext();) {
					Integer idInteger = itTravel.next();
					Rect rcPageLayoutRect = imgBook.getPageLayout(idInteger);
					if (rcPageLayoutRect != null) {
						Point tmpPoint = new Point(point);
						LToD(tmpPoint);

						if (rcPageLayoutRect.contains(tmpPoint.x, tmpPoint.y)) {
							nPage = idInteger.intValue();
						}

					}
				}
				return nPage;
			}
		}
		return nPage;
	}

	// Deal with the HotArea here.
	protected boolean OnClickHotArea(HebBook.HebPage.HotArea area) {
		// Opens the area's linked sub-epub; the result is false even after switching.
		boolean isSuccess = false;
		if (area != null) {
			ReaderActivity.Instance.switchToHebSubEpub(area.mLink,
					area.mLinkContentIndex);
		}
		return isSuccess;
	}

	/**
	 * Switches the reader to the given epub content; like OnClickHotArea it returns false.
	 */
	protected boolean gotoContent(String id, int nContentIndex) {
		boolean isSuccess = false;
		ReaderActivity.Instance.switchToHebSubEpub(id, nContentIndex);
		return isSuccess;
	}

	/**
	 * Returns null when the model has been collected or its formatted book is not a HebBook. The
	 * weak reference wraps the book without holding it alive.
	 */
	protected WeakReference<HebBook> getBook() {
		WeakReference<HebBook> bookReference = null;

		WeakReference<BookModel> bookModelReference = getAppBookModel();
		BookModel bookModel = bookModelReference.get();
		if (bookModel != null) {
			FormatedBook formatBook = (FormatedBook) bookModel.getFormatedBook().get();
			if (formatBook != null && formatBook instanceof HebBook) {
				bookReference = new WeakReference<HebBook>((HebBook) formatBook);
			}
		}

		return bookReference;
	}

	/**
	 * MSG_PAGELOADED repaints the loaded page's screen rect. If the page is no longer visible, a
	 * 1x1 invalidate still runs onDraw, which works out the visible pages again.
	 */
	protected void processMessage(Message msg) {
		switch (msg.what) {

		case MessageUtil.MSG_PAGELOADED: {
			int nPageId = msg.arg1;

			try {
				Trace.DBGMSG(1, "processMessage %d\n", nPageId);
				if (!invalidatePage(nPageId)) {
					postInvalidate(0, 0, 1, 1);
				}
			} catch (Exception e) {
				Trace.DBGMSG(4, "Error: processMessage %s\n",
						e.toString());
			}
			break;
		}

		case MessageUtil.MSG_SIZECHANGE:
			alignCenter();
			break;
		default:
			super.processMessage(msg);
			break;

		}
	}

	/**
	 * True when the page is in the visible list, even if the book is gone and nothing was
	 * invalidated.
	 */
	protected boolean invalidatePage(int nPage) {
		boolean isSuccess = false;
		if (mVisiblePages.contains(nPage)) {
			HebBook hebBook = null;
			if (mBookReference != null) {
				hebBook = mBookReference.get();
			}
			if (hebBook != null) {
				Rect rcLayoutRect = new Rect(hebBook.getPageLayout(nPage));
				DToL(rcLayoutRect);
				postInvalidate(rcLayoutRect.left, rcLayoutRect.top,
						rcLayoutRect.right, rcLayoutRect.bottom);
			}
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Turns a fling into a page move, but only when stopping the fling runnable returns false.
	 * With one page visible it moves by the distance between neighboring page left edges; with
	 * several it centers a page that is cut off at the edge.
	 */
	protected void onFlyingTurnDownPage(boolean beLeft, MotionEvent e) {
		super.onSingleTapUp(e);
		if (!mFlingRunnable.stop(false)) {
			if (mBookReference == null) {
				return;
			}

			HebBook hebbook = mBookReference.get();
			if (hebbook != null) {
				if (mVisiblePages != null
						&& mVisiblePages.size() > 0) {
					// Example for one page: current left 100 and previous left -700 start a move
					// of +800, which brings the previous page to where the current one was.
					if (beLeft) // left
					{
						if (hebbook.getPageCount() > 0)
						{
							if (mVisiblePages.size() == 1)
							// only view one page.get the previous
							// one .
							{
								if (mVisiblePages.get(0)
										.intValue() > 0) {
									Rect currentRect = new Rect(
											hebbook.getPageLayout(mVisiblePages.get(0).intValue()));
									Rect previousRect = new Rect(
											hebbook.getPageLayout(mVisiblePages.get(0).intValue() - 1));
									DToL(currentRect);
									DToL(previousRect);
									mFlingRunnable
											.startUsingDistance(
													currentRect.left - previousRect.left,0);
								}
							} else {
								// With several pages visible, a first page that starts left of the
								// view is moved so its center reaches the view center.
								Rect leftRect = new Rect(
										hebbook.getPageLayout(this.mVisiblePages
												.get(0).intValue()));
								DToL(leftRect);
								if (leftRect.left < 0)
									mFlingRunnable.startUsingDistance(
											getWidth() / 2 - leftRect.centerX(),0);
							}
						}
					} else { // right
						if (hebbook.getPageCount() > 0)
						{
							if (mVisiblePages.size() == 1)
							// only view one page.get the next one.
							{
								if (mVisiblePages.get(0).intValue() < hebbook.getPageCount() - 1) {
									Rect currentRect = new Rect(hebbook.getPageLayout(mVisiblePages.get(0).intValue()));
									Rect nextRect = new Rect(
											hebbook.getPageLayout(mVisiblePages .get(0).intValue() + 1));
									DToL(currentRect);
									DToL(nextRect);
									mFlingRunnable
											.startUsingDistance(
													-(nextRect.left - currentRect.left), 0);
								}
							} else {
								// The last visible page is moved to the center only when it
								// straddles the right edge of the view.
								Rect rightRect = new Rect(
										hebbook.getPageLayout(this.mVisiblePages
												.get(this.mVisiblePages.size() - 1)
												.intValue()));
								DToL(rightRect);
								if (rightRect.left < this.getWidth() && rightRect.right > this.getWidth()) {
									mFlingRunnable
											.startUsingDistance(
													-(rightRect.centerX() - this.getWidth() / 2), 0);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up the hot area under the press. On success it stores the polygon and bounds for
	 * drawing and shows the area title; on any parser error it clears the selection. It always
	 * returns true so that the gesture detector keeps following the touch.
	 */
	public boolean onDown(MotionEvent e) {
		Trace.DBGMSG(1, "Gesture:onDown");
		// When click in the screen, should judge whether the
		// click is in the HotArea.
		int x = (int) e.getX();
		int y = (int) e.getY();

		if (mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				int nID = hitTest(new Point(x, y));
				if (nID != -1) {
					Rect rcLayout = book.getPageLayout(nID);
					HebBook.HebPage page = (HebBook.HebPage) book
							.getCachePage(nID);
					if (page != null) {
						Point dPoint = new Point(x, y);
						LToD(dPoint);

						// The parser expects coordinates relative to the page's own top-left
						// corner in document space.
						dPoint.x -= rcLayout.left;
						dPoint.y -= rcLayout.top;

						// The parser fills these fixed buffers: item numbers, a title padded to
						// 256 chars, and a point list. The point list starts with a count followed
						// by x,y pairs.
						int[] itemnum1 = new int[80];
						char[] charTips1 = new char[256];
						int[] pointArray = new int[80];

						int res = HebParser.GetAreaDataInfoByCoordinate(
								nID, dPoint.x, dPoint.y,
								charTips1, itemnum1, pointArray);

						// 2: the point buffer is too small, retry with the
						// reported size.
						if (res == 2
								&& pointArray != null) {
							// The retry buffer holds the count plus two ints per point. Example:
							// 50 points need 101 ints.
							int nRealPtNum = pointArray[0];
							if (nRealPtNum != 0) {
								pointArray = null;
								pointArray = new int[2 * nRealPtNum + 1];

								res = HebParser.GetAreaDataInfoByCoordinate(
										nID, dPoint.x,
										dPoint.y, charTips1, itemnum1,
										pointArray);
							}

						}
						// The count is checked against the buffer length before the pairs are
						// read. Example: count 3 needs 7 ints and yields points (1,2), (3,4),
						// (5,6).
						if (res == 0
								&& pointArray[0] > 0
								&& (pointArray[0] * 2 + 1) <= (pointArray.length)) {
							// Save the point coordinates of the
							// hot area.
							currentHotAreaBoundPoints = new ArrayList<Point>(
									pointArray[0] + 1);
							for (int j = 0; j < pointArray[0]; j++) {
								currentHotAreaBoundPoints.add(new Point(
										pointArray[(j * 2) + 1], pointArray[(j * 2) + 1 + 1]));
							}
							// Repeating the first vertex closes the outline when it is drawn as
							// line segments.
							currentHotAreaBoundPoints.add(new Point(
									pointArray[1], pointArray[2]));// draw
																	// HotArea
																	// frame.

							currentHotAreaPage = nID;
							currentHotAreaRect = getBound();

							if (charTips1 != null) {
								// trim() removes the NUL padding left in the fixed char buffer,
								// since it strips every char up to a space.
								String contentTitle = new String(charTips1);
								contentTitle = contentTitle.trim();
								titleToast = ToastFactory.getToast(getContext(),
										contentTitle);
								titleToast.show();
							}
						}
						// A zero result with a zero point count changes nothing, so the previous
						// selection stays.
						if (res != 0) {
							clearHotArea();
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Computes the bounding box of the hot-area polygon in page-relative document coordinates, or
	 * null when there are no points.
	 */
	public Rect getBound() {
		Rect boundRect = null;
		if (currentHotAreaBoundPoints != null
				&& currentHotAreaBoundPoints.size() > 0) {
			boundRect = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE,
					Integer.MIN_VALUE, Integer.MIN_VALUE);
			Iterator<Point> it = currentHotAreaBoundPoints.iterator();
			while (it.hasNext()) {
				Point ptPoint = (Point) it.next();
				if (ptPoint != null) {
					boundRect.left = Math.min(boundRect.left, ptPoint.x);
					boundRect.top = Math.min(boundRect.top, ptPoint.y);
					boundRect.right = Math.max(boundRect.right, ptPoint.x);
					boundRect.bottom = Math.max(boundRect.bottom, ptPoint.y);
				}
			}
		}
		return boundRect;
	}

	public void onLongPress(MotionEvent e) {
		Trace.DBGMSG(1, "Gesture:onLongPress");

		// A long press opens the area's content, except while a scale gesture is in progress.
		if (!isScaleGesture()) {
			clickArea((int) e.getX(), (int) e.getY());
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Trace.DBGMSG(1, "Gesture:onScroll %f %f", distanceX, distanceY);

		if (mBookReference != null) {
			HebBook book = (HebBook) mBookReference.get();
			if (book != null) {
				// Scrolling stops a running fling first. The distances are negated because the
				// gesture reports the previous position minus the current one.
				mFlingRunnable.stop(false);
				Matrix m = book.getMatrix();
				m.postTranslate((float) (-distanceX), (float) (-distanceY));
				trim(m);
				postInvalidate();
			}
		}
		return true;
	}

	public void onShowPress(MotionEvent e) {
		Trace.DBGMSG(1, "Gesture:onShowPress");
	}

	/**
	 * Opens the epub of the touched page. A parser hit uses itemnum1[1] as the content index, and
	 * any other result opens index 0 when the page has an epub path. Returns true when content was
	 * opened; exceptions are logged and give false.
	 */
	protected boolean clickArea(int x, int y) {
		boolean isSuccess = false;
		try {
			if (mBookReference != null) {
				HebBook book = (HebBook) mBookReference.get();
				if (book != null) {
					int nID = hitTest(new Point(x, y));
					if (nID != -1) {
						Rect rcLayout = book.getPageLayout(nID);
						HebBook.HebPage page = (HebBook.HebPage) book
								.getCachePage(nID);
						if (page != null) {
							Point dPoint = new Point(x, y);
							LToD(dPoint);
							dPoint.x -= rcLayout.left;
							dPoint.y -= rcLayout.top;
							int[] itemnum1 = new int[80];
							char[] charTips1 = new char[256];
							int[] pointArray = new int[80];

							int res = HebParser.GetAreaDataInfoByCoordinate(
									nID, dPoint.x, dPoint.y,
									charTips1, itemnum1, pointArray);

							// 2: the point buffer is too small, retry with the
							// reported size.
							if (res == 2
									&& pointArray != null) {
								int nRealPtNum = pointArray[0];
								if (nRealPtNum != 0) {
									pointArray = null;
									pointArray = new int[2 * nRealPtNum + 1];
									res = HebParser
											.GetAreaDataInfoByCoordinate(
													nID,
													dPoint.x, dPoint.y,
													charTips1, itemnum1,
													pointArray);
								}

							}
							if (res == 0 && page.mEpubFilePath != null
									&& page.mEpubFilePath.length() > 0) {
								int mLinkContentIndex = itemnum1[1];
								HebParser.CreateEpubFile(page.mEpubFilePath, nID);
								gotoContent(page.mEpubFilePath,
										mLinkContentIndex);
								isSuccess = true;
							} else if (page.mEpubFilePath != null
									&& page.mEpubFilePath.length() > 0) {
								HebParser.CreateEpubFile(page.mEpubFilePath, nID);
								gotoContent(page.mEpubFilePath,
										0);
								isSuccess = true;
							}

						}
					}
				}
			}
		} catch (Exception e) {
			Trace.DBGMSG(4, "%s", ErrorUtil.printStackTrace(e));
		}

		return isSuccess;
	}

	/**
	 * Example: a portrait view 800 wide gives a left strip from 0 to 100 and a right strip from
	 * 700 to 800; landscape uses twelfths.
	 */
	protected Rect getTouchRect(boolean beLandScreen, boolean beLeft) {
		return beLandScreen ? (beLeft ? new Rect(0, 0, getWidth()
				/ touchSize_land_heb, getHeight()) : new Rect(getWidth()
				* (touchSize_land_heb - 1) / touchSize_land_heb, 0,
				getWidth(), getHeight())) : (beLeft ? new Rect(0, 0, getWidth()
				/ touchSize_protrait_heb, getHeight()) : new Rect(getWidth()
				* (touchSize_protrait_heb - 1) / touchSize_protrait_heb, 0,
				getWidth(), getHeight()));
	}

	public boolean onSingleTapUp(MotionEvent e) {
		Trace.DBGMSG(1, "Gesture:onSingleTapUp");
		Point point = new Point((int) e.getX(), (int) e.getY());
		Rect rcLeftRect = getTouchRect(
				ReaderActivity.Instance.beLandScreen(), true);
		Rect rcRightRect = getTouchRect(
				ReaderActivity.Instance.beLandScreen(), false);
		// Tap handling runs only when stopping the fling runnable returns false. Left and right
		// strips move pages just as onFlyingTurnDownPage does, and the center toggles the page
		// seek bar.
		if (!mFlingRunnable.stop(false)) {
			if (mBookReference == null) {
				return true;
			}

			HebBook hebBook = mBookReference.get();
			if (hebBook != null) {
				if (mVisiblePages != null
						&& mVisiblePages.size() > 0) {
					if (rcLeftRect.contains(point.x, point.y)) // left
					{
						super.onSingleTapUp(e);
						if (hebBook.getPageCount() > 0)
						{
							if (mVisiblePages.size() == 1)
							// only view one page.get the previous one .
							{
								if (mVisiblePages.get(0).intValue() > 0) {
									Rect currentRect = new Rect(
											hebBook.getPageLayout(mVisiblePages.get(0).intValue()));
									Rect previousRect = new Rect(
											hebBook.getPageLayout(mVisiblePages.get(0).intValue() - 1));
									DToL(currentRect);
									DToL(previousRect);
									mFlingRunnable
											.startUsingDistance(
													currentRect.left - previousRect.left, 0);
								}
							} else {
								Rect leftRect = new Rect(
										hebBook.getPageLayout(this.mVisiblePages
												.get(0).intValue()));
								DToL(leftRect);
								if (leftRect.left < 0)
									mFlingRunnable.startUsingDistance(
											getWidth() / 2 - leftRect.centerX(), 0);
							}
						}

					}

					else if (rcRightRect.contains(point.x, point.y)) // right
					{
						super.onSingleTapUp(e);
						if (hebBook.getPageCount() > 0)
						{
							if (mVisiblePages.size() == 1)
							// only view one page.get the next one.
							{
								if (mVisiblePages.get(0).intValue() < hebBook
										.getPageCount() - 1) {
									Rect currentRect = new Rect(
											hebBook.getPageLayout(mVisiblePages
													.get(0).intValue()));
									Rect nextRect = new Rect(
											hebBook.getPageLayout(mVisiblePages
													.get(0).intValue() + 1));
									DToL(currentRect);
									DToL(nextRect);
									mFlingRunnable
											.startUsingDistance(
													-(nextRect.left - currentRect.left), 0);
								}
							} else {
								Rect rightRect = new Rect(
										hebBook.getPageLayout(this.mVisiblePages
												.get(this.mVisiblePages.size() - 1)
												.intValue()));
								DToL(rightRect);
								if (rightRect.left < this.getWidth() && rightRect.right > this.getWidth()) {
									mFlingRunnable
											.startUsingDistance(
													-(rightRect.centerX() - this.getWidth() / 2), 0);
								}
							}
						}
					} else { // center
						// A tap outside both edge strips shows or hides the seek bar and moves
						// nothing.
						showPageSeekbar(!isSeekbarVisible());
					}
				}
			}
		}
		return true;
	}

	/**
	 * Consumes the double tap with no action; the work is done in onDoubleTapEvent.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		Trace.DBGMSG(1, "onDoubleTap");
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		// This function have multiple types of action returns, just as follow:
		// ACTION_DOWN 0
		// ACTION_UP 1;
		// ACTION_CANCEL 3.
		Trace.DBGMSG(1, "onDoubleTapEvent %d", e.getAction());
		boolean isSuccess = false;
		Point point = new Point((int) e.getX(), (int) e.getY());
		// Only the up event of the double tap opens content; the result is false in every case.
		if (e.getAction() == 1) {
			clickArea(point.x, point.y);
		}
		return isSuccess;
	}

	/**
	 * Scales around (x, y) and then clamps with trim.
	 */
	protected void doScale(float xScale, float yScale, int x, int y) {
		HebBook hebBook = mBookReference.get();
		if (hebBook != null) {
			Matrix m = hebBook.getMatrix();
			m.postScale(xScale, yScale, x, y);
			trim(m);
			postInvalidate();
		}
	}

	/**
	 * Returns 0 when page 0 is visible with its left edge on screen, the last page when it is
	 * visible with its right edge inside the view, and otherwise the middle visible page. Example:
	 * visible [4, 5, 6] gives 5. With nothing visible the result is 0.
	 */
	public int getCurrentPage() {
		HebBook hebBook = mBookReference.get();
		if (hebBook != null) {
			int i = 0;
			int maxPage = hebBook.getPageCount() - 1;
			if (mVisiblePages != null && mVisiblePages.size() > 0) {
				if (mVisiblePages.contains(i)) {
					Rect currentRect = new Rect(hebBook.getPageLayout(i));
					DToL(currentRect);
					if (currentRect.left >= 0)
						return i;
					else
						return mVisiblePages
								.get((mVisiblePages.size() - 1) / 2);
				} else if (mVisiblePages.contains(maxPage)) {
					Rect currentRect = new Rect(hebBook.getPageLayout(maxPage));
					DToL(currentRect);
					if (currentRect.right <= this.getWidth())
						return maxPage;
					else
						return mVisiblePages
								.get((mVisiblePages.size() - 1) / 2);
				} else
					return mVisiblePages.get((mVisiblePages.size() - 1) / 2);
			}
		}

		return 0;
	}

	/**
	 * Zero when there is no book.
	 */
	public int getTotalPage() {
		int nPageCount = 0;
		HebBook pdfBook = null;
		if (mBookReference != null) {
			pdfBook = mBookReference.get();
		}
		if (pdfBook != null) {
			nPageCount = pdfBook.getPageCount();
		}
		return nPageCount;
	}

	/**
	 * Adds the Heb toolbar at the right of the activity's toolbar after the superclass registers
	 * its own parts.
	 */
	protected void registerToolBar() {
		super.registerToolBar();

		View child = View.inflate(ReaderActivity.getInstance(),
				R.layout.heb_toolbar, null);

		RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paras.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ReaderActivity.getInstance().mToolBar.addView(child, paras);

		TextButton btnLibrary = (TextButton) child
				.findViewById(R.id.hebView_library);
		TextButton btnControl = (TextButton) child
				.findViewById(R.id.hebView_control);

		// One listener serves both buttons and tells them apart by view id. The control button
		// also refreshes the seek bar when it is showing.
		View.OnClickListener listener = new View.OnClickListener() {

			public void onClick(View v) {
				if (v != null && v instanceof TextButton) {
					switch (v.getId()) {
					case R.id.hebView_library:
						ReaderActivity.getInstance().onBookshelf();
						break;

					case R.id.hebView_control:
						ReaderActivity.getInstance().onControl();
						if (isSeekbarVisible()) {
							mHandler.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);
						}
						break;

					default:
						break;
					}
				}
			}
		};

		if (btnLibrary != null) {
			btnLibrary.setOnClickListener(listener);
		}

		btnControl.setOnClickListener(listener);
	}

	@Override
	public void activate() {
		// Starts page loading once the superclass activation has run.
		super.activate();
		startLoadThread();
	};

	@Override
	public void deactivate() {
		// Leaving the view drops the hot-area selection and cancels a title toast that is still
		// showing.
		super.deactivate();
		clearHotArea();

		if (titleToast != null) {
			titleToast.cancel();
		}
	};

	/**
	 * Resets the three selection fields together; the draw methods need the page to match and the
	 * rect or points to be set.
	 */
	private void clearHotArea() {
		currentHotAreaPage = -1;
		currentHotAreaRect = null;
		currentHotAreaBoundPoints = null;
	}

	@Override
	protected void trackMotionScroll(int deltaX, int deltaY) {
		// Applies each scroll step's delta to the matrix and clamps it. The redraw is scheduled
		// even without a book.
		HebBook hebBook = mBookReference.get();
		if (hebBook != null) {
			Matrix m = hebBook.getMatrix();
			m.postTranslate(deltaX, deltaY);
			trim(m);
		}
		postInvalidate();
	}

}
