/*
 * Dialog for typing a custom auto-page time. It starts from the stored user-defined value, shown
 * in a number-only field. On OK it clamps the input to the option's range, saves it as both the
 * user-defined and the active auto-page value, and updates the text or PDF setting panel. Cancel
 * clears the isClicktime6 option and closes.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfSettingView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamSettingView;

/**
 * 自定义翻页时间对话框
 * @ClassName PageOtherTimeDialog.java
 */
public class PageOtherTimeDialog extends DialogBase {
	/**
	 * 50 is only a starting value; the constructor replaces it with the stored option.
	 */
	int currentAutoPage = 50;
	ImageView titleImageView = null;
	
	public PageOtherTimeDialog() {
		currentAutoPage = ReaderConstants.user_DefinedAutoPageOption.getValue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title, message, field and buttons come from DialogBase.onCreate, so they are touched
		// only after this call.
		super.onCreate(savedInstanceState);
		title.setText(R.string.autopageControl_customTime);
		messageTextView.setText(R.string.pagetime_define_max);
		editText.setText(String.valueOf(currentAutoPage));
		editText.selectAll();
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Moves the cursor to the end, replacing the selection made by selectAll just above.
		editText.setSelection(String.valueOf(currentAutoPage).length());
		button1.setText(R.string.dialog_button_ok);
		button2.setText(R.string.dialog_button_cancel);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.Ok_test:
			int time = processNumberFormat(editText);
			ReaderConstants.user_DefinedAutoPageOption.setValue(time);
			ReaderConstants.AutoPageOption.setValue(time);
			// The text panel gets the value only when it exists and is visible; in every other
			// case the PDF panel does.
			if (ReaderActivity.getInstance().myStreamSettingView != null
					&& ReaderActivity.getInstance().myStreamSettingView.myView != null
					&& ReaderActivity.getInstance().myStreamSettingView.myView
					.getVisibility() == View.VISIBLE) { // 文本
				ZLAndroidStreamSettingView.settext(time);								
			} else { // pdf
				ZLAndroidPdfSettingView.settext(time);
			}
			finish();
			break;
		case R.id.Cancle_test:
			ReaderConstants.isClicktime6.setValue(false);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Parses the field and clamps it to MinValue..MaxValue. Unparsable text, including an empty
	 * field, gives 50, and a clamped result of 0 or less also becomes 50. Example: with a max of
	 * 60, typing 90 stores 60 and writes 60 back into the field.
	 */
	int processNumberFormat(EditText editText) {
		int value = 50;
		try {
			value = Integer.parseInt(editText.getText().toString().trim());
			int maxValue = ReaderConstants.user_DefinedAutoPageOption.MaxValue;
			int minValue = ReaderConstants.user_DefinedAutoPageOption.MinValue;
			
			if (value > maxValue) {
				value = maxValue;
			} else if (value < minValue) {
				value = minValue;
			}
			if(value <= 0){
				value = 50;
			}
		} catch (NumberFormatException e) {
			value = 50;
		}
		editText.setText("" + value);
		return value;
	}

}
