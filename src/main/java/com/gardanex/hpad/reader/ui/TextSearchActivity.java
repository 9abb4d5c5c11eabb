/*
 * Runs a find in whichever book view the reader is currently showing, with a length check before
 * any search starts. startSearch rejects patterns longer than MAX_LEN with a toast. Otherwise it
 * runs runSearch on a runnable given to the dialog manager's wait call, together with the PDF
 * view's cancel listener. The runnable posts 0 to mHandler on a match, and posts 1 when there is
 * no match and isPdfThrRunning reports true.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.ui.dialogs.ZLAndroidDialogManager;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidBookView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

public class TextSearchActivity extends SearchActivity {
	private static final int MAX_LEN = 31;

	@Override
	void onSuccess() {
		ReaderActivity.Instance.showTextSearchControls(true);
	}

	@Override
	void onFailure() {
		Toast.makeText(
				getParentActivity(),
				getResources()
						.getString(R.string.errorMessage_textNotFound),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns 1 when the pattern is too long and 0 when it is acceptable. For example, 32
	 * characters gives 1 and 31 gives 0.
	 */
	protected int illegalString(String pattern) {
		if (pattern.length() > MAX_LEN) {
			return 1;
		}
		return 0;
	}

	protected void showIllegalStringMessage() {
		Toast.makeText(getParentActivity(),
				getResources().getString(R.string.searchText_tooLong),
				Toast.LENGTH_LONG).show();
	}

	@Override
	boolean runSearch(String pattern) {
		// The pattern is saved in the reader option first, so it is kept even when the visible
		// view is neither stream nor PDF and the method returns false.
		IReader ireader = (IReader) IReader.getInstance();
		ireader.TextSearchPatternOption.setValue(pattern);
		boolean result = false;
		ZLAndroidBookView view = ReaderActivity.Instance.getVisiableView();
		if (view instanceof ZLAndroidStreamView) {
			result = ((ZLAndroidStreamView) view).find(pattern) != 0;
		} else if (view instanceof ZLAndroidPdfView) {
			((ZLAndroidPdfView) view).clearFindResults();
			result = ((ZLAndroidPdfView) view).find(pattern) != 0;
		}
		return result;
	}

	@Override
	Activity getParentActivity() {
		return ReaderActivity.Instance;
	}

	protected boolean isPdfThrRunning() {
		// Defaults to true, so a failed search on a non-PDF view still posts message 1.
		boolean result = true;
		ZLAndroidBookView view = ReaderActivity.Instance.getVisiableView();
		if (view instanceof ZLAndroidPdfView) {
			result = ((ZLAndroidPdfView) view).getSearchThrState();
		}
		return result;
	}

	protected DialogInterface.OnCancelListener getPdfDlgOnCancelListener() {
		// Stays null for non-PDF views, and the wait dialog then gets no cancel listener.
		DialogInterface.OnCancelListener result = null;
		ZLAndroidBookView view = ReaderActivity.Instance.getVisiableView();
		if (view instanceof ZLAndroidPdfView) {
			result = ((ZLAndroidPdfView) view).getDlgOnCancelListener();
		}
		return result;
	}
	
	
		
	@Override
	protected void startSearch(final String pattern) {
		if(illegalString(pattern) == 0){
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Without a handler, nothing is posted.
					if(mHandler!=null){
						if (runSearch(pattern)) {
							mHandler.sendEmptyMessage(0);
						} else if (isPdfThrRunning()) {
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			};
			((ZLAndroidDialogManager)ZLAndroidDialogManager.Instance()).wait(getWaitMessageResourceKey(),
					runnable, getParentActivity(), getPdfDlgOnCancelListener());
		}else{
			showIllegalStringMessage();
		}				
	}
}
