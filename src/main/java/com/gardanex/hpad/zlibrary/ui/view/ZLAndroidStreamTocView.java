/*
 * Builds the reading panel that lists bookmarks, highlight notes or the table of contents in place
 * of the stream view. addTocView must run first: it inflates the landscape or portrait layout into
 * myView and adds it to the parent. initTocView then slides the stream view out, fades the panel
 * in, wires the buttons to one shared listener and shows the tab stored in
 * ReaderConstants.TOCPageOption. Each show method reloads its data into the same list view and
 * builds a fresh adapter. onReturnBook plays the reverse animation.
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
import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.BookmarkCache;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.ui.BookMarkAdapter;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.TOCAdapter;
import com.gardanex.hpad.reader.ui.TextMarkAdapter;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightingMarkCache;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/*
 * 实现书签列表、批注列表和目录的显示和操作
 */
public class ZLAndroidStreamTocView {

	/**
	 * 书签和批注窗口的父view.
	 */
	private ViewGroup myParentView = null;

	/**
	 * 书签和批注列表区本身。
	 */
	public View myView = null;

	public static boolean isTOCClick = false;
	public static boolean isBookMarkClick = false;
	public static boolean isTextMarkClick = false;

	/**
	 * 页面上的主要控件
	 */
	public ListView bookMarkListView;
	/**
	 * The three list fields are looked up by the same id in initTocView, so they refer to one
	 * ListView, and whichever tab was shown last supplies its adapter.
	 */
	public ListView textMarkListView;
	public ListView tocListView;
	public TextView notice;
	public TextButton returnReaderButton;
	public TextButton bookMarkButton;
	public TextButton textMarkButton;
	public TextButton returnReaderButton1;// 横屏时的返回按钮
	public TextView bookTitle;
	public TextView bookTitle1;// 横屏时的标题

	/**
	 * These lists are final and are refilled in place on every tab switch, not replaced.
	 */
	public final List<Bookmark> mBookmarks = new LinkedList<Bookmark>();
	public final List<ZLTextHighlightMark> mTextHightMarks = new LinkedList<ZLTextHighlightMark>();
	public List<TOCTree> mTOCTreelist = null;
	final IReader ireader;
	final BookModel bookModel;

