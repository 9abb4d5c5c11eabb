/*
 * Confirmation dialog that clears pen marks on OK through ReaderActivity.onPenMarkClear and closes
 * on either button.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;

public class ClearPenMarkDialog extends DialogBase  {
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.Ok_test :
    	  // The clear runs before finish, and only for OK.
    	  ReaderActivity.getInstance().onPenMarkClear();
		  finish();
		  break ;
		case R.id.Cancle_test:
		  finish();
	  	  Log.e("cancel", "cancel click");
		  break ;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.penmarkclear);
		messageTextView.setText(R.string.penmarkClear_message);
		button1.setText(R.string.penmarkClear_ok);
		button2.setText(R.string.penmarkClear_cancel);
		// Hidden because this dialog only asks for confirmation and needs no text.
		editText.setVisibility(View.GONE);
	}
	
}
