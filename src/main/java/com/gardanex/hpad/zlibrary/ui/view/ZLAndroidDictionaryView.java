/*
 * A popup dictionary panel for the reader. The constructor inflates dict_panel, loads a typeface
 * from assets, sets selgg from the locale, and wires the widgets in init. TranslateSelected picks
 * the idx/dat file pair for a dictionary index and looks up the selected text through DictParser.
 * It shows either a definition or a list of candidate words, and tapping a candidate looks that
 * word up. The search button and dictionaryRotate hand off to DictionarySearchView: they hide the
 * other reader panels and this popup. show and hide create or dismiss the PopupWindow and post a
 * code to myVisibilityHandler, which toggles the plate layout.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.dictionary.DictionarySearchView;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;
import com.gardanex.parser.dict.DictParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ZLAndroidDictionaryView{
    /**
     * handleMessage acts on SHOW_INSTANTLY and HIDE_INSTANTLY only. The two animated codes reach
     * it and change nothing.
     */
    private static interface VisibilityAction {
        final int SHOW_ANIMATED = 0;
        final int SHOW_INSTANTLY = 1;
        final int HIDE_ANIMATED = 2;
        final int HIDE_INSTANTLY = 3;
    }
	private boolean isListView;
	/**
	 * The last looked-up text. It seeds DictionarySearchView and stays null until the first
	 * lookup.
	 */
	private String selectedWords = null;
	private View myParentView = null;
	private View myView = null;
	private LinearLayout myPlateLayout = null;
	protected PopupWindow myPopupWindow = null;
	public boolean isVisible = false;
	private Typeface mFace = null;
	public Handler mHandler = null;
	private int positionInVertical = 0;
	private DictionarySearchView dictionarySearchView;
	/**
	 * Static, so every instance shares these paths, and setDictionaryType rewrites them for all of
	 * them.
	 */
	public static String idxFile = ReaderConstants.getDictionaryPath()+"SCtoE"+".idx";// 定义idx文件路径
	public static String datFile =ReaderConstants.getDictionaryPath()+"SCtoE"+".dat";// 定义dat文件路径
	private ListView wordListView; //条目列表项
	private TextView textView;  //词库释义textView
	private TextView wordsFound; //查找的词汇
	private Button btnSearch;  //搜索按钮
	private Button btnClose;  //关闭按钮
	private ArrayList<String> wordItems;
	private ArrayAdapter<String> wordAdapter;
	/**
	 * Passed as the last argument to every DictParser.DictManager call. Each constructor sets it,
	 * to 0 when the default locale's country is "CN" and to 1 otherwise, so the newest instance
	 * decides.
	 */
	public static int selgg = 0;
	public static CharSequence editCharSequence;
	/**
	 * Read back by dictionaryRotate to restore the search view's result text.
	 */
	public static CharSequence resultCharSequence;
	
	public int getPositionInVertical() {
		return positionInVertical;
	}
	public void setPositionInVertical(int positionInVertical) {
		this.positionInVertical = positionInVertical;
	}
	public ZLAndroidDictionaryView(View parentView){
		myParentView = parentView;
		LayoutInflater inflater = (LayoutInflater)myParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myView = inflater.inflate(R.layout.dict_panel, null);
        myPlateLayout = (LinearLayout) myView.findViewById(R.id.dict_panel_layout);
		AssetManager assets = myParentView.getContext().getAssets();
		mFace = Typeface.createFromAsset(assets, "fonts/jun_m.ttf");
		if (Locale.getDefault().getCountry().equals("CN")){ 
			selgg = 0;
		}  else {
            selgg = 1; 
		}
        init();
		
	}
	
	/**
	 * Both files must exist. If either is missing the call also clears the word label and
	 * candidate list and shows the not-found message, so callers get that UI reset for free. It
	 * relies on init having bound the widgets.
	 */
	public boolean dictFilesExists(){ //判断词典文件是否存在
		boolean filesExist = false;
		File idx = new File(idxFile);
		File dat = new File(datFile);
		if (idx.exists() && dat.exists()){
			filesExist = true;
		} else {
			wordsFound.setText("");
			wordItems.clear();
			wordAdapter.notifyDataSetChanged();
			textView.setText(R.string.dict_libs_notFound);
		}
		return filesExist;
	}
	
	/**
	 * The search view's list state is captured first, before the view is rebuilt or shown, so it
	 * can be put back afterwards. When ZLAndroidActivity.isSearchViewRotate is set, a new search
	 * view is always built.
	 */
	public void dictionaryRotate(){ //屏幕发生旋转时调用
		if (DictionarySearchView.getDictShowState() == true){
			isListView = true;
		} else {
			isListView = false;
		}
			
		if (dictFilesExists()){	
			if (ZLAndroidActivity.isSearchViewRotate)
				dictionarySearchView = null;
			if(dictionarySearchView == null){
				dictionarySearchView = new DictionarySearchView(myParentView, selectedWords);	
			} else {
				dictionarySearchView.textEdit.setText(selectedWords); 
				// Reusing the search view requires selectedWords to be non-null, since its length
				// sets the cursor.
				dictionarySearchView.textEdit.setSelection(selectedWords.length());
			}
		
			// The settings and table-of-contents panels are set to GONE and the search panel is
			// hidden, so only the dictionary search view stays on screen.
			if ((ReaderActivity.Instance.myStreamSettingView != null) && (ReaderActivity.Instance.myStreamSettingView.myView != null)){
				ReaderActivity.Instance.myStreamSettingView.myView.setVisibility(View.GONE); ;
			}
			if ((ReaderActivity.Instance.myStreamTocView != null) && (ReaderActivity.Instance.myStreamTocView.myView != null)){
					ReaderActivity.Instance.myStreamTocView.myView.setVisibility(View.GONE);
			}
			if ((ReaderActivity.Instance.myStreamSearchView != null) && (ReaderActivity.Instance.myStreamSearchView.isVisable)){
				ReaderActivity.Instance.myStreamSearchView.hide(false);
			}
			dictionarySearchView.show(false);
			hide(false);
			dictionarySearchView.setDictShowState(isListView);
			if (ZLAndroidActivity.isSearchViewRotate && (ZLAndroidActivity.dicEditTextContent != "")) {
				dictionarySearchView.textEdit.setText(ZLAndroidActivity.dicEditTextContent);
				dictionarySearchView.textEdit.setSelection(ZLAndroidActivity.dicEditTextContent.length());
			}
			// Result text is restored only when the search view was not showing its list before
			// rotation, and after the word, whose setText clears it.
			if (isListView == false)
				DictionarySearchView.resultView.setText(resultCharSequence); 
			
		}
	}
	
	/**
	 * The adapter is bound to the wordItems list itself, so every change to wordItems must be
	 * followed by notifyDataSetChanged to show up in the list.
	 */
	private void init() {
		wordListView = (ListView)myView.findViewById(R.id.Dict_ResultListView);
		textView = (TextView)myView.findViewById(R.id.Dict_ResutTextView);
		textView.setTypeface(mFace);
		textView.setText("");
		wordsFound = (TextView)myView.findViewById(R.id.wordsFound);
		btnClose = (Button)myView.findViewById(R.id.Dict_Close);
		btnClose.setOnClickListener(btnCloseOnClick);
		btnSearch = (Button)myView.findViewById(R.id.Dict_Search);
		btnSearch.setOnClickListener(btnSearchOnClick);
		wordItems = new ArrayList<String>();
		wordAdapter = new ArrayAdapter<String>(myParentView.getContext(), R.layout.dict_list_item,wordItems);
		// A transparent cache colour hint stops the list from painting a solid background while it
		// scrolls.
		wordListView.setCacheColorHint(0);
		wordListView.setAdapter(wordAdapter) ;
		wordListView.setOnItemClickListener(listGoOnClick);
		setOnkeydown();
	}

	private void setOnkeydown(){ //响应返回键，退出
		if (wordsFound != null)
		{
			wordsFound.setFocusable(true);
			wordsFound.setFocusableInTouchMode(true);
			wordsFound.setOnKeyListener(new OnKeyListener() { 
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					// Only the back key's ACTION_DOWN closes the panel. Returning false leaves the
					// event unconsumed, so other handlers still receive it.
					if (event.getAction() == KeyEvent.ACTION_DOWN)
					{
						switch(keyCode) {				
							case KeyEvent.KEYCODE_BACK:  //响应返回按键
								hide(false);
								break;
						}
					}					
					return false;

				}
				
			});
		}
	}
	
   
	/**
	 * Looks up the tapped candidate. On a non-null result the list is emptied and the word becomes
	 * selectedWords and ZLAndroidActivity.dicEditTextContent, which dictionaryRotate restores
	 * later; the definition is then shown. A null result leaves the panel unchanged.
	 */
	private final OnItemClickListener listGoOnClick = new OnItemClickListener(){
	    public void onItemClick(AdapterView<?> parent, View  view, int position, long id){
	    	
	    	if (dictFilesExists())
	    	{
				String sWord = parent.getItemAtPosition(position).toString();
				String cdmsg = DictParser.DictManager(idxFile, datFile, sWord, selgg);
				if (cdmsg != null)
				{
					String idd = sWord;
					wordItems.clear();
					wordAdapter.notifyDataSetChanged();
					wordsFound.setText(idd);
					selectedWords = idd;
					ZLAndroidActivity.dicEditTextContent = idd;
					textView.setText(cdmsg);
				}
	    	} 
        }
    };
    
	private final OnClickListener btnCloseOnClick = new OnClickListener(){
	    public void onClick(View v){
	        hide(false);
	    }
    };
 
	private final OnClickListener btnSearchOnClick = new OnClickListener(){ //搜索处理
	    public void onClick(View v){
	    	if (dictFilesExists()){	
				// A fresh search view is built on every tap, seeded with the current
				// selectedWords.
				dictionarySearchView = null;
				if(dictionarySearchView == null){
					dictionarySearchView = new DictionarySearchView(myParentView, selectedWords);	
				} else {
					dictionarySearchView.textEdit.setText(selectedWords); 
					dictionarySearchView.textEdit.setSelection(selectedWords.length());
				}
				if ((ReaderActivity.Instance.myStreamSettingView != null) && (ReaderActivity.Instance.myStreamSettingView.myView != null)){
					ReaderActivity.Instance.myStreamSettingView.myView.setVisibility(View.GONE); ;
				}
				if ((ReaderActivity.Instance.myStreamTocView != null) && (ReaderActivity.Instance.myStreamTocView.myView != null)){
						ReaderActivity.Instance.myStreamTocView.myView.setVisibility(View.GONE);
				}
				if ((ReaderActivity.Instance.myStreamSearchView != null) && (ReaderActivity.Instance.myStreamSearchView.isVisable)){
					ReaderActivity.Instance.myStreamSearchView.hide(false);
				}
				dictionarySearchView.show(false);
				hide(false);
			}
	    }
    };
    
	/**
	 * dictType indexes R.array.dict_array, and an index outside the array throws. An entry "X"
	 * gives the files X.idx and X.dat in the dictionary folder. For the entry "EtoTC", the idx
	 * file is first looked for under "EtoTc" and falls back to the entry name only when that file
	 * is missing. The dat file always uses the entry name. The index is returned unchanged.
	 */
	private int setDictionaryType(int dictType){
		Resources res = ReaderActivity.Instance.getResources();
		String [] dicts = res.getStringArray(R.array.dict_array);
		
		if (dicts[dictType].equals("EtoTC")){ //英繁
			idxFile = ReaderConstants.getDictionaryPath()+"EtoTc"+".idx";
			File idx = new File(idxFile);
			if (!idx.exists()){
				idxFile = ReaderConstants.getDictionaryPath()+dicts[dictType]+".idx";
			}
		} else {
			idxFile = ReaderConstants.getDictionaryPath()+dicts[dictType]+".idx";
		}
		datFile =ReaderConstants.getDictionaryPath()+dicts[dictType]+".dat";
		
		return dictType;
	}
    
	/**
	 * The selection is trimmed, and null becomes "". A direct hit shows its definition, while
	 * "blocks==NULL" or an empty first candidate shows no results. Otherwise up to ten candidates
	 * are scanned. The first one containing the selection is looked up and shown, and the list is
	 * cleared. Non-matching candidates are listed. For "apple" with candidates "app", "apply" and
	 * "apple pie", the first two are listed, then "apple pie" matches, the list is cleared, and
	 * its definition is displayed.
	 */
	public void TranslateSelected(String selected, int dictType){ //划词后直接使用的方式
		setDictionaryType(dictType);
		if (dictFilesExists()){
			String selectInfo = (selected == null)?"":selected.trim();
			selectedWords = selectInfo;
			wordsFound.setText(selectInfo);
			String cdmsg = DictParser.DictManager(idxFile, datFile, selectInfo, selgg);
			wordItems.clear();
			if(cdmsg == null){
				String idd = DictParser.GetWordbyCandidateIndex(0);
				if (!idd.equals("")){ //候选词汇
					textView.setText("");
					for(int i=0;i<10;i++){ 
						idd = DictParser.GetWordbyCandidateIndex(i);
						if (idd.contains(selectInfo)){
							wordItems.clear();
							cdmsg = DictParser.DictManager(idxFile, datFile, idd, selgg);
							wordsFound.setText(idd);
							textView.setText(cdmsg);
							break;
						} else if (idd !="" && idd.length() > 0) {
							wordItems.add(i, idd);
						}
					}
				} else {
					textView.setText(R.string.no_results_found);
				}
			} else {
				if (cdmsg.equals("blocks==NULL")) {
					textView.setText(R.string.no_results_found);
				} else {
					textView.setText(cdmsg);
				}
			}
			// Runs once after all list changes, so the list shows the final contents of wordItems.
			wordAdapter.notifyDataSetChanged();
		}
	}
    
    /**
     * The popup is created once, 247 px wide and content-high, and the true argument makes it
     * focusable. It is reused until hide dismisses it, and is anchored to the bottom of the parent
     * view.
     */
    public void show(boolean isAnimation){
        isVisible = true;
        
        if (myPopupWindow == null){
    		myPopupWindow = new PopupWindow(myView, 247,
            		LayoutParams.WRAP_CONTENT, true);
            myPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		}
    	
        if (myPopupWindow != null){
        	myPopupWindow.showAtLocation(myParentView, Gravity.BOTTOM, 0, 0); 
        }
        
        // Parsing the string form of a code gives the same int back, so this simply selects the
        // show code.
        int visibilityAction = isAnimation
        	? Integer.parseInt(String.valueOf(VisibilityAction.SHOW_ANIMATED)) : Integer.parseInt(String.valueOf(VisibilityAction.SHOW_INSTANTLY));
	    myVisibilityHandler.sendEmptyMessage(visibilityAction);
    }
    
    /**
     * The hide code is posted before the popup is dismissed and dropped, so the next show builds a
     * new popup.
     */
    public void hide(boolean isAnimation){
        isVisible = false;
	    int visibilityAction = isAnimation 
	    	? Integer.parseInt(String.valueOf(VisibilityAction.HIDE_ANIMATED)) : Integer.parseInt(String.valueOf(VisibilityAction.HIDE_INSTANTLY));
        myVisibilityHandler.sendEmptyMessage(visibilityAction);
        
        if (myPopupWindow != null){
        	myPopupWindow.dismiss();
			myPopupWindow = null;
		}
    }
    
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, so this
     * object must be constructed on a looper thread such as the UI thread. Messages are handled
     * after show or hide returns.
     */
    public Handler myVisibilityHandler = new Handler(){ //关于显示隐藏的Handler
		@Override
		public void handleMessage(Message msg){
        	switch(msg.what) {
	            case VisibilityAction.SHOW_INSTANTLY:
	            	myPlateLayout.setVisibility(View.VISIBLE);
	            break;
	            case VisibilityAction.HIDE_INSTANTLY:
	            	myPlateLayout.setVisibility(View.GONE);
	            break;
			}
		}
    };
    
	
}
