/*
 * Book search hooks for SearchActivity. runSearch saves the pattern in the reader's option,
 * searches the library, keeps the result tree and reports success when the tree has children.
 * onSuccess shows that tree in the library tab, so it depends on runSearch having run first.
 * onFailure shows a toast.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.widget.Toast;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.Library;
import com.gardanex.hpad.ireader.library.LibraryTree;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;

public class BookSearchActivity extends SearchActivity {
	private LibraryTree myTree;

	@Override
	void onSuccess() {
		LibraryTabActivity.Instance.showSearchResultsTab(myTree);
	}

	@Override
	void onFailure() {
		Toast.makeText(getParentActivity(), getResources().getString(R.string.errorMessage_bookNotFound), Toast.LENGTH_LONG).show();
	}

	@Override
	boolean runSearch(String pattern) {
		IReader ireader = (IReader) ZLApplication.getInstance();
		ireader.BookSearchPatternOption.setValue(pattern);
		myTree = Library.getInstance().searchBooks(pattern);
		return myTree.hasChildren();
	}

	@Override
	Activity getParentActivity() {
		return LibraryTabActivity.Instance;
	}
}
