/*
 * Shows a table-of-contents panel for a PDF book in place of the PDF page view. addView inflates
 * the panel into the parent group, and it must run before initView, which looks up the panel's
 * children. initView slides the PDF view away and fades the panel in. It then fills a TOCAdapter
 * from the current book model's TOC tree and wires the return button. That button brings the PDF
 * view back and redisplays the page it was on.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanex.AnimationUtil;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.TOCAdapter;

import java.util.List;

public class ZLAndroidPdfTocView {
	/**
	 * Static, so the value is shared by every instance; addView sets it to true once the panel is
	 * attached.
	 */
	public static boolean ispdf = false;
	public View myView;
	TextButton returnButton;
	ListView tocListView;
	private ViewGroup myParentView;
	List<TOCTree> mTOCTreelist = null;

	public ZLAndroidPdfTocView(ViewGroup parent) {
		myParentView = parent;
	}

	public void addView() {

		LayoutInflater viewInflater = (LayoutInflater) myParentView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Landscape uses a separate horizontal layout; both layouts must define the ids that
		// initView looks up.
		if (ReaderActivity.Instance.beLandScreen()) {
			myView = viewInflater.inflate(R.layout.pdf_toc_horizontal, null);
		} else {
			myView = viewInflater.inflate(R.layout.pdf_toc, null);
		}

		// -1 is MATCH_PARENT for both width and height, so the panel covers the whole parent.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
		myParentView.addView(myView, lp);
		// Static flag, set once the page is attached; the stream TOC clears it.
		ispdf = true;
	}

	public void initView() {
		ReaderActivity.getInstance().hideToolbar();
		// The PDF view is moved by minus its own width, so it leaves to the left, with View.GONE
		// passed as its end visibility; the panel fades in over a longer time.
		AnimationUtil.TransformateEffect(
				ReaderActivity.getInstance().mPdfView,
				View.GONE, 0.0f, -1f
						* ReaderActivity.getInstance().mPdfView.getWidth(),
				0.0f, 0.0f, 1000);
		AnimationUtil.AlphaAnimationEffect(myView, View.VISIBLE, 0.0f, 1.0f,
				2000);
		final IReader ireader = ((IReader) IReader.getInstance());
		final BookModel bookModel = ireader.getCurrentBookModel();

		tocListView = (ListView) myView.findViewById(R.id.bookmarklistview);
		final TextView pdf_name = (TextView) myView.findViewById(R.id.pdf_title);
		returnButton = (TextButton) myView.findViewById(R.id.returnReader);

		CharSequence bookTitleCharSequence = ireader.getBookTile();
		pdf_name.setText(bookTitleCharSequence);

		mTOCTreelist = bookModel.TOCTree.subTrees();
		// A book with no top-level TOC entries gets no list; the title and return button still
		// show.
		if (mTOCTreelist.isEmpty()) {
			tocListView.setVisibility(View.GONE);
		} else {
			tocListView.setVisibility(View.VISIBLE);
		}

		TOCTree root = bookModel.TOCTree;
		TOCAdapter tocAdapter = new TOCAdapter(tocListView, root);
		// With exactly one top-level entry, it is expanded at once so its children are visible
		// without a tap.
		if (tocAdapter.getCount() == 1) {
			tocAdapter.expandOrCollapseTree(tocAdapter.getItem(0));
		}

		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtil.TransformateEffect(
						ReaderActivity.getInstance().mPdfView,
						View.VISIBLE, -1
								* ReaderActivity.getInstance().mPdfView
										.getWidth(), 0.0f, 0.0f, 0.0f, 1000);
				AnimationUtil.AlphaAnimationEffect(myView, View.GONE, 1.0f,
						0.0f, 500);
				// Jumping to the current page redraws the page the reader left, after the view
				// slides back in from the left.
				int mNowPage = ReaderActivity.getInstance().mPdfView
						.getCurrentPage();
				ReaderActivity.getInstance().mPdfView.gotoPage(mNowPage);
			}
		});

		// The view is hidden directly as well, so it ends up hidden whatever the animation leaves
		// behind.
		ReaderActivity.getInstance().mPdfView.setVisibility(View.GONE);

		ReaderActivity.getInstance().hideToolbar();

		myView.setVisibility(View.VISIBLE);
	}
}
