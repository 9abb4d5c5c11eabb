/*
 * Animates page turns for a reader view using three off-screen bitmaps: the current page, the
 * previous page and the next page, all painted through the shared ZLAndroidPaintContext. Gestures
 * arrive through onScroll, onFling, onSingleTapUp and onTouchEvent. These record the curl's
 * starting point in mCurlMouseDown and call onCurlStart to render the neighbour page. They then
 * update the finger coordinates and start mFlingRunnable, whose completion ends in onFinishFling
 * and onCurlEnd. drawPageCarton draws the curl with a single-page or two-page helper, chosen by
 * screen orientation and by the quadrant where the curl began. A Point holding (-1,-1) means no
 * curl is in progress.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.gardanex.ErrorUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.Trace;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.view.ZLView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;

/**
 * The base implementations here report page 0 of 0 and ignore gotoPage, so the page-bounds checks
 * in onCurlStart and drawNextBitmap cannot pass unless getCurrentPage and getTotalPage return real
 * values.
 */
public abstract class ZLAndroidStreamBaseView extends ZLAndroidBookView {
    /**
     * Bitmap of the page now showing; drawPageCarton draws it over the neighbour bitmap during a
     * curl, and it is dropped when the window goes GONE or on a first-open touch.
     */
    protected Bitmap mCurrentBitmap = null;
    protected Bitmap mPreviousBitmap = null;
    protected Bitmap mNextBitmap = null;

    /**
     * Finger position for curls toward the next page, and in landscape for both directions;
     * trackMotionScroll moves x by the scroll delta and pulls y toward the top or bottom edge.
     */
    protected float xCurrent = 0f;
    protected float yCurrent = 0f;
    /**
     * Portrait-only position for curls toward the previous page, derived from the finger x with a
     * two-thirds-width offset (see onScroll).
     */
    protected float xleft = 0f;
    protected float yleft = 0f;

    /**
     * True between a successful onCurlStart and onCurlEnd or a processMessage step; drawPageCarton
     * draws nothing while it is false.
     */
    protected boolean myScrollingActivity = false;
    /**
     * Direction of the pending turn: -1 for previous, 1 for next, 0 for none; onCurlEnd doubles it
     * in landscape, where a turn moves a two-page spread.
     */
    protected int mAnimateOffset = 0;

    /**
     * Anchor, last move and release points of the current curl; (-1,-1) in mCurlMouseDown is the
     * test every handler uses for "no curl yet".
     */
    protected final Point mCurlMouseDown = new Point(-1, -1);
    protected final Point mCurlMouseMove = new Point(-1, -1);
    protected final Point mCurlMouseUp = new Point(-1, -1);
    protected ZLAndroidSingleTurnPage singleturnpage = new ZLAndroidSingleTurnPage();
    protected ZLAndroidDoubleTurnPage doubleturnpage = new ZLAndroidDoubleTurnPage();

    protected boolean beRecycleCurBitmap = false;

    /**
     * Drawing cache is switched off in this constructor and the two-argument one, but left at its
     * default in the one-argument constructor.
     */
    public ZLAndroidStreamBaseView(Context context, AttributeSet attrSet,
                                   int defStyle) {
        super(context, attrSet, defStyle);
        this.setDrawingCacheEnabled(false);
    }

