/*
 * Reads an ACTION_SEARCH query, runs runSearch under a wait dialog over the parent activity, and
 * finishes at once whether or not a search began. The outcome is posted to mHandler as 0 for true
 * or 1 for false, which then calls onSuccess or onFailure.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.core.dialogs.ZLDialogManager;
import com.gardanex.hpad.zlibrary.ui.dialogs.ZLAndroidDialogManager;

/**
 * Takes the query of the system search box, searches under a wait dialog over the parent
 * activity and closes at once; the result comes back through mHandler (0 found, 1 not found).
 */
public abstract class SearchActivity extends Activity {
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * onSuccess and onFailure run there and not on the thread that ran the search.
	 */
	protected final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				onSuccess();
			} else if (msg.what == 1) {
				onFailure();
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final Intent intent = getIntent();
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final String pattern = intent.getStringExtra(SearchManager.QUERY);
			// A null or empty query starts nothing, and the activity still finishes below.
			if (pattern != null && pattern.length() > 0) {
				startSearch(pattern);
			}
		}
		finish();
	}

	abstract void onSuccess();

	abstract void onFailure();

	abstract boolean runSearch(String pattern);

	abstract Activity getParentActivity();

	protected String getWaitMessageResourceKey() {
		return getResources().getString(R.string.dialog_waitMessage_searchingBook);
	}

	protected void startSearch(final String pattern) {
		final Runnable runnable = new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(runSearch(pattern) ? 0 : 1);
			}
		};
		((ZLAndroidDialogManager) ZLDialogManager.Instance()).wait(getWaitMessageResourceKey(),
				runnable, getParentActivity(), null);
	}
}
