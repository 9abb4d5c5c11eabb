/*
 * An abstract base for paged book views built on ZLAndroidBookView. It turns horizontal flings
 * into page turns through onFlyingTurnDownPage and maps a trackball press to the centre D-pad key.
 * When it is the visible view, it reports size changes to the shared paint context and its
 * handler. It also keeps a paint-prepare worker thread and lists of visible and loading pages,
 * which deactivate clears. The page methods and thread creation here return defaults for
 * subclasses to override.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gardanex.Trace;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.reader.ui.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class ZLAndroidFormatBookView extends ZLAndroidBookView { 

	public ZLAndroidFormatBookView(Context context) {
		super(context);
		// Every constructor turns off the drawing cache.
		setDrawingCacheEnabled(false); 
	}

	public ZLAndroidFormatBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);
	}

	public ZLAndroidFormatBookView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDrawingCacheEnabled(false);
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The KeyEvent passed on is null, so any onKeyDown override reached this way must
			// accept null. Every trackball event is consumed.
			onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
		return true;
	}
	
	@Override
	protected void onFinishFling(boolean isTouch) {
		super.onFinishFling(isTouch);
		// postInvalidate can be called from any thread. It schedules a redraw once the fling ends.
		postInvalidate();	
	}
	
	protected abstract void onFlyingTurnDownPage(boolean isTurnToRight, MotionEvent ev);
	
	protected Thread mPaintPrepareThread = null;
	/**
	 * deactivate stops the worker only while this is true, so a subclass's worker must set it when
	 * it starts.
	 */
	protected boolean mPaintRunning = false;
	protected boolean invalidatePage(int nPage) {
		return false;
	};
	
	/**
	 * 20 is only the starting capacity, not a limit.
	 */
	protected final List<Integer> mVisiblePages = new ArrayList<Integer>(20);
	protected final List<Integer> mLoadPages = new ArrayList<Integer>(20);
	
	protected final Point mPenDownPoint = new Point(0, 0);
	protected final Point mPenMovePoint = new Point(0, 0);
	
	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {    
		// Only the view that ReaderActivity reports as visible resizes the shared paint context
		// and posts MSG_SIZECHANGE, with the current page in arg1.
		if (this == ReaderActivity.getInstance().getVisiableView()) {
			ZLAndroidPaintContext.Instance().setSize(this.getWidth(),
					this.getHeight(), 6);
			Message msg = mHandler.obtainMessage(MessageUtil.MSG_SIZECHANGE);
			msg.arg1 = this.getCurrentPage();
			mHandler.sendMessage(msg);
		}   
	} 
	
	@Override
	public int getCurrentPage() {
		return 0;
	}
	
	@Override
	public int getTotalPage() {
		return 0;
	}
	
	@Override
	public void gotoPage(int nPage) {
	}

	/**
	 * The distances are in pixels and the velocity is in pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 30;
	private static final int FLING_MAX_DISTANCE = 60;
    // X velocity
	private static final int FLING_MIN_VELOCITY = 500; 
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Trace.DBGMSG(1, "Gesture:onFling %f %f\n", velocityX, velocityY);
		super.onFling(e1, e2, velocityX, velocityY);
		//Right&left is to turn page
		Log.e("<===X--V===>","V---X:"+Math.abs(velocityX));
		Log.e("<===X--Dis===>","distance:"+Math.abs(e2.getX()- e1.getX()));	
		Log.e("<===Y--Dis===>","distance:"+Math.abs(e2.getY()- e1.getY()));
		// A page turns when the horizontal speed exceeds 500, or when it moves over 30 px sideways
		// and under 60 px vertically. For example dx=-40, dy=10, v=200 passes on distance and
		// turns left, and v=600 with dx=+5 turns right whatever dy is. A dx of zero takes the left
		// branch, and the fling is always reported as handled.
		if (Math.abs(velocityX) > FLING_MIN_VELOCITY ||
				(Math.abs(e2.getX()- e1.getX()) > FLING_MIN_DISTANCE &&
						Math.abs(e2.getY()- e1.getY()) < FLING_MAX_DISTANCE)){
			if((e2.getX()- e1.getX())>0){
				Log.v("<===Right===>", "<===Right===>");
				onFlyingTurnDownPage(true, e2);
			}else{
				Log.v("<===Left===>", "<===Left===>");	
				onFlyingTurnDownPage(false,e2);
			}
		}
		return true;
	}
	
	/**
	 * A terminated thread is dropped so a new one can be made. A thread in any other state is kept
	 * and no second one is created. The default createPaintPrepareThread makes nothing, so
	 * subclasses must assign mPaintPrepareThread.
	 */
	public void startLoadThread() {
		if (mPaintPrepareThread != null) {
			if (mPaintPrepareThread.getState() == Thread.State.TERMINATED)
				mPaintPrepareThread = null;
		}
		if (mPaintPrepareThread == null)
			createPaintPrepareThread();
	}

	protected boolean createPaintPrepareThread() {
		return false;
	}
	
	/**
	 * The thread reference survives interruption, so startLoadThread replaces it only after it has
	 * terminated.
	 */
	@Override  
	public void deactivate() {   
		mVisiblePages.clear();
		mLoadPages.clear();
		if (mPaintPrepareThread != null) { 
			if (mPaintRunning) { 
				mPaintRunning = false;
				mPaintPrepareThread.interrupt();
			}
		} 
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg1) {
		// While the first-open check holds, touches trigger a redraw and still reach the
		// superclass, but key presses are swallowed.
		if (beIsFirstOpenApp()) {
            invalidate();
		}
		return super.onTouchEvent(arg1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (beIsFirstOpenApp()) {
            invalidate();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Draws the guide image at the view's current size.
	 */
	public void drawGuidBitmap(Canvas canvas){
		int w = this.getWidth();
		int h = this.getHeight();
		drawGuidBitmap(canvas, w, h);
	}

}
