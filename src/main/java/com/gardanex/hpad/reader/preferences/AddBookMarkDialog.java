/*
 * Activity dialog that asks for a bookmark name, prefilled from the static editString. Either
 * button stores the typed text and an OK flag in statics and then calls
 * ReaderActivity.addBookMarkOption, which reads them.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;

public class AddBookMarkDialog extends DialogBase  {
	public static String editString ;
	public static Boolean addok=false;
	@Override
	public void onClick(View v) {
		// The text is captured before the switch, so Cancel also overwrites editString.
		editString = editText.getText().toString();
		switch (v.getId()){
		case R.id.Ok_test :
			addok=true;
			finish();
			break ;
		case R.id.Cancle_test:
			addok=false;
			finish();
			break ;
		}
	    // Runs after both OK and Cancel, so addBookMarkOption must check addok.
	    ReaderActivity.getInstance().addBookMarkOption();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.dialog_addbookmark_title);
		messageTextView.setText(R.string.bookmarkEdit_description);
		editText.setText(editString);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// editString must be set before launch; its length places the caret at the end.
		editText.setSelection(editString.length());
		button1.setText(R.string.dialog_addbookmark_ok);
		button2.setText(R.string.dialog_addbookmark_cancel);
	}
	
}
