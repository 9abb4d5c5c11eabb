/*
 * Builds a full-screen search panel from a landscape or portrait layout and swaps it in for the
 * reading view. show and hide attach or detach the panel on the activity's stream background, then
 * post codes to myVisibilityHandler. That handler animates the parent view out and the panel in,
 * or the reverse, and records the state in isVisable. Hiding also clears shared search flags on
 * the activity class and closes the soft keyboard. resultView is static, so each new instance
 * replaces the one reached through the class.
 */
package com.gardanex.hpad.reader.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardanex.AnimationUtil;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;

/**控件搜索视图 的管理逻辑.
 */
public class SearchView {

	public TextButton returnReaderButton;
	public TextButton returnReaderButton1;
	
	public TextButton searchButton;
	public EditText textEdit;
	public static TextView resultView;
	public TextView bookTitleSearch;
	public TextView bookTitleSearch1;

	public ScrollView scrollView;
	/**记录搜索视图 的显示状态**/
	public boolean isVisable = false;
	protected View myParentView = null;
	public View myView = null;

	
	/**
	 * parentView is the reading view that the panel replaces, and its context supplies the
	 * inflater and later the keyboard service. The activity instance must already exist, because
	 * the layout choice asks it whether the screen is landscape.
	 */
	public SearchView(View parentView)
	{
		myParentView = parentView;
        LayoutInflater factory = (LayoutInflater)myParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(ReaderActivity.getInstance().beLandScreen()){
        	myView = factory.inflate(R.layout.search_horizontal, null);
        }else{
        	myView = factory.inflate(R.layout.search, null);
        }
		init();
	}
	
