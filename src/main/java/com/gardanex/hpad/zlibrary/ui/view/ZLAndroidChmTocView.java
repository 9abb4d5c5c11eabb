/*
 * Holds a CHM book's table of contents and its HTML page view in one LinearLayout, switching
 * between a portrait TOC, a landscape TOC and the ZLAndroidCHMView. setParentView must run first:
 * it inflates both TOC layouts, creates the page view and looks up the child widgets. setToc and
 * setChmReader then supply the tree and the parser. A tap on a TOC entry resolves its HTML file,
 * extracting it from the CHM when it is not on disk, and parses it on a worker thread.
 * SHOW_HTML_END then brings the page view in with an animation, while mCurTOCTree tracks the entry
 * the previous and next queries walk from.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.AnimationUtil;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.OnTocTreeClickListener;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.TOCAdapter;
import com.gardanex.parser.chm.ReaderChmParser;

import java.io.File;
import java.util.Iterator;

public class ZLAndroidChmTocView extends LinearLayout{
	
	private View mTocView_horizontal;
	private View mTocView;
	private TextView mBookTitle;
	private TextButton mBtnReturnShelves;
	private ListView mTocListView;
	private TextView mBookTitle_horizontal;
	private TextButton mBtnReturnShelves_horizontal;
	private ListView mTocListView_horizontal;
	/**
	 * Created in setParentView, which sets this view as its parent.
	 */
	public ZLAndroidCHMView mChmHtmlView;
	
	private ViewGroup myParentView = null;
	private String mBookName;
	/**
	 * The neighbour queries walk this tree in its iterator's order and treat entries without
	 * children as pages.
	 */
	private TOCTree mTOCTree = null;
	private TreeClickListener mListener = new TreeClickListener();
		
	public static final int SHOW_HTML_END = 1;
	
	private ProgressDialog mprogressDialog;

	private ReaderChmParser mParser;
	/**
	 * Set on each TOC tap and moved by getPreTocTree/getNextTocTree. Every neighbour query
	 * dereferences it, so a TOC entry must have been opened first.
	 */
	private TOCTree mCurTOCTree;
	
	public Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			processMessage(msg);
		}

	};
	
	
	/**
	 * 当任务完成后，统一调用这个函数来刷屏
	 * 
	 */
	protected void processMessage(Message msg)
	{
		// Sent after a worker thread finishes parsing; the dialog is closed before the page view
		// animates in.
		switch (msg.what)
		{
		case SHOW_HTML_END:
			CloseProgressDialog();
			showHtmlView();
			break;
		}
	}    	
	
	public View.OnClickListener setClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Both return buttons, portrait and landscape, lead back to the bookshelf.
			case R.id.returnShelves:
			case R.id.returnShelveshorizontal:
				ReaderActivity.getInstance().onBookshelf();
				break;

			}
		}
	};
	
	public ZLAndroidChmTocView(Context context){
		super(context);
		setWillNotDraw(false);
	}
	
	public ZLAndroidChmTocView(Context context, AttributeSet attrs){
		super(context, attrs);
		setWillNotDraw(false);
	}
	
	public void setParentView(ViewGroup parentView){
		myParentView = parentView;
		
		// findViewById works below because both inflated layouts are added as children first. All
		// three children start GONE, and refreshView or showHtmlView decides which one appears.
		LayoutInflater inflater = (LayoutInflater)myParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTocView_horizontal = inflater.inflate(R.layout.chm_toc_horizontal, null);
		mTocView = inflater.inflate(R.layout.chm_toc, null);
		mChmHtmlView = new ZLAndroidCHMView(getContext());
		mChmHtmlView.setParent(this);
		addView(mTocView);
		addView(mTocView_horizontal);
		addView(mChmHtmlView);
		mTocView.setVisibility(View.GONE);
		mTocView_horizontal.setVisibility(View.GONE);
		mChmHtmlView.setVisibility(View.GONE);
		mBookTitle = (TextView)findViewById(R.id.booktitle);
		mBtnReturnShelves = (TextButton)findViewById(R.id.returnShelves);
		mTocListView = (ListView)findViewById(R.id.chm_toc_list);
		mBookTitle_horizontal = (TextView)findViewById(R.id.booktitlehorizontal);
		mBtnReturnShelves_horizontal = (TextButton)findViewById(R.id.returnShelveshorizontal);
		mTocListView_horizontal = (ListView)findViewById(R.id.chm_toc_list_horizontal);
		
		if (mBtnReturnShelves != null){
			mBtnReturnShelves.setOnClickListener(setClickListener);
		}
		if (mBtnReturnShelves_horizontal != null){
			mBtnReturnShelves_horizontal.setOnClickListener(setClickListener);
		}
	}
	
	public void refreshView(){
		// The TOC views are touched only while the page view is hidden. The layout is chosen by
		// screen orientation.
		if (mChmHtmlView.getVisibility() != View.VISIBLE){
			if (ReaderActivity.getInstance().beLandScreen()){
				mTocView_horizontal.setVisibility(View.VISIBLE);
				mTocView.setVisibility(View.GONE);
			}else{
				mTocView.setVisibility(View.VISIBLE);
				mTocView_horizontal.setVisibility(View.GONE);
			}
		}
	}
	
	public void setFileName(String name){
		mBookName = name;
		if (mBookTitle != null && mBookName != null){
			mBookTitle.setText(mBookName);
		}
		if (mBookTitle_horizontal != null && mBookName != null){
			mBookTitle_horizontal.setText(mBookName);
		}
	}
	
	/**
	 * Drops the anchor after the last '#': "ch1.htm#sec2" gives "ch1.htm". A value without '#', or
	 * null, comes back unchanged.
	 */
	private String getHtmlFilePath(String values){
		int nPos;
		if (values == null){
			values = null;
		}else{
			nPos = values.lastIndexOf('#');
			if (nPos != -1){
				values = values.substring(0, nPos);
			}
		}
		return values;
	}
	
	/**
	 * 当前章节是否第一章
	 */
	public boolean isFirstToc(){
		// Texts are compared by reference, so a match needs the same string object. The walk stops
		// at the current entry and remembers the last childless entry before it. The result is
		// true when no such entry exists or its text is null.
		Iterator<TOCTree> itTravel = mTOCTree.iterator();
		TOCTree preToc = null;
		TOCTree cur = null;
		while(itTravel.hasNext()){
			cur = itTravel.next();
			if (cur == null){
				continue;
			}
			if (cur.getText() == mCurTOCTree.getText()){
				break;
			}
			if (!cur.hasChildren()){
				preToc = cur;
			}
		}
		return ((preToc == null) || (preToc.getText() == null)) ? true:false;
	}
	
	public boolean isEndToc(){
		// After the current entry, the first childless entry whose file differs, ignoring anchors,
		// counts as a following page. For example, with the current entry at "a.htm#1", "a.htm#2"
		// is skipped and "b.htm" ends the search.
		Iterator<TOCTree> itTravel = mTOCTree.iterator();
		boolean beFind = false;
		TOCTree next = null;
		TOCTree cur = null;
		while(itTravel.hasNext()){
			cur = itTravel.next();
			if (beFind && !cur.hasChildren()){
				String curPath = getHtmlFilePath(mCurTOCTree.gethtmlFile());
				String tocPath = getHtmlFilePath(cur.gethtmlFile());
				if (!curPath.equals(tocPath)){
					next = cur;
					break;
				}
			}
			if (!beFind && (cur.getText() == mCurTOCTree.getText())){
				beFind = true;
			}
		}
		return (next == null) ? true:false;
	}
	
	/**
	 * 得到前一章节的tree
	 */
	public TOCTree getPreTocTree(){
		// The walk stops at the first entry whose file, ignoring anchors, matches the current one,
		// not at the current entry itself. It returns the last childless entry before that point
		// and makes it the current entry, even when the result is null.
		Iterator<TOCTree> itTravel = mTOCTree.iterator();
		TOCTree cur = null;
		TOCTree preToc = null;
		while(itTravel.hasNext()){
			cur = itTravel.next();
			String curPath = getHtmlFilePath(mCurTOCTree.gethtmlFile());
			String tocPath = getHtmlFilePath(cur.gethtmlFile());
			if (curPath.equals(tocPath)){
				break;
			}
			if (!cur.hasChildren()){
				preToc = cur;
			}
		}
		mCurTOCTree = preToc;
		return preToc;
	}
	
	/**
	 * 得到后一章节的tree
	 */
	public TOCTree getNextTocTree(){
		// Uses the same search as isEndToc, but also moves mCurTOCTree to the entry it finds.
		Iterator<TOCTree> itTravel = mTOCTree.iterator();
		boolean beFind = false;
		TOCTree next = null;
		TOCTree cur = null;
		while(itTravel.hasNext()){
			cur = itTravel.next();
			if (beFind && !cur.hasChildren()){
				String curPath = getHtmlFilePath(mCurTOCTree.gethtmlFile());
				String tocPath = getHtmlFilePath(cur.gethtmlFile());
				if (!curPath.equals(tocPath)){
					next = cur;
					mCurTOCTree = cur;
					break;
				}
			}
			if (!beFind && (cur.getText() == mCurTOCTree.getText())){
				beFind = true;
			}
		}
		return next;
	}
		
	/**
	 * Builds one adapter per list that exists. A tree showing a single top item is expanded at
	 * once.
	 */
	public void setToc(TOCTree tocTree){
		mTOCTree = tocTree;
		
	if (mTocListView != null && mTOCTree != null)
		{
			TOCAdapter tocAdapter = new TOCAdapter(mTocListView,mTOCTree);
			tocAdapter.setOnClickListener(mListener);
			if (tocAdapter.getCount() == 1)
				tocAdapter.expandOrCollapseTree(tocAdapter.getItem(0));
		}
		
		if (mTocListView_horizontal != null && mTOCTree != null)
		{
			TOCAdapter tocAdapter = new TOCAdapter(mTocListView_horizontal, mTOCTree);
			tocAdapter.setOnClickListener(mListener);
			if (tocAdapter.getCount() == 1)
				tocAdapter.expandOrCollapseTree(tocAdapter.getItem(0));
		}
		
	
	}
	
	public void setChmReader(ReaderChmParser reader){
		mParser = reader;
	}
	
	
	/**
	 * showView appears through a transform that starts at minus this view's width and runs for
	 * 1000, while hideView fades from 1 to 0 over 500 and ends GONE.
	 */
	private void showViewAnimation(View showView, View hideView){
		AnimationUtil.TransformateEffect(showView, View.VISIBLE,
				this.getWidth() * -1, 0, 0, 0, 1000);
		AnimationUtil.AlphaAnimationEffect(hideView, View.GONE, 1, 0, 500);
	} 
	
	/**
	 * Same as above, but mHandler is passed to the transform animation.
	 */
	private void showViewAnimation(View showView, View hideView, Handler handler){
		AnimationUtil.TransformateEffect(showView, View.VISIBLE,
				this.getWidth() * -1, 0, 0, 0, 1000, handler);
		AnimationUtil.AlphaAnimationEffect(hideView, View.GONE, 1, 0, 500);
	}
	/**
	 * 显示目录
	 */
	public boolean showTocView(){
		// Returns false when the page view is already hidden; otherwise the TOC for the current
		// orientation animates in and the toolbar is hidden.
		if(mChmHtmlView.getVisibility() == View.GONE){
			return false;
		}
		if (ReaderActivity.getInstance().beLandScreen()){
			showViewAnimation(mTocView_horizontal, mChmHtmlView);
		}else{
			showViewAnimation(mTocView, mChmHtmlView);
		}
		
		ReaderActivity.getInstance().hideToolbar();
		return true;
	}
	
	/**
	 * 显示Html页
	 */
	public void showHtmlView(){
		// Repaginates here only when the page view already has this view's size. Otherwise
		// onSizeChanged will do it once layout assigns the size.
		if(mChmHtmlView.getVisibility() == View.VISIBLE){
			return;
		}
		
		if (mChmHtmlView.getWidth() == getWidth() && mChmHtmlView.getHeight() == getHeight()){
			mChmHtmlView.relayout();
		}
		if (ReaderActivity.getInstance().beLandScreen()){
			showViewAnimation(mChmHtmlView, mTocView_horizontal, mHandler);
		}else{
			showViewAnimation(mChmHtmlView, mTocView, mHandler);
		}
		mChmHtmlView.activate();
	}
	
	/**
	 * 通过文件名提取文件，文件不存在时从CHM中解出
	 */
	public String checkHtmlFie(String file){
		// Returns a path only when it names an existing file; otherwise it shows a toast and
		// returns null. A path that is not on disk is handed to mParser for extraction, so
		// setChmReader must have been called.
		String retFile = null;
		if (file == null || file.isEmpty()){
			Toast.makeText(ReaderActivity.getInstance(), file, Toast.LENGTH_SHORT).show();
		}else{
			File test = new File(file);
			if (!test.exists()){
				file = mParser.parseHtmFile(file);
			}
			if (file == null || file.isEmpty() || !(new File(file).exists())){
				Toast.makeText(ReaderActivity.getInstance(), file, Toast.LENGTH_SHORT).show();
			}else{
				retFile = file;
			}
		}
		return retFile;
	}
	
	class TreeClickListener implements OnTocTreeClickListener{

		/**
		 * Always returns false. If the resolved file is new, it is parsed on a worker thread and
		 * SHOW_HTML_END follows. If it is the page already loaded, the page view is shown
		 * directly.
		 */
		public boolean onClick(TOCTree tree){
			String htmlFile = checkHtmlFie(tree.gethtmlFile());			
			if (htmlFile != null){
				mCurTOCTree = tree;
				if (mChmHtmlView.setFilePath(htmlFile)){
					ShowProgressDialog();
					new Thread(new Runnable()
					{
						public void run()
						{
							mChmHtmlView.parserHtmlFile();
							mHandler.sendEmptyMessage(SHOW_HTML_END);
						}
					}).start();
				}else{
					showHtmlView();
				}
			}
			return false;
		}
	}
	
	public void deactivate(){
		mParser.destroyParser();	//销毁解析器
	}
	
	/**
	 * The dialog is created on the first ShowProgressDialog call and reused after that.
	 */
	private boolean mBeProgressDialogInit = false;
	public boolean ProgressDialogBeShow(){
		return (mprogressDialog != null && mprogressDialog.isShowing());
	}
	
    public void ShowProgressDialog(){
    	if (!mBeProgressDialogInit){
    		mprogressDialog = new ProgressDialog(getContext());
    		mBeProgressDialogInit = true;
    	}
    	String strContent = getContext().getString(R.string.dialog_waitMessage_reloadingBook);
    	mprogressDialog.setMessage(strContent);
		mprogressDialog.show();
	}
	
	/**
	 * Does nothing when no dialog has been created or it is already hidden.
	 */
	public void CloseProgressDialog(){
		if (mprogressDialog != null && mprogressDialog.isShowing()){
			mprogressDialog.dismiss();
		}
	}
}
