/*
 * Shows one HTML page from a CHM book as paged text. parserHtmlFile() builds a BookModel from
 * mFilePath and hands its text model to an FBView, relayout() repaginates it, and onDraw paints
 * the current page through a cached bitmap once belayout is true. The owning ZLAndroidChmTocView,
 * set through setParent, supplies the neighbouring TOC entries. When the base view reports a
 * finger move out of the page, a bottom popup offers the previous or next entry, or a return to
 * the table of contents. Loading runs on worker threads, and its results come back through
 * mHandler, where ON_DRAW triggers invalidate().
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.ireader.FBView;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLPhysicalFile;
import com.gardanex.hpad.zlibrary.core.view.ZLView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;

import java.io.File;

public class ZLAndroidCHMView extends ZLAndroidStreamBaseView{
	
	/**
	 * Null until parserHtmlFile() runs and again after setFilePath() changes the path; the page
	 * queries then report 0 and gotoPage does nothing.
	 */
	private FBView mBookTextView;
	private BookModel mBookModel = null;
	public String mFilePath;
	
	/**
	 * Must be a ZLAndroidChmTocView: the popup, toolbar button and loaders cast it without
	 * checking.
	 */
	public View mParent;
		
	public static final int ON_DRAW = 1;
	
	/**
	 * 布局完成后才进行绘制
	 */
	private boolean belayout = false;
	
	/**
	 * Bound to the thread that builds the view. Worker threads use it to hand relayout and repaint
	 * requests back to that thread.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage (Message msg){
			processMessage(msg);
		}
	};
	
	private ChmJumpParagraphView mJumpView = null;
    public ZLAndroidCHMView(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
    }

    public ZLAndroidCHMView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(false);
    }

    public ZLAndroidCHMView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDrawingCacheEnabled(false);
    }
    
    
    /**
     * Only ON_DRAW is handled here; every other message code goes to the base view's handling.
     */
    @Override
	protected void processMessage(Message msg) {
		switch (msg.what)
		{
		case ON_DRAW:
			invalidate();
			break;
		default:
			super.processMessage(msg);
			break;
		}
	}
    
    public void setParent(View parent){
    	mParent = parent;
    }
    
    /**
     * The paths are compared by reference, so an equal string held in a different object still
     * counts as a change. On a change, the model and the FBView are dropped and drawing stops, so
     * the next parserHtmlFile() builds fresh ones. It returns true exactly when a reload is
     * needed.
     */
    public boolean setFilePath(String filePath){
    	boolean ret = false;
    	if (mFilePath != filePath){
    		mFilePath = filePath;
    		mBookModel = null;
    		mBookTextView = null;
    		belayout = false;
    		ret = true;
    	}
    	return ret;
    }
    
    @Override
    protected boolean invalidatePage(int page)
    {
    	return false;
    }
    
    /**
     * 跳到指定页。
     * */
    @Override
    public void gotoPage(int nPage){
    	// Before any page is loaded this does nothing. Recycling the bitmap makes the next onDraw
    	// render the new page instead of the cached one.
    	if (mBookTextView != null){
    		mBookTextView.gotoPage(nPage);
			super.recycleBitmap(mCurrentBitmap);
			invalidate();
			this.showPageSeekbar(false);
    	}
    }  

    @Override
    public int getCurrentPage()
    {
        return mBookTextView == null? 0 : mBookTextView.getCurrentPageIndex();
    }
    
    @Override
    public int getTotalPage()
    {
    	return mBookTextView == null? 0 : mBookTextView.getPageCount();
    }
    
    /**
     * belayout stays false while repaginating so onDraw draws nothing in between. It is set true
     * at the end only when mBookTextView is not null.
     */
    public void relayout(){
    	belayout = false;
    	if (mBookTextView != null){
    		mBookTextView.gotoPosition(0,0,0);
			mBookTextView.relayout();
			// Recycling the cached bitmap forces onDraw to render from the new pagination.
			super.recycleBitmap(mCurrentBitmap);
    	}
    	belayout = mBookTextView != null;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	// The first sizing, from 0x0, always repaginates; after that, only a switch between
    	// portrait and landscape does. For example, 800x480 to 780x480 returns early, while
    	// 480x800 to 800x480 repaginates. A square size on either side also falls through to a
    	// relayout.
    	if (!((oldh == 0 && oldw == 0))){
    		if ((w > h && oldw > oldh)
    				|| (w < h && oldw < oldh)){
    			return;
    		}
    	}

    	// The paint context is sized before relayout() so that pagination measures against the new
    	// dimensions.
    	ZLAndroidPaintContext.Instance().setSize(this.getWidth(), this.getHeight(), 0);
		relayout();
		invalidate();
    }
    

	@Override
	protected void onFingerOutOfPage(boolean bePre){
		// The popup is created once, on first use, and reused afterward.
		if (mJumpView == null){
			mJumpView = new ChmJumpParagraphView(this);
		}
		if (!mJumpView.isShowing()){
	        if (bePre){
	        	// At the first or last entry the popup shows chm_forepart or chm_end. onClick
	        	// ignores those two texts, so tapping them only dismisses the popup.
	        	if (((ZLAndroidChmTocView)mParent).isFirstToc()){
	        		mJumpView.setText(R.string.chm_forepart);
	        	}else{
	        		mJumpView.setText(R.string.pre_paragraph);
	        	}
			}else{
				if (((ZLAndroidChmTocView)mParent).isEndToc()){
	        		mJumpView.setText(R.string.chm_end);
	        	}else{
	        		mJumpView.setText(R.string.next_paragraph);
	        	}
			}
			mJumpView.show();
		}
	}

	/**
	 * Bottom popup with a paragraph-jump text, a back-to-TOC button and a close button. Its own
	 * mParent is the CHM page view, not the TOC host.
	 */
	class ChmJumpParagraphView implements View.OnClickListener{
		private PopupWindow mPopupWindow = null;
		
		private View mParent;
		private View mView;
		private Button mBtnClose;
		private Button mBtnBackToc;
		private TextView mTextParagraph;
		private int mTextId;
		
		ChmJumpParagraphView(View parent){
			mParent = parent;
			LayoutInflater inflater = (LayoutInflater)mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mView = inflater.inflate(R.layout.chm_paragraph_jump, null, false);
	        mPopupWindow = new PopupWindow(mView,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
	        mBtnClose = (Button)mView.findViewById(R.id.Chm_Jump_Close);
	        mBtnBackToc = (Button)mView.findViewById(R.id.Chm_back_Toc);
	        mTextParagraph = (TextView)mView.findViewById(R.id.Chm_paragraph);
	        mBtnBackToc.setOnClickListener(this);
	        mBtnClose.setOnClickListener(this);
	        mTextParagraph.setOnClickListener(this);
		}
		
		/**
		 * The string id is kept so that onClick can tell which jump the text stands for.
		 */
		public void setText(int id){
			mTextId = id;
			mTextParagraph.setText(id);
			
		}

	
		public void show(){
			if (!mPopupWindow.isShowing()){
				mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		        mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
			}
		}
			
		public void hide(){
			if (mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
		}
		
		public boolean isShowing(){
			return mPopupWindow.isShowing();
		}
		
		public void onClick(View v) {
			switch (v.getId()){
			// Reaches the TOC host in two steps, through the page view and then its mParent.
			case R.id.Chm_back_Toc:
				((ZLAndroidChmTocView)((ZLAndroidCHMView)mParent).mParent).showTocView();
				mPopupWindow.dismiss();
				break;
			case R.id.Chm_paragraph:
				// Only the next_paragraph and pre_paragraph texts trigger a load; every branch
				// dismisses the popup.
				if (mTextId == R.string.next_paragraph){
					openNextParagraph();
				}else if (mTextId == R.string.pre_paragraph){
					openPreParagraph();
				}
				mPopupWindow.dismiss();
				break;
			case R.id.Chm_Jump_Close:
				mPopupWindow.dismiss();
				break;
			}
			
		}

		@Override
        public void finalize() throws Throwable {
			super.finalize();
        }
	}
	
	private void openNextParagraph(){
		// getNextTocTree() also moves the host's current entry. A null result means there is no
		// later page, and nothing is loaded.
		TOCTree curTree = ((ZLAndroidChmTocView)mParent).getNextTocTree();
		if (curTree != null){
			parserHtmlFile(curTree);
		}
	}
	
	private void openPreParagraph(){
		TOCTree curTree = ((ZLAndroidChmTocView)mParent).getPreTocTree();
		if (curTree != null){
			parserHtmlFile(curTree);
		}
	}
	
	@Override
	protected void registerToolBar(){
		super.registerToolBar();
		// Adds a TOC button, aligned right, to the activity toolbar; tapping it returns to the
		// table of contents.
		View view = View.inflate(ReaderActivity.getInstance(), R.layout.chm_toolbar, null);
		RelativeLayout.LayoutParams paras = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paras.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ReaderActivity.getInstance().mToolBar.addView(view, paras);
		TextButton btn =(TextButton)view.findViewById(R.id.ChmView_toc); 
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ZLAndroidChmTocView)mParent).showTocView();
			}
		});

	}
	
	/**
	 * 打开Html页
	 */
	private void parserHtmlFile(TOCTree tocTree){
		((ZLAndroidChmTocView)mParent).ShowProgressDialog();
		// checkHtmlFie may extract the page from the CHM first. A null result means no usable
		// file, so the dialog is closed and the current page stays.
		String htmlPath = ((ZLAndroidChmTocView)mParent).checkHtmlFie(tocTree.gethtmlFile());
		if (htmlPath == null){
			((ZLAndroidChmTocView)mParent).CloseProgressDialog();
		}else{
			this.setFilePath(htmlPath);
			// Cleared again because setFilePath leaves belayout unchanged when the path is the
			// same; drawing stays off until the posted relayout runs.
			belayout = false;
			new Thread(new Runnable(){
				public void run()
				{
					parserHtmlFile();
					// relayout is posted so that it runs on the handler's thread. The later
					// ON_DRAW goes to the same handler's queue, so the repaint comes after the
					// repagination.
					mHandler.post(new Runnable(){
						public void run()
						{
							relayout();
						}
					});
					((ZLAndroidChmTocView)mParent).CloseProgressDialog();
					mHandler.sendEmptyMessage(ON_DRAW);
				}
			}).start();
		}
	}
	
	@Override
    protected void onDraw(final Canvas canvas) {
    	super.onDraw(canvas);
    	// Nothing is drawn until a relayout has succeeded. The page bitmap is rendered when it is
    	// missing or recycled, and again when beRecycleCurBitmap is set, unless updates are
    	// locked.
    	if (belayout){
    	final int w = this.getWidth();
    	final int h = this.getHeight();
    	if ((mCurrentBitmap == null) || mCurrentBitmap.isRecycled()) {
    		mCurrentBitmap = super.drawMainLayer(canvas, mBookTextView, w, h, mCurrentBitmap);
        }
    	if (beRecycleCurBitmap){
    		beRecycleCurBitmap = false;
    		if (!isUpdateLocked()){
				if (mCurrentBitmap != null)
				{
					mCurrentBitmap.recycle();
					mCurrentBitmap = null;
					System.gc();
					System.gc();
				}
    		
				mCurrentBitmap=super.drawMainLayer(canvas, mBookTextView, w, h, mCurrentBitmap);
	        }
    	}
    	
		// drawPageCarton decides whether the cached page bitmap is drawn on top in this frame.
		boolean isNeedDrawContentLayer = drawPageCarton(canvas);
		if (isNeedDrawContentLayer && 
				(mCurrentBitmap != null) && !mCurrentBitmap.isRecycled())
		{
			canvas.drawBitmap(mCurrentBitmap, 0, 0, mImagePaint);
		}	   
    	((ZLTextView)this.getCurrentView()).notifyLayoutThread();
    	ZLApplication.getInstance().onRepaintFinished();
    	}
  
	}
	
	public void parserHtmlFile(){
		// Both callers run this on a worker thread. If the file is missing, a toast is shown and
		// the method carries on. mBookTextView is reused when setFilePath kept it, and a new
		// FBView is created otherwise.
		IReader application = (IReader)IReader.getInstance();
		File file = new File(mFilePath);
	    if (file == null || !file.exists()){
	    	Toast.makeText(ReaderActivity.getInstance(), "文件不存在", Toast.LENGTH_SHORT).show();
	    }
	    ZLPhysicalFile zlFile = new ZLPhysicalFile(file);
	    Book book = application.createBookForFile(zlFile);
		mBookModel = BookModel.createModel(book);
		if (mBookTextView == null)
		    mBookTextView = new FBView((IReader) IReader.getInstance());
		mBookTextView.setModel(mBookModel.BookTextModel);
	}


	/**
	 * Returns null before a page has been loaded.
	 */
	@Override
	public ZLView getCurrentView() {
		return mBookTextView;
	}

}
