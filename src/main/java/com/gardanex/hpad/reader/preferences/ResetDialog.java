/*
 * Confirmation dialog for restoring default display settings. On OK it posts a reset message to
 * the handler of the reader view whose setting panel is visible, checking the text panel first and
 * then the PDF panel. If neither is visible nothing is sent, and either button closes the dialog.
 */
package com.gardanex.hpad.reader.preferences;

import android.os.Bundle;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidBookView;

/* 字体显示状态恢复默认的对话框 */
public class ResetDialog extends DialogBase {
	/**
	 * Taken once when the dialog is created; a null instance skips the reset.
	 */
	final IReader ireader = (IReader) ZLApplication.getInstance();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Ok_test:

			// Panel visibility decides which view is reset, so with both panels visible only the
			// text view is reset.
			if (ireader != null && ReaderActivity.getInstance().myStreamSettingView != null
					&& ReaderActivity.getInstance().myStreamSettingView.myView
							.getVisibility() == View.VISIBLE) {// 文本
				if (ReaderActivity.getInstance() != null
						&& ((ZLAndroidBookView) ReaderActivity.getInstance().mStreamView).mHandler != null)
					((ZLAndroidBookView) ReaderActivity.getInstance().mStreamView).mHandler
					.sendEmptyMessage(MessageUtil.MSG_STREAM_RESET);
			} else if (ireader != null && ReaderActivity.getInstance().myPdfSettingView != null
					&& ReaderActivity.getInstance().myPdfSettingView.myView
							.getVisibility() == View.VISIBLE) {// pdf
				if (ReaderActivity.getInstance() != null
						&& ((ZLAndroidBookView) ReaderActivity.getInstance().mPdfView).mHandler != null)
				((ZLAndroidBookView) ReaderActivity.getInstance().mPdfView).mHandler.sendEmptyMessage(MessageUtil.MSG_PDF_RESET);
			}
			finish();

			break;
		case R.id.Cancle_test:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title.setText(R.string.reset);
		messageTextView.setText(R.string.reset_message);
		// The text field is hidden because this dialog only asks for confirmation.
		editText.setVisibility(View.GONE);
		button1.setText(R.string.dialog_button_ok);
		button2.setText(R.string.dialog_button_cancel);
	}

}
