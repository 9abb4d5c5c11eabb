/*
 * A text range marked as a highlight or an underline, tagged with a book ID and the marked text;
 * equality compares all five values.
 */
package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;

public class ZLTextHighlightMark extends ZLTextRange {
	public static final int Type_Highlighting = 0;

	public static final int Type_Underline = 1;

	protected int mType = Type_Underline;

	protected int mBookID = -1;

	protected String mText;

	public ZLTextHighlightMark(int nID, ZLTextPosition start, ZLTextPosition end, String text, int nType) {
		super(start, end);
		mBookID = nID;
		mType = nType;
		// A null text stays null here; getText later turns it into an empty string, so equals
		// never calls equals on null.
		if (text != null) {
			mText = new String(text);
		}
	}

	public final String getText() {
		if (mText == null) {
			mText = new String();
		}
		return mText;
	}

	/**
	 * A null argument throws.
	 */
	public final void setText(String text) {
		mText = new String(text);
	}

	public final int getType() {
		return mType;
	}

	public final void setType(int type) {
		mType = type;
	}
	
	public int getBookID(){
		return mBookID;
	}

	@Override
	public boolean equals(Object obj) {
        // Marks on the same range with a different type or text count as distinct, and add does
        // not check for duplicates, so the cache keeps both.
        if(obj instanceof ZLTextHighlightMark){
        	ZLTextHighlightMark zlHighlightMark = (ZLTextHighlightMark)obj;
        	
        	if(this.getBookID() == zlHighlightMark.getBookID() && this.getType() == zlHighlightMark.getType() && this.getText().equals(zlHighlightMark.getText()) && this.mStartPos.equals(zlHighlightMark.mStartPos) && this.mEndPos.equals(zlHighlightMark.mEndPos)){
        		return true;
        	}
        }
		return false;
	}
}
