/*
 * Dialog for renaming a bookmark, prefilled from ReaderActivity.editBookmarkContent. OK stores the
 * text and a flag in statics and calls editBookMarkOption before closing; Cancel only records the
 * flag.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;

public class EditBookMarkDialog extends DialogBase  {
	public static String editString ;
	public static Boolean editok=false;
	@Override
	public void onClick(View v) {
		// Captured for both buttons, before the switch.
		editString = editText.getText().toString();
		switch (v.getId()){
		case R.id.Ok_test :
			editok=true;
			// Called only on OK, after editok and editString are set, since it reads them.
			ReaderActivity.getInstance().editBookMarkOption();
			finish();
			break ;
		case R.id.Cancle_test:
			editok=false;
			finish();
			break ;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view.setMinimumHeight(200);
		view.setMinimumWidth(400);
		title.setText(R.string.bookmarkEdit_title);
		messageTextView.setText(R.string.bookmarkEdit_description);
		editText.setText(ReaderActivity.getInstance().editBookmarkContent);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// Puts the caret at the end of the prefilled content.
		editText.setSelection(ReaderActivity.getInstance().editBookmarkContent.toString().length());
	 	button1.setText(R.string.dialog_button_ok);
		button2.setText(R.string.dialog_addbookmark_cancel);
	}
}
