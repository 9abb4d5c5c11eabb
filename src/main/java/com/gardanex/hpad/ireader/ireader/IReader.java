package com.gardanex.hpad.ireader.ireader;

import android.os.Handler;

import com.gardanex.FileUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.ClearPDFPenMarkOperator;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.ireader.library.BookmarkCache;
import com.gardanex.hpad.ireader.library.FileInfoSet;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.ireader.library.PDFPenMarkCache;
import com.gardanex.hpad.ireader.library.PenMark;
import com.gardanex.hpad.ireader.library.PenMarkCache;
import com.gardanex.hpad.reader.ui.ControlButtonPanel;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.config.ZLConfig;
import com.gardanex.hpad.zlibrary.core.dialogs.ZLDialogManager;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLFile;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLPhysicalFile;
import com.gardanex.hpad.zlibrary.core.options.ZLBooleanOption;
import com.gardanex.hpad.zlibrary.core.options.ZLIntegerRangeOption;
import com.gardanex.hpad.zlibrary.core.options.ZLStringOption;
import com.gardanex.hpad.zlibrary.core.view.ZLView;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightingMarkCache;
import com.gardanex.hpad.zlibrary.text.view.ClearPenMarkOperator;
import com.gardanex.hpad.zlibrary.text.view.OperatorCache;
import com.gardanex.hpad.zlibrary.text.view.ZLTextPageLayoutCache;
import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleCollection;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidLibrary;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidBookView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPaintContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The reader application: opens a book into its model, shows it through BookTextView, and keeps
 * the marks of the open book (bookmarks, pen marks, highlights) loaded while it is open.
 */
public final class IReader extends ZLApplication {
	/** Codes of the elements of a TXT paragraph; other characters below 256 are their own code. */
	public static final byte CONTROL_CODE = 0;
	public static final byte SPACE_CODE = 1;
	public static final byte QUAN_SPACE_CODE = 2;
	public static final byte ENTER_CODE = 3;
	public static final byte CHARACTER_CODE = 4;

	/** The auto page turn intervals offered, in seconds. */
	public static int[] autoPageElapse = { 10, 20, 30, 35, 40, 45 };
	/** The book opened last, for the recent list. */
	public static Book mBookToSave;

	public final ZLStringOption TextSearchPatternOption = new ZLStringOption("TextSearch", "Pattern", "");
	public final ZLStringOption BookSearchPatternOption = new ZLStringOption("BookSearch", "Pattern", "");
	public final ZLStringOption BookmarkSearchPatternOption = new ZLStringOption("BookmarkSearch", "Pattern", "");
	public final ZLIntegerRangeOption LeftMarginOption = new ZLIntegerRangeOption("Options", "LeftMargin", 0, 100, 20);
	public final ZLIntegerRangeOption RightMarginOption = new ZLIntegerRangeOption("Options", "RightMargin", 0, 100, 20);
	public final ZLIntegerRangeOption TopMarginOption = new ZLIntegerRangeOption("Options", "TopMargin", 0, 100, 60);
	public final ZLIntegerRangeOption BottomMarginOption = new ZLIntegerRangeOption("Options", "BottomMargin", 0, 100, 40);
	public final ZLBooleanOption EnableLineScroll = new ZLBooleanOption("Options", "EnableLineScroll", false);

	public final FBView BookTextView;
	/** Set while the read position came from stored data and must survive the next relayout. */
	public boolean beCursorfromDatabase = false;

	private BookModel myBookModel;
	/** The EPUB of a HEB page shown instead of the HEB book, or null. */
	private BookModel mySubModel;

	public IReader(String[] args) {
		BookTextView = new FBView(this);
		addAction("quit", new QuitAction(this));
		addAction("trackballScrollForward", new TrackballScrollingAction(this, true));
		bindKey("<Back>", "quit");
		bindKey("<Center>", "trackballScrollForward");
		bindKey("<Enter>", "trackballScrollForward");
	}

	@Override
	public void initWindow() {
	}

	/** Keeps the marks and page layouts of the open book. */
	@Override
	public void onWindowClosing() {
		flushBookData();
	}

	@Override
	public void onRepaintFinished() {
	}

	@Override
	public ZLView getCurrentView() {
		return BookTextView;
	}

	public FBView getTextView() {
		return BookTextView;
	}

	/** The book opened (for a HEB book, the HEB book even while one of its EPUBs shows). */
	public WeakReference<BookModel> getBookModel() {
		return new WeakReference<BookModel>(myBookModel);
	}

	/** The book shown. */
	public BookModel getCurrentBookModel() {
		return mySubModel != null ? mySubModel : myBookModel;
	}

	/**
	 * Reads the book on a worker thread under a wait dialog and then sends message 1
	 * (MSG_BOOKOPENED); a book that cannot be read leaves no book model.
	 */
	@Override
	public void openFile(final ZLFile file, final Handler handler) {
		ZLDialogManager.Instance().wait(
				ZLAndroidApplication.Instance().getString(R.string.dialog_waitMessage_loadingBook),
				new Runnable() {
					public void run() {
						flushBookData();
						final Book book = createBookForFile(file.getPhysicalFile());
						final BookModel model = BookModel.createModel(book);
						myBookModel = model;
						mySubModel = null;
						mBookToSave = model != null ? book : null;
						if (model != null) {
							loadBookData(book.getId());
							showModel(model);
						}
						handler.sendEmptyMessage(MessageUtil.MSG_BOOKOPENED);
					}
				});
	}

