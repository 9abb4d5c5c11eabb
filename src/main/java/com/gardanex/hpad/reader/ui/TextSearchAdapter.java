/*
 * Backs the search-result list with a list of text marks and attaches itself to that list as
 * adapter, item-click listener and context-menu listener inside its constructor. Each row shows a
 * mark's context text and its page number. Text is coloured by the reader's day or night mode, and
 * the row at searchIndex is drawn in red instead. Tapping a row hides the stream search view and
 * jumps to that mark's page.
 */
package com.gardanex.hpad.reader.ui;

import android.graphics.Color;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;

import java.util.List;

public class TextSearchAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
	private static final int OPEN_ITEM_ID = 0;
	private static final int EDIT_ITEM_ID = 1;
	private static final int DELETE_ITEM_ID = 2;
	private static final int SEARCH_ITEM_ID = 3;
	private static final int CLEAR_ITEM_ID = 4;

	private final List<ZLTextMark> textMarks;
	/**
	 * Position of the row to highlight. A value outside the list's range highlights no row.
	 */
	private final int searchIndex;

	public TextSearchAdapter(ListView bookmarksView, List<ZLTextMark> bookmarks,
			int index) {
		textMarks = bookmarks;
		searchIndex = index;

		// Setting the adapter and listeners here means that constructing the adapter is enough to
		// make the list show results and respond to taps.
		bookmarksView.setAdapter(this);
		notifyDataSetChanged();
		bookmarksView.setOnItemClickListener(this);
		bookmarksView.setOnCreateContextMenuListener(this);
	}

	@Override
	public int getCount() {
		return textMarks.size();
	}

	@Override
	public ZLTextMark getItem(int position) {
		// An out-of-range position gives null instead of an exception, and getView and onItemClick
		// both check for it.
		return position >= 0 && position < textMarks.size() ? textMarks
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =
			convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item, parent, false);
		TextView titleView = (TextView) view.findViewById(R.id.search_item_text);
		TextView footerView = (TextView) view.findViewById(R.id.search_item_summary);
		// An alpha of 0x00 makes this background fully transparent.
		titleView.setBackgroundColor(0x00feffed);
		
		
		ZLTextMark textmark = getItem(position);
		if (textmark == null) {
			// A null mark, which means an invalid position, hides both text fields.
			titleView.setVisibility(ViewGroup.GONE);
			footerView.setVisibility(ViewGroup.GONE);
		} else {
			titleView.setText(textmark.getContextText());

			footerView.setVisibility(ViewGroup.VISIBLE);
			String pageStr = String
					.format("%d", textmark.getPageIndexBack());
			footerView.setText(pageStr);

			if (ReaderActivity.Instance.isDayModel()) {
				
				titleView.setTextColor(Color.argb(255, 139, 0, 139));
				footerView.setTextColor(Color.argb(255, 139, 0, 139));
			} else {
				titleView.setTextColor(Color.argb(255, 255, 255, 255));
				footerView.setTextColor(Color.argb(255, 255, 255, 255));
			}
			// This is applied after the day or night colours, so the highlighted row is red in
			// either mode.
			if (searchIndex == position) {
				titleView.setTextColor(Color.argb(255, 255, 0, 0));
				footerView.setTextColor(Color.argb(255, 255, 0, 0));
			}
		}
		
		
		return view;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		ZLTextMark textmark = getItem(position);
		if (textmark != null) {
			gotoPage(textmark.getPageIndexBack());
		}
	}
	/**
	 * Only acts when a book model is loaded. Example: a row showing page 5 hides the search view
	 * and calls ireader.gotoPage(4).
	 */
	private void gotoPage(int nPageIndex) {
		IReader ireader = (IReader) IReader.getInstance();
		BookModel bookModel = ireader.getCurrentBookModel();
		if (bookModel != null) {
			ReaderActivity.getInstance().myStreamSearchView.hide(false);
			ireader.gotoPage(nPageIndex - 1);
		}
	}

}
