/*
 * Dialog that asks for a password with masked input and returns it to the activity that started
 * it. OK puts the typed text under the key "password" in the launching intent's extras. No and the
 * Back key put null there instead, each with RESULT_OK, so the caller tells them apart by the
 * value.
 */
package com.gardanex.hpad.reader.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;

import com.gardanex.hbookstore.R;

public class PasswordInputDialog extends DialogBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view.setMinimumHeight(200);
		view.setMinimumWidth(400);
		title.setText(R.string.dialog_password_title);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		button1.setText(R.string.dialog_button_yes);
		button2.setText(R.string.dialog_button_no);
	}

	@Override
	public void onClick(View paramView) {
		String password = null;
		switch (paramView.getId()) {
		case R.id.Ok_test:
			password = editText.getText().toString();
			break;
		case R.id.Cancle_test:
			password = null;
			break;
		default:
			break;
		}
		
		// Runs for any clicked view, so an id other than the two buttons also returns null and
		// closes. The launching intent must carry extras, since getExtras gives null when it has
		// none.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bundle.putString("password", password);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			bundle.putString("password", null);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} 
		// Back still goes to the default handling, which closes the activity with the result set
		// above.
		return super.onKeyDown(keycode, event);
	}

}