	/**
	 * Opens the EPUB of a HEB page in the stream view, at its content entry contentIdx (0 the
	 * start), then sends message 2 (MSG_SUBBOOKOPENED).
	 */
	public boolean openSubFileEpub(final String path, final int contentIdx, final Handler handler) {
		final BookModel model = BookModel.createModel(createBookForFile(new ZLPhysicalFile(new File(path))));
		if (model == null) {
			return false;
		}
		mySubModel = model;
		ReaderActivity.getInstance().mStreamView.beEpubFromHeb = true;
		showModel(model);
		final TOCTree content = findContent(model.TOCTree, contentIdx);
		if (content != null && content.getReference() != null) {
			// the page start goes there now; the laid-out page index follows with the layout
			BookTextView.gotoPosition(content.getReference().ParagraphIndex, 0, 0);
		}
		handler.sendEmptyMessage(MessageUtil.MSG_SUBBOOKOPENED);
		return true;
	}

	private static TOCTree findContent(TOCTree root, int index) {
		int i = 0;
		for (TOCTree tree : root) {
			if (tree != root && i++ == index) {
				return tree;
			}
		}
		return null;
	}

	/** Leaves the EPUB of a HEB page for the HEB book. */
	public boolean returnToMain() {
		final boolean wasSub = mySubModel != null;
		mySubModel = null;
		ReaderActivity.getInstance().mStreamView.beEpubFromHeb = false;
		BookTextView.setModel(null);
		return wasSub;
	}

	/** Text books are laid out at once when the view already has its size. */
	private void showModel(BookModel model) {
		BookTextView.setModel(model.mFileType == 0 ? model.BookTextModel : null);
		if (model.mFileType == 0 && ZLAndroidPaintContext.Instance().getWidth() > 0) {
			BookTextView.relayout();
		}
	}

	public Book createBookForFile(ZLPhysicalFile file) {
		final FileInfoSet fileInfos = new FileInfoSet();
		fileInfos.check(file);
		fileInfos.save();
		final String name = new File(file.getPath()).getName();
		final int dot = name.lastIndexOf('.');
		return new Book(fileInfos.getId(file), file, dot > 0 ? name.substring(0, dot) : name, null, null);
	}

	private void loadBookData(long bookId) {
		BookmarkCache.getInstance().load(bookId);
		PenMarkCache.getInstance().load(bookId);
		PDFPenMarkCache.getInstance().load(bookId);
		ZLTextHighlightingMarkCache.getInstance().load(bookId);
		OperatorCache.getInstance().clear();
	}

	private void flushBookData() {
		if (myBookModel != null) {
			BookmarkCache.getInstance().flushNewMarksAndChangedBookmarksById();
			PenMarkCache.getInstance().flushNewMarksAndChangedMarksById();
			PDFPenMarkCache.getInstance().flushNewMarksAndChangedMarksById();
			ZLTextHighlightingMarkCache.getInstance().flushNewMarksAndChangedMarksById();
			ZLTextPageLayoutCache.getInstance().saveToFile(getBookPath(), getBookSize());
		}
	}

	/**
	 * Lays the text out again before it returns (relayout waits for the first pages; its layout
	 * thread does the rest), so that a caller drawing next finds the pages; then sends message 5
	 * (MSG_RELAYOUT_END) to handler and redraws the page.
	 */
	public void requestRelayout(final Handler handler) {
		BookTextView.relayout();
		handler.sendEmptyMessage(MessageUtil.MSG_RELAYOUT_END);
		repaintStreamView();
	}

	/** The stream view draws its page anew. */
	private static void repaintStreamView() {
		final ReaderActivity activity = ReaderActivity.getInstance();
		if (activity != null && activity.mStreamView != null) {
			activity.mStreamView.recycleBitmap();
			activity.mStreamView.postInvalidate();
		}
	}

	private static void repaintPdfView() {
		final ReaderActivity activity = ReaderActivity.getInstance();
		if (activity != null && activity.mPdfView != null) {
			activity.mPdfView.postInvalidate();
		}
	}

	public void unregisterButtonPanel(ControlButtonPanel panel) {
		panel.hide(false);
	}

	public String getColorProfileName() {
		return ReaderConstants.ColorProfileOption.getValue();
	}

	public void setColorProfileName(String name) {
		ReaderConstants.ColorProfileOption.setValue(name);
		repaintStreamView();
	}

	public ColorProfile getColorProfile() {
		return ColorProfile.get(getColorProfileName());
	}

	public boolean canTOC() {
		final BookModel model = getCurrentBookModel();
		return model != null && model.TOCTree.hasChildren();
	}

	public boolean canRotateScreen() {
		return true;
	}

