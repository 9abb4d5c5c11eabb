/*
 * Drives the search panel for stream (text) books. A search runs behind a wait dialog, and its
 * hits are then read from ZLTextMarkCache, keyed by the current book's id. Hits are listed one
 * page of rowCount rows at a time. A seek bar picks a 1-based hit number, and gotoSearch maps that
 * number onto a page and a selected row. Paging state lives in the static startIndex/endIndex
 * window and in tempMarks. Background work reports back by posting message 4 (search done) or 5
 * (page loaded) to myVisibilityHandler.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.Trace;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.SearchView;
import com.gardanex.hpad.reader.ui.TextSearchAdapter;
import com.gardanex.hpad.zlibrary.core.dialogs.ZLDialogManager;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMarkCache;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;

import java.util.LinkedList;
import java.util.List;

public class ZLAndroidStreamSearchView extends SearchView implements
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Set by the wait dialog's cancel listener and cleared before each new search starts.
	 */
	public static boolean isCancleSearch = false;
	/**
	 * Zero-based, inclusive bounds into seachMarks of the page now shown, e.g. 10..19 for the
	 * second page when rowCount is 10.
	 */
	public static int endIndex = 0;
	public static int startIndex = 0;
	public SeekBar mSearchSeekBar;
	public TextView mSearchSeekBarTip;
	public String strPreSearchContent = null;
	private ListView searchListView;
	private DialogInterface.OnCancelListener dlgOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			ZLAndroidStreamSearchView.isCancleSearch = true;
		}
	};
	/**
	 * All hits for the current book, replaced each time the cache is read.
	 */
	public List<ZLTextMark> seachMarks = new LinkedList<ZLTextMark>();
	/**
	 * Hits of the page now shown; filled by gotoSearch and shown by showSearchText.
	 */
	public final List<ZLTextMark> tempMarks = new LinkedList<ZLTextMark>();
	public String searchText = null;
	public int pageIndex = 0;
	/**
	 * Row of the selected hit within its page, in 0..rowCount-1.
	 */
	public int seaIdx = 0;
	int rowCount ;

	public ZLAndroidStreamSearchView(View parent) {
		super(parent);
		// Rows per page: 6 landscape or 10 portrait on small resolutions, otherwise 9 or 14.
		if(ZLAndroidActivity.isSmallResolution){
		if (ReaderActivity.Instance.beLandScreen()) {
			rowCount = 6;		
		} else {
			rowCount = 10;			
		}
		}else{
			if (ReaderActivity.Instance.beLandScreen()) {
				rowCount = 9;
			} else {
				rowCount = 14;		
			}
		}
		// Returning false keeps normal touch handling; the text is copied to a static so
		// doStreamSearchInit can restore it after a rotation.
		textEdit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ZLAndroidActivity.searchEditTextContent = textEdit.getText();
				return false;
			}
		});

	}

	public void doStreamSearchInit() {
		mSearchSeekBar = (SeekBar) myView.findViewById(R.id.seekbar_search);
		mSearchSeekBarTip = (TextView) myView
				.findViewById(R.id.seekbar_search_tip);

		if (strPreSearchContent != null) {
			textEdit.setText(strPreSearchContent);
			ZLAndroidActivity.searchEditTextContent = strPreSearchContent;
			textEdit.setSelection(strPreSearchContent.length());
		} else {
			textEdit.setText(null);
		}

		// Reloads the hits from the cache; if there are none, the restored query is cleared just
		// below.
		switchToListView();

		if (seachMarks.size() == 0) {
			textEdit.setText(null);
			strPreSearchContent = null;
		}

		// After a rotation, the restored text becomes the previous query, so pressing search with
		// the same text re-shows the list instead of searching again.
		if (ZLAndroidActivity.isSearchViewRotate
				&& ZLAndroidActivity.searchEditTextContent != "") {
			textEdit.setText(ZLAndroidActivity.searchEditTextContent);
			textEdit.setSelection(ZLAndroidActivity.searchEditTextContent
					.length());
			strPreSearchContent = ZLAndroidActivity.searchEditTextContent
					.toString();
		} else {
			textEdit.setText(ZLAndroidActivity.searchEditTextContent);
		}

		View.OnClickListener setClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String strCurSearchContent = ((SpannableStringBuilder) textEdit
						.getText()).toString().trim();
				searchListView = ((ListView) myView
						.findViewById(R.id.searchlistview));
				// An empty or unchanged query starts no search. Empty clears the results and hides
				// the list and seek bar, while unchanged just re-shows the cached hits.
				if (strCurSearchContent.equals("")
						|| strCurSearchContent.equals(strPreSearchContent))
				{
					if (strCurSearchContent.equals("")) {
						searchListView.setVisibility(View.GONE);
						mSearchSeekBarTip.setVisibility(View.GONE);
						mSearchSeekBar.setVisibility(View.GONE);
						strPreSearchContent = strCurSearchContent;
						((ZLAndroidStreamView) ReaderActivity.getInstance().mStreamView)
								.clearFindResults();
						seachMarks.clear();
						initSeekBar();
					} else {
						switchToListView();
					}
				} else {
					isCancleSearch = false;
					// find runs inside the wait dialog's runnable; cancelling the dialog sets
					// isCancleSearch, and message 4 is posted once find returns.
					ZLDialogManager.Instance().wait(
							ReaderActivity.Instance
									.getString(R.string.dialog_waitMessage_searchingBook),
							new Runnable() {
								public void run() {

									((ZLAndroidStreamView) ReaderActivity
											.getInstance().mStreamView)
											.find(strCurSearchContent);

									if (myVisibilityHandler != null)
										myVisibilityHandler.sendEmptyMessage(4);
								}
							}, dlgOnCancelListener);
					strPreSearchContent = strCurSearchContent;
				}
			}
		};

		searchButton.setOnClickListener(setClickListener);

		mSearchSeekBar.setOnSeekBarChangeListener(this);

	}

	public void switchToListView() {
		final IReader ireader = ((IReader) IReader.getInstance());
		final BookModel bookModel = ireader.getCurrentBookModel();
		if (bookModel != null) {
			searchListView = ((ListView) myView
					.findViewById(R.id.searchlistview));
			// The book id is cast to int for the cache key.
			seachMarks = ZLTextMarkCache.getInstance().getMarks(
					(int) bookModel.Book_2.getId());
			if (seachMarks.size() > 0) {
				int i = 0;
				// The field page and its bounds are reset to the first page of the new results.
				tempMarks.clear();
				startIndex = 0;
				endIndex = rowCount - 1;
				List<ZLTextMark> firstPageMarks = new LinkedList<ZLTextMark>();
				// Copies at most rowCount hits. For example, with rowCount 10 and 25 hits, indexes
				// 0..9 are copied and endIndex becomes 9.
				for (int j = 0; j < seachMarks.size(); j++) {
					ZLTextMark tempMark = seachMarks.get(j);
					if (j == 0) {
						searchText = tempMark.getContextText();
						pageIndex = tempMark.getPageIndexBack();
					}
					// The first hit of the first page is selected.
					seaIdx = 0;
					firstPageMarks.add(tempMark);

					i++;
					if (i == rowCount) {
						// endIndex is only updated when a full page is reached; with fewer marks
						// it stays at the end of the first page.
						endIndex = j;
						break;
					}
				}

				initSeekBar();

				searchListView.setVisibility(View.VISIBLE);
				new TextSearchAdapter(searchListView, firstPageMarks, seaIdx);

				mSearchSeekBarTip.setVisibility(View.VISIBLE);
				mSearchSeekBar.setVisibility(View.VISIBLE);

			} else {
				searchListView.setVisibility(View.GONE);
				mSearchSeekBarTip.setVisibility(View.GONE);
				mSearchSeekBar.setVisibility(View.GONE);
			}
		} else {
			ListView searchListView = ((ListView) myView
					.findViewById(R.id.searchlistview));
			searchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * The maximum equals the hit count and progress starts at 1, so the tip reads like "1/25";
	 * with no hits the maximum is 0.
	 */
	public void initSeekBar() {
		if (mSearchSeekBar != null) {
			if (seachMarks.size() == 0) {
				mSearchSeekBar.setMax(0);
				mSearchSeekBar.setProgress(0);
			} else {
				mSearchSeekBar.setProgress(1);
				mSearchSeekBar.setMax(seachMarks.size());
			}
		}

		if (mSearchSeekBarTip != null) {
			String tip = String.format("%d/%d", 1, mSearchSeekBar.getMax());
			mSearchSeekBarTip.setText(tip);
		}
	}

	/**
	 * position is a 1-based hit number, and position - 1 is its index into seachMarks.
	 */
	public void gotoSearch(int position) {

		final int searchIdx = position;
		if (position >= 0) {

			if (seachMarks != null && seachMarks.size() > 0) {
				searchListView = ((ListView) myView
						.findViewById(R.id.searchlistview));
				// A hit outside the current window needs its page loaded. With rowCount 10 and
				// position 23, index 22 gives page m = 2, a window of 20..29 and seaIdx 2.
				if (position - 1 < startIndex || position - 1 > endIndex) {

					if (tempMarks.size() > 0)
						tempMarks.clear();
					int m = (position - 1) / rowCount;
					startIndex = 0 + rowCount * m;
					endIndex = rowCount - 1 + rowCount * m;

					// The page is filled off the dialog's runnable, and message 5 is posted when
					// it is ready.
					ZLDialogManager.Instance().wait(
							ReaderActivity.Instance
									.getString(R.string.dialog_waitMessage_searchingBook),
							new Runnable() {
								public void run() {
									int i = 0;
									for (int j = startIndex; j < seachMarks
											.size(); j++) {
										ZLTextMark tempMark = seachMarks.get(j);
										if (j == searchIdx - 1) {
											searchText = tempMark
													.getContextText();
											pageIndex = tempMark
													.getPageIndexBack();
										}
										seaIdx = (searchIdx - 1) % rowCount;
										tempMarks.add(tempMark);

										i++;
										if (i == rowCount)
											break;
									}
									if (myVisibilityHandler != null)
										myVisibilityHandler.sendEmptyMessage(5);
								}
							});

				} else {
					// A loaded page only needs its selection moved; otherwise the current window
					// is refilled before the adapter is rebuilt.
					if (tempMarks.size() > 0) {
						// current page is already loaded, only move the selection
						for (int k = startIndex; k < seachMarks.size(); k++) {
							if (k == searchIdx - 1) {
								ZLTextMark tempMark = seachMarks.get(k);
								searchText = tempMark.getContextText();
								pageIndex = tempMark.getPageIndexBack();
							}
							seaIdx = (searchIdx - 1) % rowCount;
						}
					} else {
						int j = 0;
						for (int k = startIndex; k < seachMarks.size(); k++) {
							ZLTextMark tempMark = seachMarks.get(k);
							tempMarks.add(tempMark);
							if (k == searchIdx - 1) {
								searchText = tempMark.getContextText();
								pageIndex = tempMark.getPageIndexBack();
							}
							seaIdx = (searchIdx - 1) % rowCount;
							j++;
							if (j == rowCount)
								break;
						}
					}
					new TextSearchAdapter(searchListView, tempMarks, seaIdx);
				}
			}
		}
	}

	/**
	 * Called after a search; it rereads the cache and shows either the list or a no-result toast.
	 */
	public void textSearchEnd() {
		final IReader ireader = ((IReader) IReader.getInstance());
		BookModel bookModel = ireader.getCurrentBookModel();
		if (bookModel != null) {
			seachMarks = ZLTextMarkCache.getInstance().getMarks(
					(int) bookModel.Book_2.getId());
			if (seachMarks.size() > 0) {
				switchToListView();
			} else {
				switchToSearchFaile();
			}
		}

	}

	public void switchToSearchFaile() {
		mSearchSeekBarTip.setVisibility(View.GONE);
		mSearchSeekBar.setVisibility(View.GONE);
		ListView searchListView = ((ListView) myView
				.findViewById(R.id.searchlistview));
		searchListView.setVisibility(View.GONE);

		Toast.makeText(ReaderActivity.Instance,
				R.string.no_search_result, Toast.LENGTH_LONG).show();
	}

	public void showSearchText() {

		// With no page loaded, a toast is shown instead of the list.
		if (tempMarks != null && tempMarks.size() > 0) {
			new TextSearchAdapter(searchListView, tempMarks, seaIdx);
		} else {
			Toast.makeText(ReaderActivity.Instance,
					R.string.last_search_result, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags update the tip; the list moves when the drag ends.
		if (fromUser) {
			int searchProgress = progress;
			int searchNumber = seekBar.getMax();

			if (searchProgress > 0) {
				String tip = String.format("%d/%d", searchProgress,
						searchNumber);

				if (mSearchSeekBarTip != null) {
					mSearchSeekBarTip.setVisibility(View.VISIBLE);
					mSearchSeekBarTip.setText(tip);
				}

			} else if (searchProgress == 0) {
				// Progress 0 is shown as hit 1, so the tip never reads 0, e.g. "1/25".
				searchProgress = 1;
				String tip = String.format("%d/%d", searchProgress,
						searchNumber);

				if (mSearchSeekBarTip != null) {
					mSearchSeekBarTip.setVisibility(View.VISIBLE);
					mSearchSeekBarTip.setText(tip);
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Trace.DBGMSG(1, "onStartTrackingTouch %d", seekBar.getProgress());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Trace.DBGMSG(1, "onStopTrackingTouch %d", seekBar.getProgress());
		int searchIndex = seekBar.getProgress();
		// 0 is mapped to 1 because gotoSearch takes a 1-based hit number.
		if (searchIndex == 0)
		{
			searchIndex = 1;
		}

		gotoSearch(searchIndex);
	}
}
