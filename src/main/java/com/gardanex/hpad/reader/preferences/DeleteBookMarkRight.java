/*
 * Bookmark delete confirmation that only records the choice in the static deleteok and closes.
 * Unlike DeleteBookMarkDialog it calls nothing back, so the caller must read the flag itself.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.gardanex.hbookstore.R;

public class DeleteBookMarkRight extends DialogBase {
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
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.delete_bookmark);
		messageTextView.setText(R.string.delete_page_bookmark);
		editText.setVisibility(View.GONE);
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		button1.setText(R.string.dialog_button_ok);
		button2.setText(R.string.dialog_addbookmark_cancel);
	}
}