	public void rotateScreen() {
		((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).rotateScreen();
	}

	public void closeWindow() {
		onWindowClosing();
		ReaderActivity.getInstance().finish();
	}

	/** Turns the stream page forward or back. */
	public void scrollPage(boolean forward) {
		final ZLAndroidBookView view = ReaderActivity.getInstance().getStreamView();
		if (view != null) {
			view.pageNext(forward);
		}
	}

	public void gotoPage(int page) {
		BookTextView.gotoPage(page);
		repaintStreamView();
	}

	public void gotoPage(int paragraphIndex, int elementIndex, int charIndex) {
		BookTextView.gotoPage(paragraphIndex, elementIndex, charIndex);
		repaintStreamView();
	}

	public void showBookTextView() {
		repaintStreamView();
	}

	public String getBookTile() {
		final BookModel model = getCurrentBookModel();
		return model != null ? model.Book_2.getTitle() : "";
	}

	public String getBookPath() {
		final BookModel model = getCurrentBookModel();
		return model != null ? model.Book_2.File.getPath() : "";
	}

	/** The book file's length, -1 when there is no such file. */
	public long getBookSize() {
		final File file = new File(getBookPath());
		return file.exists() ? file.length() : -1;
	}

	public boolean isTXT_Book() {
		final String path = getBookPath().toLowerCase();
		return path.endsWith(".txt") || path.endsWith(".htxt");
	}

	/** Text pen marks: the undoable clear of all marks of the book, and the cache changes. */
	public void clearAlltxtPenmark() {
		final BookModel model = getCurrentBookModel();
		if (model != null) {
			final List<PenMark> marks = PenMarkCache.getInstance().getMarks((int) model.Book_2.getId());
			final ClearPenMarkOperator clear = new ClearPenMarkOperator(this, marks);
			clear.DO();
			OperatorCache.getInstance().push(clear);
		}
	}

	public void internalAddPenMark(PenMark mark) {
		PenMarkCache.getInstance().add(mark);
		repaintStreamView();
	}

	public void internalAddPenMark(List<PenMark> marks) {
		PenMarkCache.getInstance().add(marks);
		repaintStreamView();
	}

	public void internalErasePenMark(PenMark mark) {
		PenMarkCache.getInstance().delete(mark);
		repaintStreamView();
	}

	public void internalClearPenMark(List<PenMark> marks) {
		PenMarkCache.getInstance().delete(marks);
		repaintStreamView();
	}

	/** PDF pen marks, as the text ones. */
	public void clearAllPdfPenmark() {
		final BookModel model = getCurrentBookModel();
		if (model != null) {
			final List<PDFPenMark> marks = PDFPenMarkCache.getInstance().getMarks((int) model.Book_2.getId());
			final ClearPDFPenMarkOperator clear = new ClearPDFPenMarkOperator(this, marks);
			clear.DO();
			OperatorCache.getInstance().push(clear);
		}
	}

	public void internalAddPDFPenMark(PDFPenMark mark) {
		PDFPenMarkCache.getInstance().add(mark);
		repaintPdfView();
	}

	public void internalAddPDFPenMark(List<PDFPenMark> marks) {
		PDFPenMarkCache.getInstance().add(marks);
		repaintPdfView();
	}

	public void internalErasePDFPenMark(PDFPenMark mark) {
		PDFPenMarkCache.getInstance().delete(mark);
		repaintPdfView();
	}

	public void internalClearPDFPenMark(List<PDFPenMark> marks) {
		PDFPenMarkCache.getInstance().delete(marks);
		repaintPdfView();
	}

	/** The next sentence to read aloud from pos, underlined while it is read. */
	public ZLTextPosition getTTSString(ZLTextPosition pos, StringBuffer text) {
		final ZLTextPosition next = BookTextView.getTTSString(pos, text);
		repaintStreamView();
		return next;
	}

	public void clearTTSMark() {
		BookTextView.clearTTSMark();
		repaintStreamView();
	}

	public void clearTTS() {
		BookTextView.clearTTS();
	}

	/** The settings go back to their first values. */
	public void resetColor() {
		ZLConfig.Instance().removeGroup("Colors");
	}

	public void resetVoice() {
		ZLConfig.Instance().removeGroup("Voice");
	}

	public void resetAutopage() {
		ZLConfig.Instance().unsetValue("Options", "AutoPage");
		ZLConfig.Instance().unsetValue("Options", "userdefinepage");
		ZLConfig.Instance().removeGroup("definetime");
	}

	public void resetFontSize() {
		ZLConfig.Instance().removeGroup("FontSizeOptions");
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(
				ReaderConstants.FontSizeOptions.getValue());
	}

	public void resetFont() {
		ZLConfig.Instance().removeGroup("fontoption");
		ZLConfig.Instance().removeGroup("family");
		FileUtil.mTypeface = null;
		ZLTextStyleCollection.Instance().getBaseStyle().FontFamilyOption.setValue(
				ZLAndroidApplication.Instance().getDefaltFontName());
	}

	public void resetReadingEffect() {
		ZLConfig.Instance().removeGroup("PageCartoon");
	}

	public void resetDictionary() {
		ZLConfig.Instance().removeGroup("dictionary option");
	}
}