    public ZLAndroidStreamBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDrawingCacheEnabled(false);
    }

    public ZLAndroidStreamBaseView(Context context) {
        super(context);
    }

    /**
     * Skips null and already-recycled bitmaps; the caller's field still points at the recycled
     * object, so the caller must clear it.
     */
    protected void recycleBitmap(Bitmap Bitmap) {
        if (Bitmap != null && !Bitmap.isRecycled()) {
            Bitmap.recycle();
        }
    }

    /**
     * Assumes mCurrentBitmap is non-null; unlike BitmapSizeFitViewSize, there is no null check
     * here.
     */
    protected boolean curBitmapSizeFitViewSize(int w, int h) {
        if (mCurrentBitmap.getWidth() == w && mCurrentBitmap.getHeight() == h) {
            return true;
        }

        return false;
    }

    /**
     * A null bitmap counts as not fitting, so callers that get false must still null-check before
     * recycling, as onCurlStart does.
     */
    protected boolean BitmapSizeFitViewSize(Bitmap bitmap, int w, int h) {
        if (bitmap != null && bitmap.getWidth() == w && bitmap.getHeight() == h) {
            return true;
        }
        return false;
    }

    abstract protected ZLView getCurrentView();

    /**
     * Base page-navigation stubs: no invalidation, no page jump, and both page counters report 0.
     */
    @Override
    protected boolean invalidatePage(int pageIndex) {
        return false;
    }

    @Override
    public void gotoPage(int numPage) {
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public int getTotalPage() {
        return 0;
    }

    /**
     * Code 8 steps back one page and releases the previous-page bitmap; code 9 steps forward and
     * releases the next-page bitmap. Both clear myScrollingActivity so drawPageCarton stops
     * drawing the curl. Any other code goes to the superclass.
     */
    @Override
    protected void processMessage(Message message) {
        switch (message.what) {
            case 8:
                pageNext(false);
                myScrollingActivity = false;
                if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
                    mPreviousBitmap.recycle();
                    mPreviousBitmap = null;
                    System.gc();
                    System.gc();
                }
                break;
            case 9:
                pageNext(true);
                myScrollingActivity = false;
                if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                    mNextBitmap.recycle();
                    mNextBitmap = null;
                    System.gc();
                }
                break;
            default:
                super.processMessage(message);
                break;
        }
    }

    /**
     * Acts only when the current view is a ZLTextView. Landscape moves by a two-page spread and
     * portrait by one page; for example, from page 4 landscape goes to 6 or 2 and portrait to 5 or
     * 3. onScrollingFinished(0) is called even when the bounds checks block the move.
     */
    @Override
    public void pageNext(boolean isNext) {
        ZLView myView = getCurrentView();
        if (myView instanceof ZLTextView) {
            ZLTextView myTextView = (ZLTextView) myView;
            int curPage = myTextView.getCurrentPageIndex();
            if (isNext) {
                if (curPage < myTextView.getPageCount()) {
                    // In landscape the extra check against pageCount - 1 keeps a forward spread
                    // from starting on the last page.
                    if (ReaderActivity.Instance.beLandScreen()) {
                        if (curPage < myTextView.getPageCount() - 1) {
                            gotoPage(curPage + 2);
                        }

                    } else {
                        gotoPage(curPage + 1);
                    }
                }
            } else {
                if (curPage > 0) {
                    if (ReaderActivity.Instance.beLandScreen()) {
                        gotoPage(curPage - 2);
                    } else {
                        gotoPage(curPage - 1);
                    }

                }
            }

            myTextView.onScrollingFinished(0);
        }
    }

    /**
     * Once the fling animation stops, onCurlEnd commits the pending turn and clears the curl
     * state; postInvalidate queues the redraw so it also works off the UI thread.
     */
    @Override
    protected void onFinishFling(boolean isDoubleTap) {
        Trace.DBGMSG(1, "onFinishScroll");
        super.onFinishFling(isDoubleTap);
        onCurlEnd();
        postInvalidate();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Frees the full-screen current-page bitmap when the view is no longer visible; it is
        // rebuilt on the next paint. This happens before the superclass sees the change.
        if (visibility == View.GONE) {
            if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                mCurrentBitmap.recycle();
                mCurrentBitmap = null;
                System.gc();
                System.gc();
            }
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Hook called by onCurlStart when there is no page in the requested direction; true means the
     * curl began in the left half. It is empty here.
     */
    protected void onFingerOutOfPage(boolean isUpOrLeft) {

    }

    /**
     * Starts a curl from mCurlMouseDown and does nothing if no anchor is set. A start left of
     * centre targets the previous page and needs page > 0. A start right of centre targets the
     * next page and needs page < total - 2 in landscape, so a full spread follows, or page < total
     * - 1 in portrait. For example, with width 800, a start at x=300 targets the previous page.
     * The neighbour page is rendered now so that drawPageCarton only composites bitmaps.
     */
    protected boolean onCurlStart() {
        boolean result = false;

        if (!(((mCurlMouseDown.x == -1) && (mCurlMouseDown.y == -1)))) {
            if (mCurlMouseDown.x < getWidth() / 2) {
                if (getCurrentPage() > 0) {
                    result = true;
                    // A bitmap whose size no longer matches the view, for example after rotation,
                    // is recycled and nulled so drawOnBitmapPage allocates a new one; a matching
                    // bitmap is painted over in place.
                    if (!BitmapSizeFitViewSize(mPreviousBitmap, getWidth(),
                            getHeight())) {
                        if (mPreviousBitmap != null) {
                            mPreviousBitmap.recycle();
                            mPreviousBitmap = null;
                            System.gc();
                            System.gc();
                        }
                    }
                    // drawOnBitmapPage returns null when painting fails, so mPreviousBitmap can
                    // end up null while result stays true; drawPageCarton then skips that
                    // direction.
                    mPreviousBitmap = drawOnBitmapPage(-1,
                            getWidth(), getHeight(), -1,
                            mPreviousBitmap);
                    mAnimateOffset = -1;

                } else {
                    onFingerOutOfPage(true);
                }
            } else {
                if (ReaderActivity.Instance.beLandScreen()) {
                    if (getCurrentPage() < (getTotalPage() - 2)) {
                        result = true;
                        if (!BitmapSizeFitViewSize(mNextBitmap, getWidth(),
                                getHeight())) {
                            if (mNextBitmap != null) {
                                mNextBitmap.recycle();
                                mNextBitmap = null;
                                System.gc();
                                System.gc();
                            }
                        }
                        mNextBitmap = drawOnBitmapPage(1,
                                getWidth(), getHeight(), 1,
                                mNextBitmap);
                        mAnimateOffset = 1;
                    } else {
                        onFingerOutOfPage(false);
                    }
                } else {
                    if (getCurrentPage() < (getTotalPage() - 1)) {
                        result = true;
                        if (!BitmapSizeFitViewSize(mNextBitmap, getWidth(),
                                getHeight())) {
                            if (mNextBitmap != null) {
                                mNextBitmap.recycle();
                                mNextBitmap = null;
                                System.gc();
                                System.gc();
                            }
                        }
                        mNextBitmap = drawOnBitmapPage(1,
                                getWidth(), getHeight(), 1,
                                mNextBitmap);
                        mAnimateOffset = 1;
                    } else {
                        onFingerOutOfPage(false);
                    }
                }
            }

            // A refused start clears the anchor so the next scroll or tap can try again instead of
            // being blocked by a stale point.
            if (result) {
                myScrollingActivity = true;
            } else {
                this.mCurlMouseDown.set(-1, -1);
            }

        }

        return result;
    }

    /*
     * Recycle the previous and next page bitmaps
     */
    public void clearNext_Pre_Bitmap() {
        // mCurrentBitmap is left alone; each neighbour reference is nulled so later size checks
        // treat it as absent and reallocate.
        if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
            mPreviousBitmap.recycle();
            mPreviousBitmap = null;
            System.gc();
            System.gc();
        }
        if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
            mNextBitmap.recycle();
            mNextBitmap = null;
            System.gc();
            System.gc();
        }
    }

    /*
     * Mark the current bitmap for recycling
     */
    @Override
    public void recycleBitmap() {
        // Only raises beRecycleCurBitmap; unlike the one-argument overload, no bitmap is recycled
        // immediately.
        beRecycleCurBitmap = true;
    }

    // draw PageCurl animation; returns whether the content layer still has to be drawn
    protected boolean drawPageCarton(Canvas canvas) {
        // Returns true when no curl is active or the current bitmap is missing. Returns false once
        // a curl branch is entered, even if no helper drew because the neighbour bitmap was
        // missing. The save/restore pair undoes any canvas state the turn helpers change.
        boolean done = true;
        if (myScrollingActivity) {
            canvas.save();
            if (ReaderActivity.Instance.beLandScreen()) {
                if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                    // curl towards the next page on the right half
                    if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                        // Landscape uses independent tests per quadrant. The start must lie
                        // strictly inside the view, and the finger may drift up to 30 px above or
                        // below the view. Right-lower starts curl from the bottom corner, and
                        // right-upper starts from the top corner.
                        if (mCurlMouseDown.x > (getWidth() / 2)
                                && mCurlMouseDown.x < getWidth()
                                && mCurlMouseDown.y < getHeight()
                                && mCurlMouseDown.y > (getHeight() / 2)
                                && xCurrent <= getWidth() && xCurrent >= 0
                                && yCurrent <= (getHeight() + 30)
                                && yCurrent >= (-30)) {
                            doubleturnpage.onTurnPageRightDown(canvas,
                                    getWidth(), getHeight(), getWidth(),
                                    getHeight(), mCurlMouseDown.x,
                                    mCurlMouseDown.y, xCurrent, yCurrent,
                                    mCurrentBitmap, mNextBitmap);
                        }
                        if (mCurlMouseDown.x > (getWidth() / 2)
                                && mCurlMouseDown.x < getWidth()
                                && mCurlMouseDown.y > 0
                                && mCurlMouseDown.y < (getHeight() / 2)
                                && xCurrent <= getWidth() && xCurrent >= 0
                                && yCurrent <= (getHeight() + 30)
                                && yCurrent >= (-30)) {
                            doubleturnpage.onTurnPageRightUp(canvas, getWidth(), 0,
                                    getWidth(), getHeight(), mCurlMouseDown.x,
                                    mCurlMouseDown.y, xCurrent, yCurrent,
                                    mCurrentBitmap, mNextBitmap);
                        }
                    }
                    // curl towards the previous page on the left half
                    if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
                        // Left-half starts curl back toward the previous page, using the previous
                        // bitmap as the page revealed underneath.
                        if (mCurlMouseDown.x < (getWidth() / 2)
                                && mCurlMouseDown.x > 0 && mCurlMouseDown.y > 0
                                && mCurlMouseDown.y < (getHeight() / 2)
                                && xCurrent <= getWidth() && xCurrent >= 0
                                && yCurrent <= (getHeight() + 30)
                                && yCurrent >= (-30)) {
                            doubleturnpage.onTurnPageLeftUp(canvas, 0, 0,
                                    getWidth(), getHeight(), mCurlMouseDown.x,
                                    mCurlMouseDown.y, xCurrent, yCurrent,
                                    mCurrentBitmap, mPreviousBitmap);
                        }
                        if (mCurlMouseDown.x < (getWidth() / 2)
                                && mCurlMouseDown.x > 0
                                && mCurlMouseDown.y < (getHeight())
                                && mCurlMouseDown.y > (getHeight() / 2)
                                && xCurrent <= getWidth() && xCurrent >= 0
                                && yCurrent <= (getHeight() + 30)
                                && yCurrent >= (-30)) {
                            doubleturnpage.onTurnPageLeftDown(canvas, 0,
                                    getHeight(), getWidth(), getHeight(),
                                    mCurlMouseDown.x, mCurlMouseDown.y, xCurrent,
                                    yCurrent, mCurrentBitmap, mPreviousBitmap);
                        }
                    }
                    done = false;
                }
            } else if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                // Portrait picks the first matching quadrant using inclusive bounds. With w=800
                // and h=1200, the centre point (400,600) matches this right-lower branch first.
                // Previous-page curls below use xleft/yleft rather than the raw finger position.
                if (mCurlMouseDown.x >= (getWidth() / 2)
                        && mCurlMouseDown.x <= getWidth()
                        && mCurlMouseDown.y <= getHeight()
                        && mCurlMouseDown.y >= (getHeight() / 2)) {
                    if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                        singleturnpage.onTurnPageRightDown(canvas, getWidth(),
                                getHeight(), getWidth(), getHeight(),
                                mCurlMouseDown.x, mCurlMouseDown.y, xCurrent,
                                yCurrent, mCurrentBitmap, mNextBitmap);
                    }

                } else if ((mCurlMouseDown.x >= (getWidth() / 2) && mCurlMouseDown.x <= getWidth())
                        && (mCurlMouseDown.y >= 0 && mCurlMouseDown.y <= (getHeight() / 2))) {
                    if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                        singleturnpage.onTurnPageRightUp(canvas, getWidth(), 0,
                                getWidth(), getHeight(), mCurlMouseDown.x,
                                mCurlMouseDown.y, xCurrent, yCurrent,
                                mCurrentBitmap, mNextBitmap);
                    }
                } else if ((mCurlMouseDown.x <= (getWidth() / 2) && mCurlMouseDown.x >= 0)
                        && (mCurlMouseDown.y >= 0 && mCurlMouseDown.y <= (getHeight() / 2))) {
                    if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
                        singleturnpage.onTurnPageLeftUp(canvas, getWidth(), 0,
                                getWidth(), getHeight(), mCurlMouseDown.x,
                                mCurlMouseDown.y, xleft, yleft, mCurrentBitmap,
                                mPreviousBitmap);
                    }
                } else if ((mCurlMouseDown.x <= (getWidth() / 2) && mCurlMouseDown.x >= 0)
                        && (mCurlMouseDown.y <= getHeight() && mCurlMouseDown.y >= (getHeight() / 2))) {
                    if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
                        singleturnpage.onTurnPageLeftDown(canvas, getWidth(),
                                getHeight(), getWidth(), getHeight(),
                                mCurlMouseDown.x, mCurlMouseDown.y, xleft,
                                yleft, mCurrentBitmap, mPreviousBitmap);
                    }

                }
                done = false;
            }

            canvas.restore();
        }
        return done;
    }

    /**
     * Commits the turn on the text view's own gotoPage by mAnimateOffset, doubled in landscape;
     * for example, page 4 with offset 1 in landscape goes to 6. If a handler has already zeroed
     * mAnimateOffset, no page change happens here. The next bitmap is kept for reuse, but the
     * previous one is freed.
     */
    protected void onCurlEnd() {

        Trace.DBGMSG(1, "onCurlEnd");
        myScrollingActivity = false;
        if (mAnimateOffset != 0) {
            ZLView myView = getCurrentView();
            if (myView instanceof ZLTextView) {
                ZLTextView myTextView = (ZLTextView) myView;

                if (ReaderActivity.Instance.beLandScreen()) {
                    myTextView.gotoPage(myTextView.getCurrentPageIndex()
                            + mAnimateOffset * 2);
                } else {
                    myTextView.gotoPage(myTextView.getCurrentPageIndex()
                            + mAnimateOffset);
                }

            }
        }
        // Parks the finger coordinates at the view's bottom-right extent so no old position
        // carries into the next curl.
        xCurrent = getWidth();
        yCurrent = getHeight();
        xleft = getWidth();
        yCurrent = getHeight();
        // Clearing all three anchors is what lets onScroll and onSingleTapUp start a new curl.
        mCurlMouseDown.set(-1, -1);
        mCurlMouseMove.set(-1, -1);
        mCurlMouseUp.set(-1, -1);

        mAnimateOffset = 0;

        if (mPreviousBitmap != null && !mPreviousBitmap.isRecycled()) {
            mPreviousBitmap.recycle();
            mPreviousBitmap = null;
            System.gc();
        }
    }

    /**
     * Pre-renders the next page using the same bounds and size checks as the right-half branch of
     * onCurlStart. It does not touch the anchors, mAnimateOffset or myScrollingActivity.
     */
    public void drawNextBitmap() {
        if (ReaderActivity.Instance.beLandScreen()) {
            if (getCurrentPage() < getTotalPage() - 2) {
                if (!BitmapSizeFitViewSize(mNextBitmap, getWidth(), getHeight())) {
                    if (mNextBitmap != null) {
                        mNextBitmap.recycle();
                        mNextBitmap = null;
                        System.gc();
                        System.gc();
                    }
                }
                mNextBitmap = drawOnBitmapPage(1, getWidth(),
                        getHeight(), 1, mNextBitmap);
            }
        } else {
            if (getCurrentPage() < getTotalPage() - 1) {
                if (!BitmapSizeFitViewSize(mNextBitmap, getWidth(), getHeight())) {
                    if (mNextBitmap != null) {
                        mNextBitmap.recycle();
                        mNextBitmap = null;
                        System.gc();
                        System.gc();
                    }
                }
                mNextBitmap = drawOnBitmapPage(1, getWidth(),
                        getHeight(), 1, mNextBitmap);
            }
        }

    }

    /**
     * Moves the curl corner horizontally by delta and pulls y toward the edge nearest the starting
     * half, so the curl settles against the top or bottom edge. A start exactly at h/2 matches
     * none of the y rules. The tests run in sequence, and each sees the y value left by the one
     * before.
     */
    @Override
    protected void trackMotionScroll(int delta, int offset) {
        Trace.DBGMSG(1, "trackMotionScroll %d %d", delta, offset);
        if (ReaderActivity.Instance.beLandScreen()) {
            xCurrent = xCurrent + delta;
            // Landscape, top start: y in the upper third steps up 30 px and snaps to 1 once within
            // 30 of 0. With h=1200, y goes 100, 70, 40, 10, then 1, and stays at 1. A y below the
            // upper third jumps straight to 1.
            if (mCurlMouseDown.y < (getHeight() / 2) && yCurrent >= 0
                    && yCurrent <= (getHeight()) / 3) {
                yCurrent = yCurrent - 30;
                if ((yCurrent < (0 + 30)) && (yCurrent > (0 - 30))) {
                    yCurrent = 1;
                }
            }
            if (mCurlMouseDown.y < (getHeight() / 2)
                    && yCurrent > (getHeight()) / 3
                    && yCurrent <= getHeight()) {
                yCurrent = 1;

            }
            // Landscape, bottom start mirrors the top case: y steps down 30 px and snaps to h-1,
            // and a y above the lower third jumps straight to h-1.
            if (mCurlMouseDown.y > (getHeight() / 2)
                    && yCurrent <= getHeight()
                    && yCurrent >= (getHeight() * 2) / 3) {
                yCurrent = yCurrent + 30;
                if ((yCurrent < (getHeight() + 30))
                        && (yCurrent > (getHeight() - 30))) {
                    yCurrent = getHeight() - 1;
                }
            }
            if (mCurlMouseDown.y > (getHeight() / 2)
                    && yCurrent < (getHeight() * 2) / 3 && yCurrent >= 0) {
                yCurrent = getHeight() - 1;
            }

        } else {
            xCurrent = xCurrent + delta;
            // Portrait, top start: y steps up 60 px and snaps to 5 inside (-60,120). A y below h/3
            // first drops by h/3; with h=1200, y=700 becomes 300, which lies within ±400, so it
            // snaps to 5.
            if (mCurlMouseDown.y < (getHeight() / 2) && yCurrent >= 0
                    && yCurrent <= (getHeight()) / 3) {
                yCurrent = yCurrent - 60;
                if (yCurrent < (0 + 120) && yCurrent > (0 - 60)) {
                    yCurrent = 5;
                }
            }

            if (mCurlMouseDown.y < (getHeight() / 2)
                    && yCurrent > (getHeight()) / 3
                    && yCurrent <= getHeight()) {
                yCurrent = yCurrent - (getHeight()) / 3;
                if ((yCurrent < (getHeight()) / 3)
                        && (yCurrent > -(getHeight()) / 3)) {
                    yCurrent = 5;
                }
            }
            // Portrait, bottom start: y steps down 60 px and snaps to h-5 inside (h-120,h+60). A y
            // above the lower third first gains h/3, then snaps the same way.
            if (mCurlMouseDown.y > (getHeight() / 2)
                    && yCurrent <= getHeight()
                    && yCurrent >= (getHeight() * 2) / 3) {
                yCurrent = yCurrent + 60;
                if ((yCurrent < (getHeight() + 60))
                        && (yCurrent > (getHeight() - 120))) {
                    yCurrent = getHeight() - 5;
                }
            }
            if (mCurlMouseDown.y > (getHeight() / 2)
                    && yCurrent < (getHeight() * 2) / 3 && yCurrent >= 0) {
                yCurrent = yCurrent + (getHeight()) / 3;
                if ((yCurrent < getHeight() + (getHeight()) / 3)
                        && (yCurrent > getHeight() - (getHeight()) / 3)) {
                    yCurrent = getHeight() - 5;
                }
            }

            // The previous-page curl point moves with the same delta but is pinned 30 px from the
            // edge nearest the start.
            xleft = xleft + delta;
            if (mCurlMouseDown.y < (getHeight() / 2) && yleft >= 0) {
                yleft = 30;
            }
            if (mCurlMouseDown.y > (getHeight() / 2) && yleft <= getHeight()) {
                yleft = getHeight() - 30;
            }
        }
        postInvalidate();

    }

    /**
     * On first open, the current bitmap is dropped so the next draw rebuilds it. With mFingerMode
     * 0, events go to the superclass gesture handling. Any other mode sends stylus input straight
     * to the ZLView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        Trace.DBGMSG(1, "onTouchEvent---ChmView ");
        int x = (int) event.getX();
        int y = (int) event.getY();
        ZLView myZLView = getCurrentView();

        if (beIsFirstOpenApp()) {
            if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                mCurrentBitmap.recycle();
                mCurrentBitmap = null;
                System.gc();
            }

            invalidate();
        }

        if (mFingerMode == 0) {
            result = super.onTouchEvent(event);
            if (ReaderConstants.beTurnOnPageCartoon.getValue()) {
                // On release after a drag with no fling recorded (mCurlMouseUp still unset), this
                // finishes the curl with a fling from the last move x. Landscape aims at x=width
                // for a next turn and x=0 otherwise. Portrait aims off-screen at 5w/3 or -2w/3;
                // for example, w=600 and move x=450 give a next-page distance of 1000-450=550.
                if ((event.getAction() == MotionEvent.ACTION_UP)
                        && !(mCurlMouseDown.x == -1 && mCurlMouseDown.y == -1)
                        && !(mCurlMouseMove.x == -1 && mCurlMouseMove.y == -1)
                        && (mCurlMouseUp.x == -1 && mCurlMouseUp.y == -1)) {

                    if (ReaderActivity.Instance.beLandScreen()) {
                        if (mAnimateOffset > 0) {
                            mFlingRunnable.startUsingDistance(getWidth()
                                    - mCurlMouseMove.x, 0);
                        } else {
                            mFlingRunnable.startUsingDistance(0
                                    - mCurlMouseMove.x, 0);
                        }

                    } else {
                        if (mAnimateOffset > 0) {
                            mFlingRunnable.startUsingDistance((getWidth() * 5)
                                            / 3 - mCurlMouseMove.x, 0);
                        } else {
                            mFlingRunnable.startUsingDistance(-(getWidth() * 2)
                                            / 3 - mCurlMouseMove.x, 0);
                        }

                    }
                    mAnimateOffset = 0;
                }
            }
        } else {
            // Stylus mode raises the recycle flag. Batched ACTION_MOVE samples are replayed oldest
            // first before the current point, so no intermediate stroke points are lost.
            recycleBitmap();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    result = myZLView.onStylusPress(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    result = myZLView.onStylusRelease(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int hs = event.getHistorySize();
                    int XX, YY;
                    for (int k = 0; k < hs; k++) {
                        XX = (int) event.getHistoricalX(k);
                        YY = (int) event.getHistoricalY(k);
                        myZLView.onStylusMovePressed(XX, YY);
                    }
                    result = myZLView.onStylusMovePressed(x, y);
                    break;
                default:
                    result = true;
                    break;
            }
        }

        return result;
    }

    /**
     * Consumes every scroll. When curls are on, it stops any running fling so the finger takes
     * over. The first scroll of a gesture anchors the curl at e1, the down point. If onCurlStart
     * refuses, the anchor stays unset, the move is not tracked, and false is returned.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        boolean result = true;

        if (!ReaderConstants.beTurnOnPageCartoon.getValue()) {
            result = true;
        } else {

            mFlingRunnable.stop(true);

            // start a new curl at the scroll's origin
            if (mCurlMouseDown.x == -1 && mCurlMouseDown.y == -1) {

                this.mCurlMouseDown.set((int) e1.getX(), (int) e1.getY());
                result = onCurlStart();

            }

            if (!(((mCurlMouseDown.x == -1) && (mCurlMouseDown.y == -1)))) {

                this.mCurlMouseMove.set((int) e2.getX(), (int) e2.getY());

                xCurrent = (int) e2.getX();
                yCurrent = (int) e2.getY();
                // xleft = x - (2w/3 - 2x/3) in integer steps; with w=600 and x=450, this is 450 -
                // (400 - 300) = 350, so the previous-page curl runs ahead of the finger.
                xleft = (int) e2.getX()
                        - ((getWidth() * 2) / 3 - (int) e2.getX() * 2 / 3);
                yleft = (int) e2.getY();
                postInvalidate();
            }
        }

        return result;
    }

    /**
     * Used when curls are off; it plays the turn sound if enabled. A leftward fling that started
     * in the left half goes through pageNext(true), and every other case calls pageForward on the
     * activity. A negative mAnimateOffset is cleared for leftward flings.
     */
    protected void pageTurn(float velocityX, ReaderActivity reader, IReader app) {
        if (ReaderConstants.PageVoice.getValue()) {
            reader.onTurnPageAudio();
        }
        if (velocityX < 0) {

            if (mAnimateOffset < 0) {
                mAnimateOffset = 0;
            }
            if (mCurlMouseDown.x < getWidth() / 2) {
                pageNext(true);

            } else {
                ReaderActivity.getInstance().pageForward();
            }

        } else {
            ReaderActivity.getInstance().pageForward();
        }
    }

    /**
     * Always returns true after the superclass has seen the fling. With curls on, the release
     * point is recorded, which stops onTouchEvent from starting its own release fling. The
     * velocity sign then decides the direction, clearing an mAnimateOffset that points the other
     * way. The sound plays only when the matching neighbour bitmap exists.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        Trace.DBGMSG(1, "Gesture:onFling %f %f\n", velocityX,
                velocityY);

        super.onFling(e1, e2, velocityX, velocityY);

        final ReaderActivity reader = ReaderActivity.getInstance();
        final IReader app = (IReader) ZLApplication.getInstance();
        if (!ReaderConstants.beTurnOnPageCartoon.getValue()) {

            pageTurn(velocityX, reader, app);
        } else {
            this.mCurlMouseUp.set((int) e2.getX(), (int) e2.getY());
            if (ReaderActivity.Instance.beLandScreen()) {
                if (velocityX < 0) {
                    if (mAnimateOffset < 0) {
                        mAnimateOffset = 0;
                    }

                    if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                        if (ReaderConstants.PageVoice.getValue()) {
                            reader.onTurnPageAudio();
                        }
                    }

                    // Landscape flings run to x=0 when leftward and to x=width when rightward.
                    mFlingRunnable.startUsingDistance(0 - (int) e2.getX(), 0);
                } else {
                    if (mAnimateOffset > 0) {
                        mAnimateOffset = 0;
                    }
                    if (mPreviousBitmap != null
                            && !mPreviousBitmap.isRecycled()) {
                        if (ReaderConstants.PageVoice.getValue()) {
                            reader.onTurnPageAudio();
                        }
                    }

                    mFlingRunnable.startUsingDistance(getWidth()
                            - (int) e2.getX(), 0);

                }

            } else {
                if (velocityX < 0) {
                    if (mAnimateOffset < 0) {
                        mAnimateOffset = 0;
                    }
                    if (mCurlMouseDown.x < getWidth() / 2) {
                        if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                            if (ReaderConstants.PageVoice.getValue()) {
                                reader.onTurnPageAudio();
                            }
                        }

                        // A portrait leftward fling from the left half aims at -2w/3 minus the
                        // xleft value onScroll uses; with w=600 and x=450, that is -400 - 350 =
                        // -750.
                        mFlingRunnable.startUsingDistance(
                                -(getWidth() * 2) / 3
                                        - ((int) e2.getX() - (getWidth() * 2 / 3 - (int) e2
                                        .getX() * 2 / 3)), 0);
                    } else {
                        if (mNextBitmap != null && !mNextBitmap.isRecycled()) {
                            if (ReaderConstants.PageVoice.getValue()) {
                                reader.onTurnPageAudio();
                            }
                        }
                        mFlingRunnable.startUsingDistance(-(getWidth() * 2) / 3
                                - (int) e2.getX(), 0);

                    }

                } else {
                    if (mAnimateOffset > 0) {
                        mAnimateOffset = 0;
                    }
                    if (mPreviousBitmap != null
                            && !mPreviousBitmap.isRecycled()) {
                        if (ReaderConstants.PageVoice.getValue()) {
                            reader.onTurnPageAudio();
                        }
                    }
                    // Portrait rightward flings run off the right edge to 5w/3; with w=600 and
                    // x=200, the distance is 1000-200=800.
                    mFlingRunnable.startUsingDistance(
                            (getWidth() * 5) / 3 - (int) e2.getX(), 0);
                }
            }

        }
        return true;
    }

    // draw bitmap on the page when page turn
    private Bitmap drawOnBitmapPage(int animateOffset, int w, int h,
                                    int drawPageOffset, Bitmap bitmap) {
        // Returns null without touching the bitmap when there is no current view. Otherwise it
        // paints into the given bitmap, allocating one when null. If paintPage fails, the bitmap
        // is recycled, including one reused from a field, and null is returned, so callers must
        // always store the return value.
        Bitmap result = null;
        ZLView myReadBookView = getCurrentView();
        if (myReadBookView != null) {
            final ZLAndroidPaintContext context = ZLAndroidPaintContext
                    .Instance();
            if (bitmap == null) {
                bitmap = creatRawBitmap(w, h);
            }
            Canvas myNewCanvas = new Canvas(bitmap);
            // beginPaint binds the shared paint context to this canvas; endPaint must follow
            // paintPage before the context is used for another bitmap.
            context.beginPaint(myNewCanvas);
            // Space for a vertical scrollbar is reserved only when the view shows one.
            context.setSize(w, h,
                    myReadBookView.showScrollbar() ? getVerticalScrollbarWidth()
                            : 0);
            boolean suc = myReadBookView.paintPage(animateOffset, drawPageOffset);
            context.endPaint();
            if (suc) {
                result = bitmap;
            } else {
                if (bitmap != null) {
                    bitmap.recycle();
                    System.gc();
                    System.gc();
                }
            }

        }

        return result;
    }

    /**
     * Any pending stylus points are cleared first. A tap in the left or right touch rect from
     * getTouchRect turns a page, animated when curls are on. A tap anywhere else toggles the page
     * seekbar and hides the goto-page UI. Always returns true.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Trace.DBGMSG(1, "Gesture:onSingleTapUp");
        final ReaderActivity reader = ReaderActivity.getInstance();
        Point TapPoint = new Point((int) e.getX(), (int) e.getY());

        Rect rcLeftRect = getTouchRect(
                ReaderActivity.Instance.beLandScreen(), true);

        Rect rcRightRect = getTouchRect(
                ReaderActivity.Instance.beLandScreen(), false);

        ZLView view = ZLApplication.getInstance().getCurrentView();

        // clear a pending stylus annotation
        if (view instanceof ZLTextView) {
            ZLTextView textViw = (ZLTextView) (view);
            if (!textViw.beCurStylusEmpty()) {
                textViw.clearPoints();
            }
        }

        if (rcLeftRect.contains(TapPoint.x, TapPoint.y)) {
            super.onSingleTapUp(e);
            if (ReaderConstants.beTurnOnPageCartoon.getValue()) {

                // A tap during a running curl is consumed without starting another.
                if (!(((mCurlMouseDown.x == -1) && (mCurlMouseDown.y == -1)))) {
                    return true;
                }
                mCurlMouseDown.set((int) e.getX(), (int) e.getY());

                if (onCurlStart()) {
                    if (ReaderConstants.PageVoice.getValue()) {
                        reader.onTurnPageAudio();
                    }

                    // Landscape left tap: the curl corner starts at w/8 on the tapped half's edge
                    // and flies w - w/8, ending at x=width.
                    if (ReaderActivity.Instance.beLandScreen()) {
                        xCurrent = getWidth() / 8;

                        if (((int) e.getY()) <= (getHeight() / 2)) {
                            yCurrent = 1;
                        } else {
                            yCurrent = getHeight() - 1;
                        }
                        mFlingRunnable.startUsingDistance(
                                getWidth() - getWidth() / 8, 0);

                    } else {
                        // Portrait left tap: xleft starts two-thirds of the width left of the tap
                        // and flies to 5w/3; with w=600 and tap x=100, xleft is -300 and the
                        // distance is 1000+300=1300.
                        xleft = (int) e.getX() - (getWidth() * 2) / 3;

                        if (((int) e.getY()) <= (getHeight() / 2)) {
                            yleft = 5;
                        } else {
                            yleft = getHeight() - 5;
                        }

                        mFlingRunnable.startUsingDistance(
                                (getWidth() * 5) / 3 - ((int) e.getX() - (getWidth() * 2) / 3), 0);

                    }
                }

            } else {
                if (ReaderConstants.PageVoice.getValue()) {
                    reader.onTurnPageAudio();
                }

                ReaderActivity.getInstance().pageForward();
            }

        } else if (rcRightRect.contains(TapPoint.x, TapPoint.y)) {
            super.onSingleTapUp(e);
            if (ReaderConstants.beTurnOnPageCartoon.getValue()) {
                if (!(((mCurlMouseDown.x == -1) && (mCurlMouseDown.y == -1)))) {
                    return true;
                }
                this.mCurlMouseDown.set((int) e.getX(), (int) e.getY());

                if (this.onCurlStart()) {
                    if (ReaderConstants.PageVoice.getValue()) {
                        reader.onTurnPageAudio();
                    }

                    if (ReaderActivity.Instance.beLandScreen()) {
                        // Landscape right tap: the curl corner starts at 7w/8 and flies -7w/8,
                        // ending at x=0.
                        xCurrent = (getWidth() * 7) / 8;

                        if (((int) e.getY()) <= (getHeight() / 2)) {
                            yCurrent = 1;
                        } else {
                            yCurrent = getHeight() - 1;
                        }

                        mFlingRunnable.startUsingDistance(0 - (getWidth() * 7)
                                / 8, 0);
                    } else {
                        xCurrent = ((int) e.getX());

                        if (((int) e.getY()) <= (getHeight() / 2)) {
                            yCurrent = 5;
                        } else {
                            yCurrent = getHeight() - 5;
                        }

                        // Portrait right tap: the curl starts at the tap x and flies to -2w/3,
                        // fully off the left edge.
                        mFlingRunnable.startUsingDistance(-(getWidth() * 2) / 3
                                - (int) e.getX(), 0);
                    }
                }
            } else {
                if (ReaderConstants.PageVoice.getValue()) {
                    reader.onTurnPageAudio();
                }
                pageNext(true);
            }
        } else {
            // A seekbar max still at 0 is seeded from getTotalPage() - 1 before the seekbar is
            // shown.
            if (ReaderActivity.getInstance().mSeekBar.getMax() == 0) {
                ReaderActivity.getInstance().mSeekBar
                        .setMax(getTotalPage() - 1);
            }
            showPageSeekbar(!isSeekbarVisible());
            ReaderActivity.getInstance().hideGotoPage();
        }

        return true;
    }

    /**
     * Allocates an RGB_565 bitmap, which uses 2 bytes per pixel and has no alpha. On
     * OutOfMemoryError it collects garbage, builds a tenth-size bitmap (800×1200 becomes 80×120)
     * and scales it up to w×h, then frees the small one. An error during this fallback is not
     * caught here. Sizes under 10 px make a fallback dimension 0, which Bitmap.createBitmap
     * rejects.
     */
    protected Bitmap creatRawBitmap(int w, int h) {
        boolean sucess = false;
        Bitmap Bit251 = null;
        Bitmap orgBit = null;
        try {
            Bit251 = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError oom) {
            Trace.DBGMSG(4, "creatRawBitmap---MemoryError");
            Log.e("error bitmap width and height: ", "error bitmap width: " + w
                    + "bitmap height: " + h);

            if (sucess && !Bit251.isRecycled()) {
                Log.d("bitmap recycle:", "bitmap recycle!");
                Bit251.recycle();
            }

            System.gc();
            // fall back to a small bitmap scaled up to the requested size
            orgBit = Bitmap.createBitmap(w / 10, h / 10, Bitmap.Config.RGB_565);
            Bit251 = Bitmap.createScaledBitmap(orgBit, w, h, true);

            if (orgBit != null && !orgBit.isRecycled()) {
                orgBit.recycle();
                System.gc();
            }
        }
        return Bit251;
    }

    /**
     * A null view recycles the passed bitmap and returns null. Otherwise it paints page 0 of the
     * view, returning the bitmap on success or null after logging any Exception or
     * OutOfMemoryError.
     */
    protected Bitmap drawMainLayer(Canvas mainCanvas, ZLView myView, int w,
                                   int h, Bitmap bitmaps) {
        Bitmap result = null;
        if (myView == null) {
            if (bitmaps != null && !bitmaps.isRecycled()) {
                bitmaps.recycle();
                System.gc();
                System.gc();
            }

        } else {
            boolean created = false;
            // bound is non-null only while endPaint is still owed, so the finally block closes the
            // paint context after a failure without closing it twice.
            ZLAndroidPaintContext bound = null;
            try {
                if (bitmaps == null) {
                    bitmaps = creatRawBitmap(w, h);
                    created = true;
                }

                final ZLAndroidPaintContext context = ZLAndroidPaintContext
                        .Instance();
                Canvas myNewCanvas = new Canvas(bitmaps);
                context.beginPaint(myNewCanvas);
                bound = context;
                context.setSize(w, h,
                        myView.showScrollbar() ? getVerticalScrollbarWidth()
                                : 0);
                myView.paint(0);

                // The redraw is only queued here, so it runs after endPaint has finished the
                // bitmap.
                postInvalidate();

                context.endPaint();
                bound = null;
                result = bitmaps;

            } catch (Exception ex) {
                Trace.DBGMSG(4, "drawOnBitmapPage:%s",
                        ErrorUtil.printStackTrace(ex));
            } catch (OutOfMemoryError e) {
                Trace.DBGMSG(4, "drawOnBitmapPage:%s",
                        ErrorUtil.printStackTrace(e));
            } finally {
                if (bound != null) {
                    bound.endPaint();
                }
                // On failure only a bitmap allocated by this call is recycled; a caller-supplied
                // bitmap stays usable.
                if (result == null && created && bitmaps != null
                        && !bitmaps.isRecycled()) {
                    bitmaps.recycle();
                }
            }
        }

        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        // Recycles and nulls all three page bitmaps; destroyBitmaps calls this directly, so it can
        // run more than once.
        Log.d("finalize: ZLAndroidStreamBaseView:",
                "finalize: ZLAndroidStreamBaseView:");

        if (mCurrentBitmap != null) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
        }

        if (mPreviousBitmap != null) {
            mPreviousBitmap.recycle();
            mPreviousBitmap = null;
        }

        if (mNextBitmap != null) {
            mNextBitmap.recycle();
            mNextBitmap = null;
        }

        System.gc();
        System.gc();
    }

    public void destroyBitmaps() {
        Log.d("destroyBitmaps:", "destroyBitmaps:");
        try {
            // Runs the same bitmap cleanup as finalize on demand; any Throwable is printed and not
            // rethrown.
            finalize();
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

}
