/*
 * Confirmation dialog for deleting a bookmark. Either button sets the static deleteok and closes,
 * and then ReaderActivity.deleteBookMarkOption runs and reads that flag.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;

public class DeleteBookMarkDialog extends DialogBase {
	public static Boolean deleteok = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.Ok_test :
			deleteok=true;
			finish();
			break ;
		case R.id.Cancle_test:
			deleteok=false;
			finish();
			break ;
		}
        // Called after both buttons, so deleteBookMarkOption must act only when deleteok is true.
        ReaderActivity.getInstance().deleteBookMarkOption();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.delete_bookmark);
		messageTextView.setText(R.string.delete_page_bookmark);
		// Hidden because the dialog only asks for confirmation.
		editText.setVisibility(View.GONE);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		button1.setText(R.string.dialog_button_ok);
		button2.setText(R.string.dialog_addbookmark_cancel);
	}
  
}
