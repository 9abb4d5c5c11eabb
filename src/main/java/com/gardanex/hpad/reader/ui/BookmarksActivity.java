/*
 * Shows the texts of the cached bookmarks as a plain list, and exposes itself through Instance so
 * that a search can replace that list. onCreate fills mThisBookmarks from the cache before the
 * first showing.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.BookmarkCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The open book's bookmarks; a bookmark search looks through mThisBookmarks and shows its
 * results here. Instance is the screen while it exists.
 */
public class BookmarksActivity extends Activity {
	public static BookmarksActivity Instance;

	public final List<Bookmark> mThisBookmarks = new ArrayList<Bookmark>();
	private ListView myListView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Instance = this;
		mThisBookmarks.addAll(BookmarkCache.getInstance().getMarks());
		myListView = new ListView(this);
		setContentView(myListView);
		showSearchResultsTab(new LinkedList<Bookmark>(mThisBookmarks));
	}

	@Override
	public void onDestroy() {
		// A newer screen may already have replaced Instance, and clearing the field then would
		// unregister that screen.
		if (Instance == this) {
			Instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds the adapter from each bookmark's text, in list order; an empty list gives an empty
	 * screen.
	 */
	public void showSearchResultsTab(LinkedList<Bookmark> bookmarks) {
		final ArrayList<String> texts = new ArrayList<String>();
		for (Bookmark bookmark : bookmarks) {
			texts.add(bookmark.getText());
		}
		myListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, texts));
	}
}