	private void init()
	{
	//字典视图中包含书名显示的TextView
		bookTitleSearch1 = (TextView)myView.findViewById(R.id.booktitle1);
		// The second title view and second back button are looked up with null checks, so a layout
		// without them still works; the other views are used without checks and must be present in
		// both layouts.
		if (bookTitleSearch1!= null) {
			CharSequence bookTitleCharSequence = ((IReader)IReader.getInstance()).getBookTile();
			bookTitleSearch1.setText(bookTitleCharSequence);
		}
		returnReaderButton1 = (TextButton)myView.findViewById(R.id.returnReader1);
		if (returnReaderButton1 != null) {
			returnReaderButton1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide(false);
				}

			});
		}
		
		resultView = (TextView)myView.findViewById(R.id.ResutTextView);
		// Empties any result text left by an earlier panel, since this field is static and shared.
		resultView.setText("");
		
		searchButton = (TextButton)myView.findViewById(R.id.searchButton);
		textEdit = (EditText)myView.findViewById(R.id.searchText);
		// Day mode gets an opaque dark red-brown text colour (139, 95, 101), and any other mode
		// gets opaque white.
		if (ReaderActivity.Instance.isDayModel()) {
			textEdit.setTextColor(Color.argb(0xff, 139, 95, 101));
		}
		else {
			textEdit.setTextColor(Color.argb(0xff, 255, 255, 255));
		}
		
		bookTitleSearch = (TextView)myView.findViewById(R.id.booktitle);
		
		returnReaderButton = (TextButton)myView.findViewById(R.id.returnReader);
		returnReaderButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hide(false);
			}
		});
		//显示在TextView这个控件里面的字符序列将会被修改
		CharSequence bookTitleCharSequence = ((IReader)IReader.getInstance()).getBookTile();
		bookTitleSearch.setText(bookTitleCharSequence);
		scrollView = (ScrollView)myView.findViewById(R.id.dict_scroll);
		// The result scroll area starts hidden.
		scrollView.setVisibility(View.GONE);
	}
	
    /**
     * Created on the constructing thread, so it runs on that thread's looper; the animated and
     * instant codes are handled the same way.
     */
    public Handler myVisibilityHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case VisibilityAction.SHOW_ANIMATED:
    		case VisibilityAction.SHOW_INSTANTLY:
    			// The parent's effect runs from 0 to minus the stream view width with a GONE
    			// target, so a 600-pixel-wide stream view gives 0 to -600; the panel fades from 0
    			// to 1 over 2000 ms.
    			AnimationUtil.TransformateEffect(myParentView, View.GONE, 0, ReaderActivity.getInstance().mStreamView.getWidth() * -1, 0, 0, 1000);
    			
    			AnimationUtil.AlphaAnimationEffect(myView , View.VISIBLE, 0 , 1 , 2000);
    			isVisable = true;
    			break;
    		case VisibilityAction.HIDE_ANIMATED:
    		case VisibilityAction.HIDE_INSTANTLY:  	
    			// Mirrors the show case: the parent's values go from minus the stream view width
    			// back to 0 with a VISIBLE target, and the panel fades from 1 to 0 in 500 ms.
    			AnimationUtil.TransformateEffect(myParentView, View.VISIBLE, ReaderActivity.getInstance().mStreamView.getWidth() * -1, 0, 0, 0, 1000);
    			AnimationUtil.AlphaAnimationEffect(myView , View.GONE, 1 , 0 , 500);
    			isVisable = false;
    			// Resets the activity class's rotation flag and saved search text so the next
    			// panel starts empty.
    			ZLAndroidActivity.isSearchViewRotate = false;
     			ZLAndroidActivity.dicEditTextContent = "";
    			InputMethodManager imm = (InputMethodManager)(myParentView.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
   				// Uses the parent's window token to close the keyboard opened for the search
   				// field.
   				imm.hideSoftInputFromWindow(myParentView.getWindowToken(), 0);
    			break;
    			
    		case VisibilityAction.MSG_GOTO:
    			showSearchText();
    			break;
    			
    		case VisibilityAction.MSG_SEARCH:
    			textSearchEnd();
    			break;
    		}
    	}
    };
    
    /**
     * Removing the panel before adding it keeps a repeated show from adding the same view twice to
     * the stream background. The animation runs only when the handler processes the message, after
     * this call returns.
     */
    public void show(boolean isAnimation)
    {
    	RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (myView != null) {
            ReaderActivity.Instance.mStreamBackground.removeView(myView);
    	}
    	ReaderActivity.Instance.mStreamBackground.addView(myView, lP);
    	ReaderActivity.Instance.hideToolbar();
    	
    	myVisibilityHandler.sendEmptyMessage(isAnimation?VisibilityAction.SHOW_ANIMATED:VisibilityAction.SHOW_INSTANTLY);
    }
    
    public void hide(boolean isAnimation)
    {
    	myVisibilityHandler.sendEmptyMessage(isAnimation?VisibilityAction.HIDE_ANIMATED:VisibilityAction.HIDE_INSTANTLY);
    	// The panel leaves the stream background at once, while the handler's hide work runs on a
    	// later message.
    	ReaderActivity.Instance.mStreamBackground.removeView(myView);
    	ReaderActivity.Instance.isHomeAndStreamSearch = false;
    	
    	// Frees the stream view's bitmap, then requests a redraw that may be posted from any
    	// thread, so drawn search results disappear.
    	ReaderActivity.Instance.mStreamView.recycleBitmap();
    	//清除搜索结果的画面
		ReaderActivity.getInstance().mStreamView.postInvalidate();
    }
    
    /**
     * Unlike hide, this only hides and detaches the panel; the parent view, keyboard, shared flags
     * and stream view stay as they are.
     */
    public void hideChildView(boolean isAnimation) {
    	/**设置视图内容不可见**/
    	myView.setVisibility(View.GONE);
    	isVisable = false;
    	ReaderActivity.Instance.mStreamBackground.removeView(myView);
    }
    
    public void showSearchText() {
    	
    }

    public void textSearchEnd() {
    	
    }

    /**搜索界面动画切换的标志**/
	public interface VisibilityAction
	{
		/**
		 * Message codes for myVisibilityHandler; each value must stay distinct because the handler
		 * switches on them.
		 */
		int SHOW_ANIMATED = 0;
		int SHOW_INSTANTLY = 1;
		int HIDE_ANIMATED = 2;
		int HIDE_INSTANTLY = 3;
		int MSG_GOTO = 5;
		int MSG_SEARCH = 4;
        
	}
}
