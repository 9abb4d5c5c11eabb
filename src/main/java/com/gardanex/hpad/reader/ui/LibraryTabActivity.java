/*
 * Lists the names of the library's books and exposes itself through Instance so that a book search
 * can replace the list. On creation it shows what searchBooks returns for an empty pattern.
 */
package com.gardanex.hpad.reader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardanex.hpad.ireader.library.Library;
import com.gardanex.hpad.ireader.library.LibraryTree;
import com.gardanex.hpad.ireader.tree.FBTree;

import java.util.ArrayList;

/**
 * The books of the library by name; a book search shows its results here. Instance is the
 * screen while it exists.
 */
public class LibraryTabActivity extends Activity {
	public static LibraryTabActivity Instance;

	private ListView myListView;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Instance = this;
		myListView = new ListView(this);
		setContentView(myListView);
		showSearchResultsTab(Library.getInstance().searchBooks(""));
	}

	@Override
	public void onDestroy() {
		// Cleared only while it still points here, so a newer screen stays registered.
		if (Instance == this) {
			Instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Only the direct subtrees of tree are listed, one row per name, in subTrees order.
	 */
	public void showSearchResultsTab(LibraryTree tree) {
		final ArrayList<String> names = new ArrayList<String>();
		for (FBTree book : tree.subTrees()) {
			names.add(book.getName());
		}
		myListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}
}
