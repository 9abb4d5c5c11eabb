/*
 * Lists a book's text highlight marks, one text row per mark, and moves the reader to a mark's
 * start when its row is tapped. The list is the one passed in, not a copy, and its size sets the
 * row count.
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
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;

import java.util.List;

public class TextMarkAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener,
		View.OnCreateContextMenuListener {
	private final List<ZLTextHighlightMark> mMarks;

	public TextMarkAdapter(ListView textMarkListView,
			List<ZLTextHighlightMark> textHightMarks) {
		mMarks = textHightMarks;
		textMarkListView.setAdapter(this);
		textMarkListView.setOnItemClickListener(this);
		textMarkListView.setOnCreateContextMenuListener(this);
		
	}

	@Override
	public int getCount() {
		return mMarks.size();
	}

	/**
	 * Returns null for a position outside the list instead of throwing.
	 */
	@Override
	public ZLTextHighlightMark getItem(int position) {
		return (position >= 0 && position < mMarks.size()) ? mMarks
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Hides the icon and shows only the mark's text. When the mark is null, a recycled row keeps
	 * its old content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView != null) {
			view = convertView;
		} else {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.textmark_item, parent, false);
		}
		
		ImageView imageView = (ImageView) view
				.findViewById(R.id.textmark_item_icon);
		TextView textView = (TextView) view
				.findViewById(R.id.textmark_item_text);

		final ZLTextHighlightMark mark = (ZLTextHighlightMark) getItem(position);

		if (mark != null) {
			String text = mark.getText();
			imageView.setVisibility(View.GONE);
			textView.setText(text);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Closes an open contents view first, then jumps to the mark's start paragraph, element
		// and character index; a position with no mark does nothing.
		final ZLTextHighlightMark tree = getItem(position);
		if (tree != null) {
			if (ReaderActivity.getInstance().myStreamTocView != null)
				ReaderActivity.getInstance().myStreamTocView.onReturnBook();

			final IReader ireader = (IReader) IReader.getInstance();
			ireader.gotoPage(tree.mStartPos.getParagraphIndex(),
					tree.mStartPos.getElementIndex(),
					tree.mStartPos.getCharIndex());
		}
	}

	/**
	 * Adds no entries to the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

    public static final int DELETE_ITEM_ID = 0;
   
}
