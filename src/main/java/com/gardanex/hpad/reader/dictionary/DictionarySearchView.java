/*
 * Runs dictionary lookups for a search field and shows either a definition or a list of candidate
 * words. Typing refreshes the candidate list from DictParser. The search button looks up the
 * trimmed text, and when there is no direct hit it falls back to the first candidate that contains
 * it. Tapping a list entry looks that word up directly. The last word and result are kept in
 * static fields of ZLAndroidDictionaryView, so setDictShowState can restore them later.
 */
package com.gardanex.hpad.reader.dictionary;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.SearchView;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidDictionaryView;
import com.gardanex.parser.dict.DictParser;

import java.util.ArrayList;

public class DictionarySearchView extends SearchView {
	
	private Typeface mFace = null;
	
	private TextButton btnSearch;
	private ListView wordListView;
	
	private SeekBar seekBar;
	private TextView seekBarTip;

    private ArrayList<String> wordItems;
    private ArrayAdapter<String> wordAdapter;

    /**
     * Handles a tap on a candidate; setting the field text fires text_change, which clears the
     * result and refills the list, so the result is written and the list cleared afterwards. If
     * the lookup returns null, the list keeps the candidates for the tapped word.
     */
    private final AdapterView.OnItemClickListener listGoOnClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
           String sWord = parent.getItemAtPosition(position).toString();
           String cdmsg = DictParser.DictManager(ZLAndroidDictionaryView.idxFile, ZLAndroidDictionaryView.datFile,
		                                                sWord, ZLAndroidDictionaryView.selgg);