	/**
	 * 标签监听
	 */
	public View.OnClickListener setClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tab cases store 0, 1 or 2 in TOCPageOption before showing the list, so the next
			// initTocView reopens the same tab.
			switch (v.getId()) {
			case R.id.returnReader:
				onReturnBook();
				break;
			case R.id.toc_bookmark:
				ReaderConstants.TOCPageOption.setValue(0);
				bookMarkShow();
				break;
			case R.id.toc_textmark:
				ReaderConstants.TOCPageOption.setValue(1);
				textMarkShow();
				break;
			case R.id.toc:
				ReaderConstants.TOCPageOption.setValue(2);
				tocMarkShow();
				break;
			}
		}
	};

	public ZLAndroidStreamTocView(ViewGroup parentView) {
		myParentView = parentView;
		ireader = (IReader) ZLApplication.getInstance();
		// The book model is read once, when the panel is built. It can be null; each show method
		// checks for that before reading the book id or the tree.
		bookModel = ireader.getCurrentBookModel();
	}

	/*
	 * 退出书签和批注界面
	 */
	public void onReturnBook() {
		/*
		 * 将流式view的显示做一个渐变的过程
		 */
		AnimationUtil.TransformateEffect(ReaderActivity.getInstance().mStreamView,
				View.VISIBLE, ReaderActivity.getInstance().mStreamView.getWidth()
						* -1, 0, 0, 0, 1000);
		// The panel fades over 500 ms, half the 1000 ms the stream view is given. For a 800 px
		// wide view the slide offsets are -800 and 0, the reverse of those used in initTocView.
		AnimationUtil.AlphaAnimationEffect(myView, View.GONE, 1f, 0f, 500);
	}

	public void initTocView() {
		/*
		 * 将流式view的隐藏做一个渐变的过程
		 */
		AnimationUtil.TransformateEffect(ReaderActivity.getInstance().mStreamView,
				View.GONE, 0, ReaderActivity.getInstance().mStreamView.getWidth()
						* -1, 0, 0, 1000);
		// 隐藏工具栏
		ReaderActivity.Instance.hideToolbar();
		AnimationUtil.AlphaAnimationEffect(myView, View.VISIBLE, 0f, 1f, 2000);

		// myView must already be inflated by addTocView, or these lookups fail.
		bookTitle = (TextView) myView.findViewById(R.id.booktitle);
		CharSequence bookTitleCharSequence = ((IReader) ZLApplication
				.getInstance()).getBookTile();
		bookTitle.setText(bookTitleCharSequence);

		returnReaderButton = (TextButton) myView
				.findViewById(R.id.returnReader);
		returnReaderButton.setOnClickListener(setClickListener);

		bookMarkButton = (TextButton) myView.findViewById(R.id.toc_bookmark);
		bookMarkButton.setOnClickListener(setClickListener);

		textMarkButton = (TextButton) myView.findViewById(R.id.toc_textmark);
		textMarkButton.setOnClickListener(setClickListener);
		// The table of contents tab is not kept in a field; only its click listener is set.
		myView.findViewById(R.id.toc).setOnClickListener(setClickListener);

		notice = (TextView) myView.findViewById(R.id.notice);
		notice.setVisibility(View.GONE);

		bookMarkListView = (ListView) myView.findViewById(R.id.bookmarklistview);
		textMarkListView = (ListView) myView.findViewById(R.id.bookmarklistview);
		tocListView = (ListView) myView.findViewById(R.id.bookmarklistview);

		ZLAndroidStreamView curView = (ZLAndroidStreamView) ReaderActivity.getInstance().mStreamView;

		// 由HEB转换的epub文件禁用书签和批注，只显示目录
		if (curView.beEpubFromHeb == true) {
			bookMarkButton.setBackgroundResource(R.drawable.textview_gray);
			bookMarkButton.setTextColor(myView.getResources().getColor(R.color.aliceblue));
			bookMarkButton.setEnabled(false);

			textMarkButton.setBackgroundResource(R.drawable.textview_bg);
			textMarkButton.setTextColor(myView.getResources().getColor(R.color.aliceblue));
			textMarkButton.setEnabled(false);

			tocMarkShow();
		} else {
			// A stored value other than 0, 1 or 2 matches no case, so no list is loaded and the
			// notice stays hidden.
			switch (ReaderConstants.TOCPageOption.getValue()) {
			case 0:
				bookMarkShow();
				break;
			case 1:
				textMarkShow();
				break;
			case 2:
				tocMarkShow();
				break;
			}
		}

	}

	private void bookMarkShow() {
		bookMarkButton.setBackgroundResource(R.drawable.textview_gray);
		textMarkButton.setBackgroundResource(R.drawable.textview_bg);

		// Unlike the other two tabs, a null model returns before touching the notice or list
		// visibility, so they keep whatever state the previous tab left.
		if (bookModel == null) {
			return;
		}

		final List<Bookmark> marks = BookmarkCache.getInstance()
				.getMarks((int) bookModel.Book.getId());
		mBookmarks.clear();
		mBookmarks.addAll(marks);

		if (!mBookmarks.isEmpty()) {
			notice.setVisibility(View.GONE);
			bookMarkListView.setVisibility(View.VISIBLE);
			// Sorting uses the natural order of Bookmark and runs only when there is something to
			// sort.
			Collections.sort(mBookmarks);
		} else {
			bookMarkListView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
			notice.setText(R.string.noticebookmark);
		}

		// The adapter is built even for an empty list, so the shared list view no longer shows the
		// previous tab's items.
		new BookMarkAdapter(bookMarkListView, mBookmarks, true);

	}

	private void textMarkShow() {
		final List<ZLTextHighlightMark> marks;
		textMarkButton.setBackgroundResource(R.drawable.textview_gray);
		bookMarkButton.setBackgroundResource(R.drawable.textview_bg);

		mTextHightMarks.clear();
		// With no model the list stays empty and the empty-notice branch below is taken.
		if (bookModel != null) {
			marks = ZLTextHighlightingMarkCache.getInstance().getMarks(
					(int) bookModel.Book.getId());
			mTextHightMarks.addAll(marks);
		}

		if (mTextHightMarks.isEmpty()) {
			textMarkListView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
			notice.setText(R.string.noticetextmark);
		} else {
			notice.setVisibility(View.GONE);
			textMarkListView.setVisibility(View.VISIBLE);
		}
		new TextMarkAdapter(textMarkListView, mTextHightMarks);

	}

	private void tocMarkShow() {
		bookMarkButton.setBackgroundResource(R.drawable.textview_bg);
		textMarkButton.setBackgroundResource(R.drawable.textview_bg);

		if (bookModel == null) {
			tocListView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
			notice.setText(R.string.noticetoc);
			return;
		}
		// Emptiness is judged by the root's direct subtrees, while the adapter below is given the
		// whole root.
		mTOCTreelist = bookModel.TOCTree.subTrees();
		if (mTOCTreelist.isEmpty()) {
			tocListView.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
			notice.setText(R.string.noticetoc);
		} else {
			notice.setVisibility(View.GONE);
			tocListView.setVisibility(View.VISIBLE);
		}
		TOCTree root = bookModel.TOCTree;
		// The shared static pdf flag is cleared before the adapter is built, so the table of
		// contents is treated as a stream book.
		ZLAndroidPdfTocView.ispdf = false;
		new TOCAdapter(tocListView, root);
	}

	public void addTocView() {

		LayoutInflater inflater = (LayoutInflater) myParentView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/*
		 * 横屏和竖屏使用不同的布局文件
		 */
		if (ReaderActivity.getInstance().beLandScreen()) {
			// The landscape layout has its own title and return button, which initTocView does not
			// look up, so they are wired here.
			myView = inflater.inflate(R.layout.toc_horizontal, null);

			returnReaderButton1 = (TextButton) myView
					.findViewById(R.id.returnReader1);

			bookTitle1 = (TextView) myView.findViewById(R.id.booktitle1);
			CharSequence bookTitleCharSequence = ((IReader) ZLApplication
					.getInstance()).getBookTile();
			bookTitle1.setText(bookTitleCharSequence);
			returnReaderButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ZLAndroidStreamTocView.this.onReturnBook();
				}
			});
		} else {
			myView = inflater.inflate(R.layout.toc, null);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// The view is inflated with no root, so its size comes only from these match-parent
		// params, which fill the parent.
		myParentView.addView(myView, params);
	}
}
