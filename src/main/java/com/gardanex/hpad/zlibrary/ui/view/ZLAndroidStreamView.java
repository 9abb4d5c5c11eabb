/*
 * Shows the reading ("stream") page of the current book and routes input, search, selection, pen
 * marking and text-to-speech to the current text view. Most methods get that view from the
 * ZLApplication singleton or from IReader's text view, and reach panels and toolbars through the
 * ReaderActivity singleton. onDraw rebuilds the cached page bitmap mCurrentBitmap when it is
 * missing, recycled or the wrong size. It then paints stylus writing or the selection into that
 * bitmap before copying it to the screen. State that spans calls includes the TTS cursor mTTSPos,
 * the BACK result that onKeyUp reuses, and the update lock set by enterWriting/exitWriting.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardanex.ErrorUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.FBView;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.view.ZLView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextFixedPosition;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;
import com.gardanex.hpad.zlibrary.ui.util.ZLAndroidKeyUtil;

public class ZLAndroidStreamView extends ZLAndroidStreamBaseView {
    
    /**
     * Set only by registerStreamToolBarPortrait, so it stays null when the Hebrew-epub toolbar was
     * registered; setbtnMarksBackGround and updateUI check for that.
     */
    TextButton btnMarksAdd;
    /**
     * Cursor for ttsGetSentence. Null means reading starts from the beginning, and null after a
     * call means no further sentence; ttsPrepare(false) resets it.
     */
    protected ZLTextFixedPosition mTTSPos = null;
    /**
     * Holds whether the last BACK key-down was consumed, so onKeyUp can report the same result for
     * the release; starts as true.
     */
    private boolean mBackKeyDownProcessed = true;
    
    public ZLAndroidStreamView(Context context) {
        super(context);
        // Each constructor turns off the framework drawing cache; onDraw keeps its own page bitmap
        // in mCurrentBitmap.
        setDrawingCacheEnabled(false);
    }
    
    public ZLAndroidStreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(false);
    }
    
    public ZLAndroidStreamView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(false);
    }
    
    @Override
    protected void init() {
        super.init();
        mFlingRunnable.setInterpolator();
    }
    
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // GONE closes the search panel, pen marking and the selection panel, but only when the
        // activity instance exists. INVISIBLE takes the else branch too, so search controls are
        // shown for it as well. Only VISIBLE flags the page bitmap for rebuilding on the next
        // onDraw.
        if (visibility == View.GONE) {
            if (ReaderActivity.getInstance() != null) {
                ReaderActivity.getInstance().hideStreamSearchPanel();
                enablePenMark(false);
                ReaderActivity.getInstance().showSelectionPanel(false);
            }
        } else {
            if ((ReaderActivity.getInstance() != null)
                    && (!ReaderActivity.getInstance().isHomeAndStreamSearch)) {
                ReaderActivity.getInstance().showStreamSearchControls(true);
            }
            if (visibility == View.VISIBLE)
                beRecycleCurBitmap = true;
        }
        super.onVisibilityChanged(changedView, visibility);
    }
    
    public ZLAndroidPaintContext getPaintContext() {
        return ZLAndroidPaintContext.Instance();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes on the first sizing (old size 0x0) or when the orientation flips. It is skipped
        // when old and new are both strictly portrait or both strictly landscape. For example,
        // 800x1280 to 800x1200 fails the second clause, while 1280x800 to 800x1280 passes both
        // clauses.
        if ((0 == oldh && 0 == oldw) //
                || ((w <= h || oldw <= oldh) //
                && (w >= h || oldw >= oldh))) {
            ReaderActivity.getInstance().setBelayoutValue(true);// 发生过切屏事件，需要relayout
            ZLView view = ZLApplication.getInstance().getCurrentView();
            
            // The paint context is sized to the whole view, minus the vertical scrollbar width
            // only when the current view shows a scrollbar.
            ZLAndroidPaintContext.Instance().setSize(getWidth(), getHeight(),
                    view.showScrollbar() ? getVerticalScrollbarWidth() : 0);
            Trace.DBGMSG(4, "onSizeChanged:" + ReaderActivity.getInstance().beHomeFromShelves);
            
            // Layout is not rebuilt while beHomeFromShelves is set; the scroll state below is
            // reset either way.
            if (!ReaderActivity.getInstance().beHomeFromShelves) {
                relayout();
            }
            view.onScrollingFinished(0);
            setPageToScroll(0);
        }
    }

    /**
     * Does nothing unless the activity's relayout flag is set. It then posts a relayout to IReader
     * with this view's handler and clears beHomeFromShelves. The relayout flag itself is left
     * unchanged here.
     */
    public void relayout() {
        ReaderActivity activity = ReaderActivity.getInstance();
        if (activity.getBelayoutValue()) {
        	final IReader iReader = getIReader();
            if (iReader != null) {
                iReader.requestRelayout(mHandler);
            }
            activity.beHomeFromShelves = false;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Trace.DBGMSG(1, "onDraw\n");
        final int width = getWidth();
        final int height = getHeight();
        boolean isNeedRePaintMainLayer = false;
        
        // A missing or recycled bitmap is painted fresh. An existing bitmap whose size no longer
        // matches the view is recycled and then repainted.
        if (null == mCurrentBitmap || mCurrentBitmap.isRecycled()) {
            isNeedRePaintMainLayer = true;
        } else {
            // detetemine if recycle current bitmap
            if (!curBitmapSizeFitViewSize(width, height)) {
                beRecycleCurBitmap = true;
            }
        }
        if (isNeedRePaintMainLayer || beRecycleCurBitmap) {
            if (isNeedRePaintMainLayer) {
                mCurrentBitmap = drawMainLayer(canvas, ZLApplication.getInstance().getCurrentView(),
                        width, height, mCurrentBitmap);
            } else {
                // The recycle request is cleared before the lock check, so while updates are
                // locked (see enterWriting) the existing bitmap is kept and the request is not
                // retried.
                beRecycleCurBitmap = false;
                if (!isUpdateLocked()) {
                    if (null != mCurrentBitmap) {
                        mCurrentBitmap.recycle();
                        mCurrentBitmap = null;
                        System.gc();
                        System.gc();
                    }
                    mCurrentBitmap = drawMainLayer(canvas, ZLApplication.getInstance()
                            .getCurrentView(), width, height, mCurrentBitmap);
                }
            }
        }
        
        // The page bitmap is composited only when drawPageCarton returns true.
        boolean isNeedDrawContentLayer = drawPageCarton(canvas);
        if (isNeedDrawContentLayer) {
            if (mCurrentBitmap == null || mCurrentBitmap.isRecycled()) {
            } else {
                ZLView view = ZLApplication.getInstance().getCurrentView();
                if (null != view) {
                    // Stylus writing takes precedence. Otherwise the selection is painted, but
                    // only while updates are locked and a selection exists. The current view must
                    // be a ZLTextView for these casts.
                    if (!((ZLTextView) view).beCurStylusEmpty()) {
                        drawSlaveLayer(canvas, mCurrentBitmap);
                    } else {
                        if (isUpdateLocked()) {
                            if (!((ZLTextView) view).beCurSelectionEmpty()) {
                                drawSelection(canvas, mCurrentBitmap);
                            }
                        }
                    }
                }
                // The guide is painted into mCurrentBitmap itself, so it stays there until that
                // bitmap is recycled and redrawn, as onKeyDown does on first open.
                if (ReaderConstants.isFirstOpenApp.getValue()) {
                    drawGuidBitmap(mCurrentBitmap);
                }
                canvas.drawBitmap(mCurrentBitmap, 0, 0, mImagePaint);
            }
        }
        
        ((ZLTextView)ZLApplication.getInstance().getCurrentView()).notifyLayoutThread();
        
        // This and the layout-thread notification above run on every draw, even when nothing was
        // copied to the screen.
        ZLApplication.getInstance().onRepaintFinished();
    }
    
    /**
     * Paints the current view's writing into the page bitmap, clipped to the main canvas's clip
     * bounds so only the area being redrawn changes. Returns true only when painting finished. It
     * returns false with no view, with empty stylus data, or after a logged exception or
     * OutOfMemoryError; onDraw ignores the result.
     */
    private boolean drawSlaveLayer(Canvas mainCanvas, Bitmap bitmap) {
        boolean isSuccess = false;
        ZLView textView = ZLApplication.getInstance().getCurrentView();
        if (null != textView) {
            if (((ZLTextView) textView).beCurStylusEmpty()) {
                isSuccess = false;
            } else {
                try {
                    ZLAndroidPaintContext context = ZLAndroidPaintContext.Instance();
                    final Canvas canvas = new Canvas(bitmap);
                    Rect r1 = mainCanvas.getClipBounds();
                    canvas.clipRect(r1);
                    context.beginPaint(canvas);
                    textView.paintWriting();
                    context.endPaint();
                    isSuccess = true;
                } catch (Exception e) {
                    Trace.DBGMSG(4, "drawSlaveLayer:%s", ErrorUtil.printStackTrace(e));
                } catch (OutOfMemoryError e) {
                    Trace.DBGMSG(4, "drawSlaveLayer:%s", ErrorUtil.printStackTrace(e));
                }
            }
        }
        return isSuccess;
    }
    
    /**
     * Repaints the view's content, including the selection, into the page bitmap within the main
     * canvas's clip bounds. Failures are logged under the drawSlaveLayer tag.
     */
    private void drawSelection(Canvas mainCanvas, Bitmap bitmap) {
        try {
            ZLAndroidPaintContext context = ZLAndroidPaintContext.Instance();
            ZLView textView = (ZLView) ZLApplication.getInstance().getCurrentView();
            final Canvas canvas = new Canvas(bitmap);
            Rect r1 = mainCanvas.getClipBounds();
            canvas.clipRect(r1);
            
            Log.e("TXT", "clipRect:" + r1);
            
            context.beginPaint(canvas);
            textView.paint(0);
            context.endPaint();
            
        } catch (Exception e) {
            Trace.DBGMSG(4, "drawSlaveLayer:%s", ErrorUtil.printStackTrace(e));
        } catch (OutOfMemoryError e) {
            Trace.DBGMSG(4, "drawSlaveLayer:%s", ErrorUtil.printStackTrace(e));
        }
    }
    
    private void drawGuidBitmap(Bitmap bitmap) {
        try {
            // A Canvas on an immutable bitmap throws IllegalStateException, which is caught and
            // logged. The overload receives the bitmap's own dimensions, not the view's.
            final Canvas canvas = new Canvas(bitmap);
            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();
            drawGuidBitmap(canvas, w, h);
        } catch (IllegalStateException e) {
            Trace.DBGMSG(4, "drawGuidBitmap:%s", ErrorUtil.printStackTrace(e));
        } catch (Exception e) {
            Trace.DBGMSG(4, "drawGuidBitmap:%s", ErrorUtil.printStackTrace(e));
        }
    }
    
    /**
     * Written by setPageToScroll, which onSizeChanged calls with 0 after each handled size change.
     */
    private int myViewPageToScroll = 0;
    
    private void setPageToScroll(int viewPage) {
        if (myViewPageToScroll != viewPage) {
            myViewPageToScroll = viewPage;
        }
    }
    
    /**
     * Both arguments are ignored; postInvalidate only schedules a repaint and can be called off
     * the UI thread.
     */
    void scrollToPage(int viewPage, int shift) {
        postInvalidate();
    }
    
    /**
     * Codes 1 and 3 call pageNext(false), codes 2 and 4 call pageNext(true), and any other value
     * only repaints.
     */
    void startAutoScrolling(int viewPage) {
        if (viewPage == 1) {
            pageNext(false);
        } else if (viewPage == 2) {
            pageNext(true);
        } else if (viewPage == 3) {
            pageNext(false);
        } else if (viewPage == 4) {
            pageNext(true);
        }
        postInvalidate();
    }
    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // A trackball press is handled as a DPAD_CENTER key-down with a null event. Movement is
        // scaled by 10 before reaching the view, so x = 0.3 becomes 3. Every trackball event is
        // reported as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
        } else {
            ZLApplication.getInstance().getCurrentView()
                    .onTrackballRotated((int) (10 * event.getX()), (int) (10 * event.getY()));
        }
        return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyProcessed = true;
        
        // On first open, any key discards the page bitmap so the next onDraw rebuilds it from the
        // view, and the key counts as processed.
        if (beIsFirstOpenApp()) {
            // Invalidate current bitmap.
            if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                mCurrentBitmap.recycle();
                mCurrentBitmap = null;
                System.gc();
                System.gc();
            }
            invalidate();
        } else {
            // The base handler gets the key first; if it consumes it, the search panel is hidden
            // and its results cleared.
            if (super.onKeyDown(keyCode, event)) {
                ReaderActivity.getInstance().hideStreamSearchPanelAndClear();
            } else {
            	// The application singleton must be an IReader for this cast.
            	final IReader iReader = (IReader) ZLApplication.getInstance();
                String stringData = null;
                final BookModel bookModel;
                
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // BACK first leaves selection mode. With no selection, a book of file type
                        // 1 switches to the Hebrew main screen. Other books run the action bound
                        // to the key name, and with no book loaded the key is not processed.
                        if (isSelectionEnabled()) {
                            enableSelect(false);
                        } else {
                            bookModel = (BookModel) getAppBookModel().get();
                            if (bookModel != null) {
                                if (bookModel.mFileType == 1) {
                                    keyProcessed = ReaderActivity.Instance.switchToHebMain();
                                } else {
                                    stringData = ZLAndroidKeyUtil.getKeyNameByCode(keyCode);
                                    keyProcessed = ZLApplication.getInstance().doActionByKey(
                                            stringData);
                                }
                            } else {
                                keyProcessed = false;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up and down move one line only when line scrolling is enabled; otherwise
                        // the key is left unprocessed.
                        if (iReader.EnableLineScroll.getValue()) {
                            ZLApplication.getInstance().getCurrentView().onTrackballRotated(0, -1);
                        } else {
                            keyProcessed = false;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (iReader.EnableLineScroll.getValue()) {
                            ZLApplication.getInstance().getCurrentView().onTrackballRotated(0, 1);
                        } else {
                            keyProcessed = false;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        stringData = ZLAndroidKeyUtil.getKeyNameByCode(keyCode);
                        keyProcessed = ZLApplication.getInstance().doActionByKey(stringData);
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                        stringData = ZLAndroidKeyUtil.getKeyNameByCode(keyCode);
                        keyProcessed = ZLApplication.getInstance().doActionByKey(stringData);
                        break;
                    default:
                        keyProcessed = false;
                        break;
                }
            }
        }
        // Only BACK records its result, so onKeyUp answers the release the same way as the press.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyDownProcessed = keyProcessed;
        }
        return keyProcessed;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume, center and enter releases are always consumed; BACK mirrors its key-down result;
        // all other keys are passed on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return true;
            case KeyEvent.KEYCODE_BACK:
                return mBackKeyDownProcessed;
            default:
                return false;
        }
    }
    
    @Override
    protected void processMessage(Message msg) {
        switch (msg.what) {
        
            // A relayout-end message is consumed here and not passed to the base class.
            case MessageUtil.MSG_RELAYOUT_END:
                break;
            case MessageUtil.MSG_STREAM_RESET:
                resetting();
                break;
            
            default:
                super.processMessage(msg);
        }
    }

    private void resetting() {
        final IReader ireader = (IReader) IReader.getInstance();
        // The existing comment requires the color reset to come before the profile name. The
        // background refresh then uses the new profile, and the remaining settings are reset
        // before the settings view is rebuilt.
        ireader.resetColor();
        // 颜色路径更改需要在颜色重置后设置，设置到默认路径
        ireader.setColorProfileName("defaultLight");
        ReaderActivity.getInstance().refreshStreamBackground();
        ireader.resetVoice();
        ireader.resetAutopage();
        ireader.resetFontSize();
        ireader.resetFont();
        ireader.resetReadingEffect();
        ireader.resetDictionary();
        ReaderActivity.getInstance().myStreamSettingView.initSettingView(false);
        // Relayout goes through the activity's stream view handler, which must be a
        // ZLAndroidBookView for this cast.
        ireader.requestRelayout(((ZLAndroidBookView) ReaderActivity.getInstance().mStreamView).mHandler);
        ireader.repaintView();
    }
    
    @Override
    protected boolean invalidatePage(int nPage) {
        // Always false; this view does no per-page invalidation.
        return false;
    }
    
    @Override
    public boolean onDown(MotionEvent e) {
        Trace.DBGMSG(1, "Gesture:onDown");
        // Returns true so the gesture that begins with this down event counts as handled.
        return true;
    }
    
    @Override
    public void enablePenMark(boolean enable) {
        // Forwards to the current FBView and then the base class, only when the application and a
        // current view exist; the view must be an FBView.
        if (ZLApplication.getInstance() != null) {
            ZLView view = ZLApplication.getInstance().getCurrentView();
            if (null != view) {
                ((FBView) view).enablePenMark(enable);
                super.enablePenMark(enable);
            }
        }
        
    }
    
    public void enableSelect(boolean enable) {
        FBView fbView = (FBView) ZLApplication.getInstance().getCurrentView();
        if (null != fbView) {
            // Enabling hides all panels and turns highlighting off on the selection panel for an
            // epub from Hebrew, and on otherwise. Disabling hides the panel, which also clears the
            // text selection, but only if it is showing.
            if (enable) {
                ReaderActivity.getInstance().hideAllPanels();
                if (ReaderActivity.getInstance().getMySelectionPanel() != null) {
                    if (beEpubFromHeb) {
                        ReaderActivity.getInstance().getMySelectionPanel().setHighLight(false);
                    } else {
                        ReaderActivity.getInstance().getMySelectionPanel().setHighLight(true);
                    }
                }
                
            } else {
                if (ReaderActivity.getInstance().getMySelectionPanel() != null) {
                    if (ReaderActivity.getInstance().getMySelectionPanel().isShowing()) {
                        hideSelectionPanel();
                    }
                }
            }
            // The view's selection flag and the finger mode are updated even when no panel exists.
            fbView.enableSelect(enable);
            enableStreamSelect(enable);
        }
        
    }
    
    /**
     * Assumes the selection panel exists; enableSelect checks this before calling.
     */
    public void hideSelectionPanel() {
        ReaderActivity.getInstance().getMySelectionPanel().hide();
        ((ZLTextView) ZLApplication.getInstance().getCurrentView()).clearTextSelection();
    }
    
    public void enableStreamSelect(boolean enable) {
        if (enable) {
            // Selection uses finger mode 4; disabling returns to mode 0.
            setFingerMode(4);
        } else {
            setFingerMode(0);
        }
    }
    
    public boolean isSelectionEnabled() {
        ZLView view = ZLApplication.getInstance().getCurrentView();
        // False when there is no current view.
        boolean selected = false;
        if (null != view) {
            selected = ((FBView) view).isSelectionEnabled();
        }
        return selected;
    }
    
    @Override
    public void beginPenMarkWrite() {
        ZLView view = ZLApplication.getInstance().getCurrentView();
        if (null != view) {
            ((FBView) view).beginPenMarkWrite();
            super.beginPenMarkWrite();
        }
    }
    
    @Override
    public void beginPenMarkErase() {
        ZLView view = ZLApplication.getInstance().getCurrentView();
        if (null != view) {
            ((FBView) view).beginPenMarkErase();
            super.beginPenMarkErase();
        }
    }
    
    @Override
    public void undo() {
        ZLView view = ZLApplication.getInstance().getCurrentView();
        if (null != view) {
            view.undo();
            super.undo();
        }
    }
    
    @Override
    public void clear() {
        ZLView view = ZLApplication.getInstance().getCurrentView();
        if (null != view) {
            ((FBView) view).clear();
            super.clear();
        }
    }
    
    @Override
    public void endPenMark() {
        ZLView view = ZLApplication.getInstance().getCurrentView();
        if (null != view) {
            ((FBView) view).endPenMark();
            super.endPenMark();
        }
    }
    
    @Override
    public void gotoPage(int nPage) {
    	// Moves the text view, repaints, then hides the page seekbar. This method and the two page
    	// queries below assume getIReader() is not null.
    	final IReader iReader = getIReader();
        iReader.getTextView().gotoPage(nPage);
        invalidate();
        showPageSeekbar(false);
    }
    
    @Override
    public int getCurrentPage() {
    	final IReader iReader = getIReader();
        return iReader.getTextView().getCurrentPageIndex();
    }
    
    @Override
    public int getTotalPage() {
    	final IReader iReader = getIReader();
        return iReader.getTextView().getPageCount();
    }
    
    public void setbtnMarksBackGround(boolean behave) {
        if (btnMarksAdd == null) {
            return;
        }
        // True selects the delete-bookmark drawable, false the add-bookmark drawable; nothing
        // happens before the standard toolbar is registered.
        if (behave) {
            btnMarksAdd.setBackgroundResource(R.drawable.toolbar_marksdelete_effect);
        } else {
            btnMarksAdd.setBackgroundResource(R.drawable.toolbar_marksadd_effect);
        }
    }
    
    @Override
    public boolean updateUI() {
        boolean backer = false;
        // 希伯来文epub横屏的udpateUI特殊处理
        if (beEpubFromHeb) {
            backer = super.updateUI();
        } else {
            // After a successful base update, the bookmark button reflects the current page. In
            // landscape, a mark on the current page or the next one selects the delete drawable:
            // with page 10 shown and a mark on 11, delete is shown.
            if (super.updateUI()) {
                ZLView view = ZLApplication.getInstance().getCurrentView();
                ZLTextView zlTextView = (ZLTextView) view;
                int page = zlTextView.getCurrentPageIndex();
                if (null != btnMarksAdd) {
                    if (ReaderActivity.getInstance().beLandScreen()) {
                        if (((FBView) view).isHaveBookMark(page)
                                || ((FBView) view).isHaveBookMark(page + 1)) {
                            btnMarksAdd
                                    .setBackgroundResource(R.drawable.toolbar_marksdelete_effect);
                        } else {
                            btnMarksAdd.setBackgroundResource(R.drawable.toolbar_marksadd_effect);
                        }
                    } else {
                        if (((FBView) view).isHaveBookMark(page)) {
                            btnMarksAdd.setBackgroundResource(R.drawable.toolbar_marksdelete_effect);
                        } else {
                            btnMarksAdd.setBackgroundResource(R.drawable.toolbar_marksadd_effect);
                        }
                    }
                }
                backer = true;
            } else {
                backer = false;
            }
        }
        return backer;
    }
    
    @Override
    protected void registerToolBar() {
        // The base toolbar is registered first, then one of two right-aligned variants is added to
        // the activity toolbar.
        super.registerToolBar();
        if (beEpubFromHeb) {
            registerStreamToolBarPortraitForHebEpub();
        } else {
            registerStreamToolBarPortrait();
        }
    }
    
    /**
     * Adds library and contents buttons. The library button is null-checked but the contents
     * button is not, and the listener dispatches by view id.
     */
    private void registerStreamToolBarPortraitForHebEpub() {
        View child = View.inflate(ReaderActivity.getInstance(),
                R.layout.stream_toolbar_portrait_for_heb_epub, null);
        RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paras.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ReaderActivity.getInstance().mToolBar.addView(child, paras);
        final TextButton btnLibrary = (TextButton) child.findViewById(R.id.streamView_library_heb_epub);
        final TextButton btnToc = (TextButton) child.findViewById(R.id.streamView_toc_heb_epub);
        final OnClickListener listener = new TextButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id;
                if (v != null && (v instanceof TextButton)) {
                    id = v.getId();
                    switch (id) {
                        case R.id.streamView_library_heb_epub:
                            ReaderActivity.getInstance().onBookshelf();
                            break;
                        case R.id.streamView_toc_heb_epub:
                            ReaderActivity.getInstance().onStreamToc();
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
        btnToc.setOnClickListener(listener);
    }

    private void registerStreamToolBarPortrait() {
        View child = View.inflate(ReaderActivity.getInstance(), R.layout.stream_toolbar_portrait,
                null);
        RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paras.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ReaderActivity.getInstance().mToolBar.addView(child, paras);
        TextButton btnPenMark = (TextButton) child.findViewById(R.id.streamView_penmark);
        // Stored in the field so updateUI and setbtnMarksBackGround can switch its drawable later.
        btnMarksAdd = (TextButton) child.findViewById(R.id.streamView_marksadd);
        TextButton btnToc = (TextButton) child.findViewById(R.id.streamView_toc);
        OnClickListener listener = new TextButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id;
                if (v != null && (v instanceof TextButton)) {
                    id = v.getId();
                    switch (id) {
                        case R.id.streamView_penmark:
                            ReaderActivity.getInstance().onPenMark();
                            break;
                        case R.id.streamView_marksadd:
                            ReaderActivity.getInstance().onAddBookmark();
                            break;
                        case R.id.streamView_toc:
                            ReaderActivity.getInstance().onStreamToc();
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        btnPenMark.setOnClickListener(listener);
        btnMarksAdd.setOnClickListener(listener);
        btnToc.setOnClickListener(listener);
    }
    
    /**
     * Runs a search with fixed flags on IReader's text view and returns its int result.
     */
    public int find(String pattern) {
        return ((IReader) IReader.getInstance()).getTextView().search(pattern, true, false, false,
                false);
    }
    
    public void clearFindResults() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        textView.clearFindResults();
    }
    
    /**
     * findPrevious and findNext are synchronized on this view, so they cannot run at the same
     * time.
     */
    public synchronized void findPrevious() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        textView.findPrevious();
    }
    
    public synchronized void findNext() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        textView.findNext();
    }
    
    public boolean canFindNext() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        return textView.canFindNext();
    }
    
    public boolean canFindPrevious() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        return textView.canFindPrevious();
    }
    
    public boolean applyUnderToSelection() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        return textView.applyUnderToSelection();
    }
    
    public final String getSelectionString() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        return textView.getSelectionString();
    }
    
    public boolean applyHighlightingToSelection() {
    	final IReader iReader = getIReader();
        ZLTextView textView = iReader.getTextView();
        return textView.applyHighlightingToSelection();
    }
    
    @Override
    public void deactivate() {
        super.deactivate();
    }
    
    @Override
    public void enterWriting() {
        Trace.DBGMSG(1, "enterWriting");
        lockUpdate();
    }
    
    @Override
    public void exitWriting() {
        Trace.DBGMSG(1, "exitWriting");
        unlockUpdate();
    }
    
    @Override
    public boolean ttsPrepare(boolean isContinue) {
        // A fresh start clears the cursor so reading begins again. The return value reports
        // whether the text view has any words.
        if (!isContinue) {
            mTTSPos = null;
        }
        return getIReader().getTextView().isHaveWord();
    }
    
    @Override
    public void ttsExit() {
    	final IReader iReader = getIReader();
        if (null != iReader) {
            iReader.clearTTSMark();
            iReader.clearTTS();
        }
    }
    
    @Override
    public boolean ttsGetSentence(StringBuffer readStringBuffer) {
    	// Empties the buffer and fetches the sentence after mTTSPos, storing the returned
    	// position. With no reader or buffer, the cursor is unchanged and the previous state
    	// decides the result.
    	final IReader iReader = getIReader();
        if (null != iReader && null != readStringBuffer) {
            readStringBuffer.delete(0, readStringBuffer.length());
            mTTSPos = (ZLTextFixedPosition) iReader.getTTSString(mTTSPos, readStringBuffer);
        }
        return null == mTTSPos ? false : true;
    }
    
    @Override
    public boolean getPageWords(StringBuffer readStringBuffer, int page) {
        boolean isGetPageWord = false;
        ZLView textview = ZLApplication.getInstance().getCurrentView();
        if (null != textview) {
            // Pages outside 0..total-1 return false with the buffer untouched; with 5 pages, page
            // 5 is rejected. A blank page leaves the buffer emptied and returns false.
            if (page < 0 || page >= getTotalPage()) {
                return isGetPageWord;
            }
            readStringBuffer.delete(0, readStringBuffer.length());
            String strPageWords = ((FBView) textview).GetPageWordElementString(page);
            if (null != strPageWords && !strPageWords.trim().equals("")) {
                readStringBuffer.append(strPageWords);
                isGetPageWord = true;
            }
        }
        return isGetPageWord;
    }
    
    protected boolean isTTSHasNext() {
        return null != mTTSPos ? true : false;
    }
    
    @Override
    public void postGotoPosition() {
        // The update message is sent only while the page seekbar is visible.
        if (isSeekbarVisible()) {
            mHandler.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);
        }
    }
    
    @Override
    public ZLView getCurrentView() {
        return ZLApplication.getInstance().getCurrentView();
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

}
