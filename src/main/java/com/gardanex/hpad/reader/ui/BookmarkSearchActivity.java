/*
 * Bookmark search hooks for SearchActivity. runSearch saves the pattern in the reader's option,
 * then collects the bookmarks of the open bookmarks screen whose text matches it. onSuccess passes
 * the matches to that screen's results tab, and onFailure shows a toast.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.widget.Toast;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.zlibrary.core.util.ZLMiscUtil;

import java.util.LinkedList;

public class BookmarkSearchActivity extends SearchActivity {
	private final LinkedList<Bookmark> myBookmarks = new LinkedList<Bookmark>();

	@Override
	void onSuccess() {
		BookmarksActivity.Instance.showSearchResultsTab(myBookmarks);
	}

	@Override
	void onFailure() {
		Toast.makeText(getParentActivity(), getResources().getString(R.string.errorMessage_bookmarkNotFound), Toast.LENGTH_LONG).show();
	}

	@Override
	boolean runSearch(String pattern) {
		IReader ireader = (IReader) IReader.getInstance();
		ireader.BookmarkSearchPatternOption.setValue(pattern);

		// The option keeps the pattern as typed; only the pattern used for matching is lowercased.
		pattern = pattern.toLowerCase();
		// Cleared on each run so results from an earlier search are not kept.
		myBookmarks.clear();
		// With no bookmarks screen open, the list stays empty and the search reports failure.
		if (BookmarksActivity.Instance != null) {
			for (Bookmark b : BookmarksActivity.Instance.mThisBookmarks) {
				if (ZLMiscUtil.matchesIgnoreCase(b.getText(), pattern)) {
					myBookmarks.add(b);
				}
			}
		}
		return !myBookmarks.isEmpty();
	}

	@Override
	Activity getParentActivity() {
		return BookmarksActivity.Instance;
	}
}