            if (cdmsg != null) {
		textEdit.setText(sWord);
		textEdit.setSelection(sWord.length());
		
        	// Saves the word and its definition so setDictShowState(false) can restore them.
        	ZLAndroidDictionaryView.resultCharSequence = sWord+"\n\n"+cdmsg;
        	ZLAndroidDictionaryView.editCharSequence = sWord;
        	resultView.setText(sWord+"\n\n"+cdmsg);
            wordItems.clear();
            wordAdapter.notifyDataSetChanged();
            }
            // Shows the result area even when the lookup returned null.
            scrollView.setVisibility(View.VISIBLE);
        }
    };
    
	private final View.OnClickListener btnSearchOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			
            String sWord = textEdit.getText().toString().trim();

            // Empty or all-whitespace input does nothing.
            if (sWord != null && !sWord.equals("")) {
            	String cdmsg = DictParser.DictManager(ZLAndroidDictionaryView.idxFile, ZLAndroidDictionaryView.datFile,
                        sWord,ZLAndroidDictionaryView.selgg);

        	scrollView.setVisibility(View.VISIBLE);
        	
            wordItems.clear();
            
            if (cdmsg == null) {
            	
            	// Tries at most 10 candidates; an empty first candidate means there are none at
            	// all.
            	if (!DictParser.GetWordbyCandidateIndex(0).equals("")) {
            		resultView.setText("");
            		for (int i=0; i < 10; i++) {
            			String idd = DictParser.GetWordbyCandidateIndex(i);
            			// The first candidate that contains the typed text is looked up and shown,
            			// and the list is dropped; for input "run" with candidates "ran",
            			// "runner", it shows "runner".
            			if (idd.contains(sWord)) {
            				wordItems.clear();
            				cdmsg = DictParser.DictManager(ZLAndroidDictionaryView.idxFile, ZLAndroidDictionaryView.datFile, idd,
            						ZLAndroidDictionaryView.selgg);
            				resultView.setText(idd + "\n\n" + cdmsg);
            				break;
            			}
            			if (idd != "" && idd.length() >0) {
            				// Non-matching candidates are inserted at their own index so the list
            				// keeps candidate order.
            				wordItems.add(i,idd);
            			}
                    	// Reached only when none of the 10 candidates matched, because a match
                    	// breaks out first.
                    	if( i == 9 ) {
                	    Toast.makeText(myParentView.getContext(), R.string.no_translate_results_found, Toast.LENGTH_LONG).show();
                    	}
            		} 
            	} else {
            		  resultView.setText(R.string.no_results_found);
            	}
            } else {
            	// This exact string from DictManager is treated as no result, like an empty
            	// candidate list.
            	if (cdmsg.equals("blocks==NULL")) {
            		  resultView.setText(R.string.no_results_found);
            	} else {
            		resultView.setText(sWord + "\n\n" + cdmsg);
            	}
            }
            
        	// Saved whichever branch ran, so the stored result always matches the screen.
        	ZLAndroidDictionaryView.resultCharSequence = resultView.getText().toString();
            wordAdapter.notifyDataSetChanged();
        }
	 }
	};

	/**
	 * Pre-fills the field with word and puts the caret at its end; a null word leaves the field
	 * empty.
	 */
	public DictionarySearchView(View parentView, String word) {
		this(parentView);
		
		if ((word != null)) {

			textEdit.setText(word);
			textEdit.setSelection(word.length());
        }
	}
	
    public DictionarySearchView(View parentView) {
    	
    	super(parentView);
    	
        // The font is loaded before init because init applies it to resultView.
        mFace = Typeface.createFromAsset(myParentView.getContext().getAssets(), "fonts/jun_m.ttf");  
    	
    	init();
    }
    
    private void init() {
    	textEdit.addTextChangedListener(text_change);
    	
        btnSearch = (TextButton)myView.findViewById(R.id.searchButton);
        wordListView = (ListView)myView.findViewById(R.id.searchlistview);
        
    	btnSearch.setText(R.string.dict_search_view_btnSearch);
    	btnSearch.setOnClickListener(btnSearchOnClick);
        
        wordItems = new ArrayList<String>();
        wordAdapter = new ArrayAdapter<String>(myParentView.getContext(), R.layout.search_result_list_item, wordItems);
        
        wordListView.setCacheColorHint(Color.TRANSPARENT);
        wordListView.setAdapter(wordAdapter);
        wordListView.setOnItemClickListener(listGoOnClick);

    	  	resultView.setTypeface(mFace);

            scrollView.setVisibility(View.GONE);
            
            seekBar = (SeekBar)myView.findViewById(R.id.seekbar_search);
            seekBarTip = (TextView)myView.findViewById(R.id.seekbar_search_tip);
            
            seekBar.setVisibility(View.GONE);
            seekBarTip.setVisibility(View.GONE);
        // Registers this view on the reader activity so other code can reach it.
        ReaderActivity.Instance.dictionarySearchView = this;
        
        textEdit.setOnTouchListener(new View.OnTouchListener() {
			// Saves the current text on every touch; returning false lets the field handle the
			// touch as normal.
			public boolean onTouch(View v, MotionEvent event) {
				ZLAndroidDictionaryView.editCharSequence = textEdit.getText();
		   	    ZLAndroidActivity.dicEditTextContent = 
		   	    textEdit.getText();
				return false;
			}
		});
    }
    
    private final TextWatcher text_change = new TextWatcher() {
		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Runs on every edit: it clears the shown result, runs the lookup for the trimmed text,
		// and then rebuilds the list from up to 10 candidates, skipping empty ones.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			resultView.setText("");
			String word = DictParser.DictManager(ZLAndroidDictionaryView.idxFile, ZLAndroidDictionaryView.datFile,
					s.toString().trim(),ZLAndroidDictionaryView.selgg);
			wordItems.clear();
						 
	            for (int i=0; i < 10; i++) {
	            	word = DictParser.GetWordbyCandidateIndex(i);
	            	
	            	if (word != "" && word.length() >0) {
	            		wordItems.add(i,word);
	            	}
	            }
	           wordAdapter.notifyDataSetChanged();
			
		}
	};
	
	/**
	 * Pairs with setDictShowState, whose true branch clears the result text that this check reads.
	 */
	public static boolean getDictShowState(){
		return (resultView.getText().equals(""))?true:false;
	}
	
	 /**
	  * Passing true only clears the result. Passing false restores the saved word and result,
	  * empties the list and shows the result area.
	  */
	 public void setDictShowState(boolean isListView){ 
		 if (isListView == true)
		 {
			 resultView.setText("");
		 }else{
			 // The word goes first: setting it fires text_change, which clears resultView.
			 textEdit.setText(ZLAndroidDictionaryView.editCharSequence);
			 textEdit.setSelection(ZLAndroidDictionaryView.editCharSequence.length());
			 resultView.setText(ZLAndroidDictionaryView.resultCharSequence);
				wordItems.clear();
	            wordAdapter.notifyDataSetChanged();
		 	scrollView.setVisibility(View.VISIBLE);
			 }
	 }
	
}
