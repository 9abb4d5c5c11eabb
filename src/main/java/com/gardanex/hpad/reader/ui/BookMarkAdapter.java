/*
 * Backs a ListView with a list of bookmarks; the constructor attaches the adapter as the list's
 * adapter, item-click listener and context-menu listener. A real item is drawn with its text and
 * page index, and clicking it jumps to that place in the reader. A null item is drawn as a "new
 * bookmark" row, and clicking it adds a bookmark at the start of the visible text. After a
 * bookmark is added, the bookmark and text-mark lists of the stream TOC view are redrawn. The
 * reader is reached through the IReader and ReaderActivity singletons.
 */
package com.gardanex.hpad.reader.ui;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.BookmarkCache;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextWordCursor;

import java.util.List;

public class BookMarkAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
	public static final int EDIT_ITEM_ID = 1;
	public static final int DELETE_ITEM_ID = 2;
	public static final int SEARCH_ITEM_ID = 3;
	public static final int CLEAR_ITEM_ID = 4;
	public static final int PROCESS_TREE_ITEM_ID = 5;
	public static final int READ_BOOK_ITEM_ID = 6;
	public static final int OPEN_ITEM_ID = 7;

	/**
	 * The caller's list is kept as given, so entries the caller adds later appear once the views
	 * are invalidated.
	 */
	public final List<Bookmark> myBookmarks;
	public final boolean myCurrentBook;

	public BookMarkAdapter(ListView bookMarkListView,
			List<Bookmark> bookmarks, boolean current) {
		myBookmarks = bookmarks;
		myCurrentBook = current;

		bookMarkListView.setAdapter(this);
		bookMarkListView.setOnItemClickListener(this);
		bookMarkListView.setOnCreateContextMenuListener(this);

	}

	@Override
	public int getCount() {
		return myBookmarks.size();
	}

	@Override
	public Bookmark getItem(int position) {
		// Out-of-range positions yield null instead of throwing. getView and onItemClick treat
		// null as the "new bookmark" row.
		return position >= 0 && position < myBookmarks.size() ? myBookmarks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		// A recycled row is reused as is, so every field is set again below for both kinds of row.
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.bookmark_item, parent, false);
		}

		final ImageView imageView = (ImageView) view
				.findViewById(R.id.bookmark_item_icon);
		final TextView textView = (TextView) view
				.findViewById(R.id.bookmark_item_text);
		final TextView bookmarkSummary = (TextView) view
				.findViewById(R.id.bookmark_item_summary);

		// The value has no alpha byte, so as an ARGB colour it is fully transparent.
		textView.setBackgroundColor(0xFEFFED);

		final Bookmark bookmark = getItem(position);
		if (bookmark == null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.ic_list_group_closed);
			textView.setText(R.string.bookmarksView_new);
			bookmarkSummary.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.GONE);
			textView.setText(bookmark.getText());
			bookmarkSummary.setVisibility(View.VISIBLE);
			// The summary line shows the page index in decimal, e.g. 12 becomes "12".
			String timeString = String.format("%d", bookmark.getPageIndex());
			bookmarkSummary.setText(timeString);
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final Bookmark bookmark = getItem(position);
		if (bookmark != null) {
			gotoBookmark(bookmark);
		} else {
			addBookmark();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Jumps only when no book model is loaded or the bookmark's book ID equals the current book's
	 * ID; otherwise nothing happens. If a stream TOC view exists, onReturnBook is called on it
	 * before the jump.
	 */
	public static void gotoBookmark(Bookmark bookmark) {
		IReader ireader = (IReader) IReader.getInstance();
		BookModel bookModel = ireader.getCurrentBookModel();
		long id = bookmark.getBookID();
		if (bookModel == null || bookModel.Book_2.getId() == id) {
			if(ReaderActivity.getInstance().myStreamTocView != null) {
				ReaderActivity.getInstance().myStreamTocView.onReturnBook();

			}
			ireader.gotoPage(bookmark.getParagraphIndex(),
			bookmark.getElementIndex(), bookmark.getCharIndex());
		}
	}

	/**
	 * Works only when the text view's start cursor is set. The bookmark takes the current book,
	 * text built from that cursor, the model id and the cursor itself, and goes into the shared
	 * BookmarkCache.
	 */
	private void addBookmark() {
		IReader ireader = (IReader)IReader.getInstance();
		ZLTextView textView = ireader.getTextView();
		final ZLTextWordCursor wordCursor = textView.getStartCursor();
		if (!wordCursor.isNull()) {
			BookModel bookModel = (BookModel)ireader.getBookModel().get();
			if (bookModel != null) {
				final Bookmark bookmark = new Bookmark(bookModel.Book_2,
						textView.createBookmarkText(wordCursor),
						textView.getModel().getId(), wordCursor);
				BookmarkCache.getInstance().add(bookmark);
			}
			// Runs even when no book model was found, so the lists redraw without a new entry.
			invalidateAllViews();
		}
	}

	/**
	 * Each list is checked separately, so either one may be absent. invalidateViews redraws the
	 * rows and requestLayout remeasures the list.
	 */
	public static void invalidateAllViews() {
		if (ReaderActivity.getInstance().myStreamTocView != null
				&& ReaderActivity.getInstance().myStreamTocView.bookMarkListView != null) {
			ReaderActivity.getInstance().myStreamTocView.bookMarkListView.invalidateViews();
			ReaderActivity.getInstance().myStreamTocView.bookMarkListView.requestLayout();
		}
		if (ReaderActivity.getInstance().myStreamTocView != null
				&& ReaderActivity.getInstance().myStreamTocView.textMarkListView != null) {
			ReaderActivity.getInstance().myStreamTocView.textMarkListView.invalidateViews();
			ReaderActivity.getInstance().myStreamTocView.textMarkListView.requestLayout();
		}
	}
}
