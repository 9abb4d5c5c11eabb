/*
 * Base activity for the reader's small dialogs. onCreate inflates a shared layout with title,
 * message, text field and two buttons, and routes both button clicks to onClick. Subclasses call
 * super.onCreate first, then fill in texts and override onClick. The static isDialogShow is true
 * from onCreate until the next onPause or onDestroy.
 */
package com.gardanex.hpad.reader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanex.hbookstore.R;

public class DialogBase extends Activity implements
View.OnClickListener {
	View view ;
	ImageView imageView;
	TextView title;
	TextView messageTextView;
	EditText editText;
	Button button1,button2;
	/**
	 * Shared by all subclasses, so it shows only whether the most recent dialog is active.
	 */
	public static boolean isDialogShow = false ;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also reset here for the case where the activity is destroyed without a pause being seen.
		isDialogShow = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		isDialogShow = false;
		Log.e("onpause",Boolean.toString(isDialogShow));

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("onstop",Boolean.toString(isDialogShow));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//hide title

		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialoglayout, null);
		setContentView(view);
		isDialogShow = true;
		Log.e("oncreate",Boolean.toString(isDialogShow));

		imageView=(ImageView)findViewById(R.id.dialog_icon);
		title=(TextView)findViewById(R.id.title_test);
		messageTextView=(TextView)findViewById(R.id.message_info);
		editText=(EditText)findViewById(R.id.edittext);
		// Subclasses switch on these two ids in onClick to tell OK from Cancel.
		button1=(Button)findViewById(R.id.Ok_test);
		button2=(Button)findViewById(R.id.Cancle_test);

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);

		// Limits the icon to 32 pixels square.
		imageView.setMaxHeight(32);
		imageView.setMaxWidth(32);

		imageView.setBackgroundResource(android.R.drawable.btn_star_big_on);
		view.setMinimumWidth(400);
	}

	/**
	 * Handles no button; each subclass supplies its own onClick.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		}
	}
}
