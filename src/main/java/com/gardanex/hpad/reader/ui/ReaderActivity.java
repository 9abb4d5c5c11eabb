/*
 * Drives the book-reading screen. It takes a book path from the launching intent and opens it,
 * asking for a password when the PDF parser reports code 2, and records the path as the last-read
 * book. It then sends menu, key, search, bookmark, pen-mark, go-to-page, auto-paging and speech
 * actions to whichever of the stream, PDF or heb views is visible. Floating control panels are
 * built lazily, registered with IReader, detached in onStop and rebuilt in onRestart. Timers and
 * speech callbacks post message codes to mHandler, and processMessage then performs the page turn
 * or speech step.
 */
package com.gardanex.hpad.reader.ui;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.ErrorUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.Trace;
import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hbookstore.R;
import com.gardanex.hbookstore.SysApplication;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.ireader.MessageUtil;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.BookmarkCache;
import com.gardanex.hpad.ireader.library.Library;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.preferences.AddBookMarkDialog;
import com.gardanex.hpad.reader.preferences.DeleteBookMarkDialog;
import com.gardanex.hpad.reader.preferences.DialogBase;
import com.gardanex.hpad.reader.preferences.EditBookMarkDialog;
import com.gardanex.hpad.reader.preferences.PasswordInputDialog;
import com.gardanex.hpad.view.About;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.dialogs.ZLDialogManager;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextHighlightingMarkCache;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextWordCursor;
import com.gardanex.hpad.zlibrary.ui.dialogs.ZLAndroidDialogManager;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidBookView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidDictionaryView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidHebView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfSettingView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfTocView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidPdfView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamBaseView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamSearchView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamSettingView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamTocView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;
import com.gardanex.parser.heb.HebParser;
import com.gardanex.parser.htxt.HtxtParser;
import com.gardanex.parser.pdf.PdfParser;
import com.gardanex.parser.pdf.ReaderPdfParser;
import com.gardanex.parser.txt.TxtParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the TTS init and utterance-completed listeners itself, so the TextToSpeech engine
 * reports back to this activity through onInit and onUtteranceCompleted.
 */
public final class ReaderActivity extends ZLAndroidActivity implements
		DialogInterface.OnClickListener, TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	/**
	 * Set in onCreate to the most recently created activity and never cleared in this class; inner
	 * panels and callbacks reach the book views through it.
	 */
	public static ReaderActivity Instance = null;
	public TextButton returnReaderButton;
	public TextButton returnReaderSearch;
	public TextView bookTitleSearch;
	public TextButton searchButton;
	public EditText textEdit;
	public SeekBar mSearchSeekBar;
	public TextView mSearchSeekBarTip;
	/**
	 * Replaced on every page-turn sound by onTurnPageAudio, which releases the previous player
	 * first.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	public static ReaderActivity getInstance() {
		return Instance;
	}

	private ProgressDialog mprogressDialog;
	/**
	 * Ensures the ProgressDialog is built only once; later ShowProgressDialog calls just reset its
	 * message and show it again.
	 */
	private boolean mBeProgressDialogInit = false;

	/**
	 * True only after ShowProgressDialog has built the dialog and while that dialog is on screen.
	 */
	public boolean ProgressDialogBeShow() {
		return mprogressDialog != null && mprogressDialog.isShowing();
	}

	public void ShowProgressDialog() {
		if (false == mBeProgressDialogInit) {
			mprogressDialog = new ProgressDialog(this);
			mBeProgressDialogInit = true;
		}
		mprogressDialog
				.setMessage(getString(R.string.dialog_waitMessage_reloadingBook));
		mprogressDialog.show();
	}

	/**
	 * Dismisses without discarding the dialog, so ShowProgressDialog reuses the same object next
	 * time.
	 */
	public void CloseProgressDialog() {
		if (mprogressDialog != null) {
			mprogressDialog.dismiss();
		}
	}

	/**
	 * Returns the HTML view held by mChmTocView when the loaded model's file type is 4, the stream
	 * view for every other type, and null when no book model is loaded.
	 */
	public ZLAndroidStreamBaseView getStreamView() {
		BookModel bookModel = getBookModel();
		return bookModel != null ? bookModel.mFileType == 4 ? mChmTocView.mChmHtmlView
				: (ZLAndroidStreamBaseView) mStreamView
				: null;
	}

	/**
	 * Menu item ids; onOptionsItemSelected and the onPrepareOptionsMenu helpers switch on these
	 * values, so each must stay distinct. ZOOMIN_ID and ZOOMOUT_ID differ from ZOOMIN_ITEM_ID and
	 * ZOOMOUT_ITEM_ID: the former reach onScaleIn and onScaleOut for PDF and heb views, the latter
	 * onZoomIn and onZoomOut for the stream view.
	 */
	private static final int ADDBOOKMARK_ITEM_ID = 0;
	private static final int PENMARK_ITEM_ID = 1;
	private static final int SELECTION_ITEM_ID = 2;
	private static final int TEXTTOSPEECH_ITEM_ID = 3;
	private static final int AUTOPAGE_ITEM_ID = 4;
	private static final int THEME_ITEM_ID = 5;
	private static final int SETTING_ITEM_ID = 6;
	private static final int BOOKMARK_ITEM_ID = 7;
	private static final int PENMARKCLEAR_ITEM_ID = 8;
	private static final int SEARCH_ITEM_ID = 9;
	private static final int HELP_ITEM_ID = 10;
	private static final int ZOOMIN_ITEM_ID = 11;
	private static final int ZOOMOUT_ITEM_ID = 12;
	private static final int DAY_ITEM_ID = 13;
	private static final int NIGHT_ITEM_ID = 14;
	private static final int NAVIGATION_ITEM_ID = 15;
	private static final int LIBRARY_ITEM_ID = 16;
	private static final int TOC_ITEM_ID = 17;
	private static final int ROTATE_ITEM_ID = 18;
	private static final int QUIT_ITEM_ID = 19;
	private static final int ZOOMIN_ID = 26;
	private static final int ZOOMOUT_ID = 20;
	private static final int CONTROL_ITEM_ID = 21;
	private static final int SCALE_ITEM_ID = 22;
	private static final int READERMODEL_ITEM_ID = 23;
	private static final int CLEAR_ITEM_ID = 24;
	private static final int GOTOPAGE = 25;
	/**
	 * Request codes matched in onActivityResult; for REQUEST_TTS the result code is compared with
	 * the voice-data check results.
	 */
	private static final int REQUEST_STREAMTOC = 1;
	private static final int REQUEST_PDFTOC = 2;
	private static final int REQUEST_PASSWORD = 3;
	private static final int REQUEST_TTS = 100;

	/**
	 * Each panel stays null until its getter first builds and registers it; onDestroy unregisters
	 * and nulls each one.
	 */
	private ScaleButtonPanel myScalePanel = null;
	private PenMarkButtonPanel mPenMarkPanel = null;
	private TextToSpeechButtonPanel mTextToSpeechPanel = null;

	public ZLAndroidDictionaryView myDictionaryView = null;

	/**
	 * Non-null exactly while auto paging runs; isPaging tests it and closeAutoPage cancels and
	 * clears it.
	 */
	private Timer mPageTimer = null;

	private TextToSpeech mTTS = null;
	/**
	 * Parameter map passed to speak, carrying UTTERANCE_MSG as the utterance id so
	 * onUtteranceCompleted can tell that a page finished; built in onInit and cleared when a
	 * completion arrives after stopping.
	 */
	private HashMap<String, String> myHashAlarm = null;
	/**
	 * Starts true; onInit sets it false once the engine is ready and stopTTS sets it true again.
	 * startPageTTS speaks only while it is false.
	 */
	private boolean isTTSStoped = true;

	public static int startIndex = 0;
	public static int endIndex = 0;

	/**
	 * Set after an encrypted PDF is opened with a password so the following onResume skips
	 * startOpenBook; onPause clears it.
	 */
	private boolean isOpenEncryptPdfBook = false;

	/**
	 * The open-request bundle from the intent, kept so a cancelled password dialog can be
	 * relaunched with the same path; onActivityResult nulls it after the password round.
	 */
	private Bundle data = null;

	/**
	 * Bookmark being added or edited between onAddBookmark and addBookMarkOption; mBookmarkEditing
	 * means it is already in BookmarkCache and must not be added a second time.
	 */
	protected Bookmark mBookmarkAdding = null;
	protected boolean mBookmarkEditing = false;
	public CharSequence editBookmarkContent;
	public final List<ZLTextMark> textMarks = new LinkedList<ZLTextMark>();
	public String strPreSearchContent = null;
	public List<ZLTextMark> seachMarks = new LinkedList<ZLTextMark>();
	public int mIntTmp = 0;
	private MenuItem menuItem;
	private PowerManager.WakeLock myWakeLock;
	private int myFullScreenFlag;

	/**
	 * Page tracked by speech, with -1 meaning no reading session. initTTS and the voice-data check
	 * copy the visible view's current and total page here, and onUtteranceCompleted advances
	 * currentPage.
	 */
	private int currentPage = -1;
	private int totalPages = -1;
	public final static String IREADER_PACKAGE_NAME = "com.gardanex.hpad.reader";
	public final static String IREADER_ACTIVITY_NAME = "com.gardanex.hpad.reader.ui.ReaderActivity";
	/**
	 * Intent extra keys: the bundle stored under "open" carries the book path under "path".
	 */
	public final static String IREADER_CALLED_OPEN_DATA = "open";
	public final static String IREADER_CALLED_PATH = "path";

	public boolean isHomeAndStreamSearch = false;

	/**
	 * Utterance id placed in myHashAlarm; onUtteranceCompleted ignores completions that carry any
	 * other id.
	 */
	private static final String UTTERANCE_MSG = "current page end";

	protected Runnable mSpeechOveRunnable = null;

	/**
	 * Message codes handled in processMessage; the timer and the speech callbacks send these
	 * instead of touching views directly.
	 */
	public final static int MSG_TTS_START = 500;
	public final static int MSG_TTS_PAGEEND = 600;
	public final static int MSG_PAGENEXT = 1024;
	public final static int MSG_GOTOPAGE = 700;

	final int[] autoPageElapse = { 10, 20, 30, 35, 40, 45 };

	/**
	 * Set by onConfigurationChanged when the configuration changes outside the shelves flow, and
	 * read back through getBelayoutValue.
	 */
	private boolean mBeLayout = false;

	/**
	 * Persists the path of the last opened book as a Java-serialized object in a file named
	 * LastReadBook under HBookStoreApplication.file. The static cache holds the current instance,
	 * and initFromFile replaces it with the copy it reads. Changing the fields or serialVersionUID
	 * makes an existing file unreadable, and startOpenBook then shows an error and finishes.
	 */
	static class LastReadBook implements Serializable {
		private static final long serialVersionUID = 1L;
		public final static String LAST_READ_BOOK = HBookStoreApplication.file
				+ File.separator + "LastReadBook";

		private static LastReadBook mInstanceCache = null;
		private String bookPath = null;

		/**
		 * Registers each new instance as the cached one, so getInstance returns it afterwards.
		 */
		public LastReadBook() {
			mInstanceCache = this;
		}

		public void setBookPath(String path) {
			bookPath = path;
		}

		public String getBookPath() {
			return bookPath;
		}

		/**
		 * Returns the cached instance, creating one with a null path on first use.
		 */
		public static LastReadBook getInstance() {
			if (mInstanceCache == null) {
				new LastReadBook();
			}
			return mInstanceCache;
		}

		/**
		 * Deletes any existing file, creates it empty, then writes this object with
		 * ObjectOutputStream. Each I/O error is only printed and not rethrown, so callers get no
		 * result back.
		 */
		public void saveToFile() {
			File layoutFile = new File(LAST_READ_BOOK);
			if (layoutFile.exists()) {
				layoutFile.delete();
			}
			try {
				layoutFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileOutputStream inputStream = null;
			try {
				inputStream = new FileOutputStream(layoutFile);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(inputStream);
					oos.writeObject(this);
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns false when the file is missing, cannot be opened, is corrupt, names another
		 * class or fails to close. Otherwise the cached instance is replaced by the object read
		 * and true is returned.
		 */
		public boolean initFromFile() {
			boolean initRet = true;
			File BookPath = new File(LAST_READ_BOOK);
			if (!BookPath.exists()) {
				initRet = false;
			} else {
				try {
					FileInputStream inputStream = new FileInputStream(BookPath);
					try {
						// Only a LastReadBook may be read back from the books folder.
						ObjectInputStream oos = new ObjectInputStream(
								inputStream) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								// InvalidClassException is an IOException, so a foreign class
								// descriptor ends in the IOException branch below and the method
								// returns false.
								if (!desc.getName().equals(LastReadBook.class.getName()))
									throw new InvalidClassException(desc.getName(), "not a LastReadBook");
								return super.resolveClass(desc);
							}
						};
						try {
							mInstanceCache = (LastReadBook) oos.readObject();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
							return false;
						}
						oos.close();
					} catch (StreamCorruptedException e) {

						e.printStackTrace();
						return false;
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
							return false;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					initRet = false;
				}
			}
			return initRet;
		}
	}

	/**
	 * Shows or hides the PDF search panel, building and registering it first if needed through
	 * getMyPDFSearchPanel.
	 */
	void showTextSearchControls(boolean show) {
		if (show) {
			getMyPDFSearchPanel().show(true);
		} else {
			getMyPDFSearchPanel().hide(false);
		}
	}

	/**
	 * The panel is shown only when the stream search view already holds search marks, so it never
	 * appears for a search with no hits; hiding has no such check. Calling getMyStreamSearchPanel
	 * also creates the panel on first use.
	 */
	public void showStreamSearchControls(boolean show) {
		if (this.getMyStreamSearchPanel() != null) {
			if (show) {
				if (this.myStreamSearchView != null
						&& this.myStreamSearchView.seachMarks != null
						&& this.myStreamSearchView.seachMarks.size() > 0)
					this.myStreamSearchPanel.show(true);
			} else {
				this.myStreamSearchPanel.hide(false);
			}
		}
	}

	public void hideStreamSearchPanel() {
		showStreamSearchControls(false);
	}

	/**
	 * Besides hiding the panel, drops the current find results and resets the search view's
	 * remembered query and marks, so the next search starts afresh. Nothing is cleared when a
	 * non-stream view is visible.
	 */
	public void hideStreamSearchPanelAndClear() {
		showStreamSearchControls(false);
		ZLAndroidBookView iview = (ZLAndroidBookView) ReaderActivity
				.getInstance().getVisiableView();
		if (iview instanceof ZLAndroidStreamView) {
			((ZLAndroidStreamView) iview).clearFindResults();
			if (this.myStreamSearchView != null
					&& this.myStreamSearchView.seachMarks != null
					&& this.myStreamSearchView.seachMarks.size() > 0) {
				this.myStreamSearchView.strPreSearchContent = null;
				this.myStreamSearchView.seachMarks.clear();
			}
		}
	}

	/**
	 * Builds the books database in the directory that holds reader.db, opens the book data store,
	 * and passes the file name to IReader as a one-element argument array, or an empty array when
	 * there is none.
	 */
	@Override
	protected ZLApplication createApplication(final String fileName) {
		final File dbDirectory = getDatabasePath("reader.db").getParentFile();
		final SQLiteBooksDatabase bookDatabase = new SQLiteBooksDatabase(
				dbDirectory.getAbsolutePath());
		SQLiteBookData.getInstance().openBookData("");

		final IReader application = new IReader(fileName != null ?
				new String[] {fileName} :
				new String[0]
		);
		return application;
	}

	/**
	 * A visible stream view opens the in-book search view and a PDF view opens the system search
	 * dialog. Any other visible view, or none, leaves the request unhandled and returns false.
	 */
	@Override
	public boolean onSearchRequested() {
		boolean handled = false;
		ZLAndroidBookView iview = getVisiableView();
		if (iview != null) {
			resetStatus();
			if (iview instanceof ZLAndroidStreamView) {
				onStreamSearchView();
				handled = true;
			} else if (iview instanceof ZLAndroidPdfView) {
				onPdfViewSearch();
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Registers the activity with SysApplication so that the exit call made for the quit menu
		// item can close it.
		SysApplication.getInstance().addActivity(this);

		Instance = this;
		final ZLAndroidApplication androidApplication = ZLAndroidApplication
				.Instance();

		// A flag of 0 keeps the status bar and FLAG_FULLSCREEN hides it; onStart compares this
		// value with the option again to detect a change.
		myFullScreenFlag = androidApplication.ShowStatusBarOption.getValue() ? 0
				: WindowManager.LayoutParams.FLAG_FULLSCREEN;

		// Using FLAG_FULLSCREEN as the mask changes only that bit, setting or clearing it
		// according to myFullScreenFlag.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				myFullScreenFlag);

		mSeekBar = (SeekBar) this.findViewById(R.id.seekbar_page);
		mSeekBarTip = (TextView) this.findViewById(R.id.seekbar_page_tip);
		mToolBar = (RelativeLayout) this.findViewById(R.id.toolbar);
		// The page seek bar, its tip and the toolbar start hidden; showToolbar reveals them.
		if (mSeekBarTip != null) {
			mSeekBarTip.setVisibility(View.GONE);
		}
		if (mSeekBar != null) {
			mSeekBar.setVisibility(View.GONE);
		}
		if (mToolBar != null) {
			mToolBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the book named in the intent's "open" bundle. A special marker path is replaced by the
	 * path stored in LastReadBook. A PDF whose parser init returns 2 goes through the password
	 * path, and any other file with an extension goes through openBook. The extra is removed once
	 * handled so later onResume calls open nothing, and the path is saved as last read unless it
	 * came from the marker.
	 */
	private void startOpenBook() {
		Intent intent = getIntent();
		if (intent != null) {
			data = intent.getBundleExtra(IREADER_CALLED_OPEN_DATA);
			if (data != null) {
				IReader ireader = (IReader) getIReaderApp();
				// Page positions saved for the previous book are reset before a new one is opened.
				ireader.getTextView().resetPageSave();
				String strPath = data.getString(IREADER_CALLED_PATH);
				if (strPath != null) {
					Trace.DBGMSG(4, "ReaderActivity==>onStart:"
							+ strPath);
					boolean isNeedSave = true;
					// For the marker path, a missing or unreadable last-read file shows an error
					// and closes the activity. Otherwise the stored path is written back into the
					// bundle, so a later password prompt receives the real file.
					if (strPath.equals("GARDANEX_LAST_READ_BOOK")) {
						boolean res = LastReadBook.getInstance().initFromFile();
						if (!res) {
							Toast
									.makeText(this,
											R.string.errorMessage_openingBookFailed,
											Toast.LENGTH_SHORT).show();
							finish();
							return;
						}
						strPath = LastReadBook.getInstance().getBookPath();
						data.putString(IREADER_CALLED_PATH, strPath);
						// The path has just been read from the last-read file, so saving it again
						// is skipped.
						isNeedSave = false;
					}
					mCoverView.setVisibility(View.GONE);
					// Only paths containing a '.' are opened; the text after the last dot decides
					// whether the PDF parser is probed. Example: "/books/a.PDF" gives ".PDF",
					// which matches ".pdf" case-insensitively.
					int nIdx = strPath.lastIndexOf('.');
					boolean beOpen = true;
					if (nIdx != -1) {
						int parseCode = 0;
						boolean isPdfBook = strPath.substring(nIdx)
								.equalsIgnoreCase(".pdf");
						if (isPdfBook) {
							// The parser is initialised only to read its status code and is
							// destroyed straight away; the book itself is opened later.
							final PdfParser pdfParser = PdfParser.GetInstance();
							parseCode = pdfParser.HWPDF_InitParser(strPath);
							pdfParser.HWPDF_DestroyParser();
						}
						// 2: 加密的PDF，需要密码
						if (parseCode == 2) {
							StringBuffer strPassword = new StringBuffer("");
							// As for other books, the extra is removed so that a later onResume
							// does not open the book again.
							intent.removeExtra(IREADER_CALLED_OPEN_DATA);
							// isEncryptOpened is handed an empty buffer. When it returns false,
							// the password dialog is launched with the open bundle and its answer
							// arrives in onActivityResult under REQUEST_PASSWORD; otherwise the
							// buffer's contents are used as the password.
							if (!isEncryptOpened(strPassword, strPath)) {
								Intent itDlgPassword = new Intent(this,
										PasswordInputDialog.class);
								itDlgPassword.putExtras(data);
								startActivityForResult(itDlgPassword,
										REQUEST_PASSWORD);
							} else {
								if (strPassword != null) {
									beOpen = openEncryptionPdfBook(strPath,
											strPassword.toString());
									isOpenEncryptPdfBook = true;
									if (!beOpen) {
										Toast
												.makeText(
														this,
														R.string.errorMessage_openingEncryptedBookFailed,
														Toast.LENGTH_SHORT)
												.show();
										finish();
									}
								}
							}
						} else {
							// A book without that PDF status is opened directly and the bundle is
							// dropped, since no password retry can need it.
							beOpen = openBook(strPath);
							intent
									.removeExtra(IREADER_CALLED_OPEN_DATA);
							data = null;
							if (!beOpen) {
								Toast
										.makeText(this,
												R.string.errorMessage_openingBookFailed,
												Toast.LENGTH_SHORT).show();
								finish();
								return;
							}
						}
					}
					// Stores the path both in the serialized last-read file and under "lastPath"
					// in the "sp" preferences.
					if (isNeedSave) {
						LastReadBook.getInstance().setBookPath(strPath);
						LastReadBook.getInstance().saveToFile();
						SharedPreferences sp = getSharedPreferences("sp", 0);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("lastPath", strPath);
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * When the status-bar option no longer matches the fullscreen flag chosen in onCreate, the
	 * activity finishes and starts a fresh copy of itself, so that onCreate applies the new window
	 * flags.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Trace.DBGMSG(4,
				"ReaderActivity=================onStart");
		final ZLAndroidApplication androidApplication = ZLAndroidApplication
				.Instance();
		if ((!androidApplication.ShowStatusBarOption.getValue())
				&& myFullScreenFlag != WindowManager.LayoutParams.FLAG_FULLSCREEN
				|| (androidApplication.ShowStatusBarOption.getValue())
				&& myFullScreenFlag == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
			finish();
			startActivity(new Intent(this, getClass()));
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the panel visibilities that onPause saved.
		ControlButtonPanel.restoreVisibilities();
		if (!isOpenEncryptPdfBook)
			startOpenBook();

		// A relayout requested from the settings screen is performed once, through mHandler, and
		// the flag is cleared so later resumes do not repeat it.
		if (BeRelayoutFromSetting) {
			IReader ireader = (IReader) getIReaderApp();
			ireader.requestRelayout(mHandler);
			BeRelayoutFromSetting = false;
		}
	}

	/**
	 * Attaches a control panel holding the inflated pen-mark layout to root_view, anchored
	 * bottom-centre. It does nothing until getmPenMarkPanel has created the panel object, and
	 * nothing when a control panel is already attached; onRestart calls it to rebuild what onStop
	 * removed.
	 */
	private void createmPenMarkPanel() {
		if (mPenMarkPanel != null) {
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
			if (!mPenMarkPanel.hasControlPanel()) {
				ControlPanel panel = new ControlPanel(this);
				View layout = getLayoutInflater().inflate(R.layout.penmark,
						panel, false);
				mPenMarkPanel.create(layout);
				panel.setExtension(layout);

				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mPenMarkPanel.setControlPanel(panel, root, p);
			}
		}
	}

	/**
	 * Same steps as createmPenMarkPanel for the go-to-page layout, whose views
	 * GoToPagePanel.create binds.
	 */
	private void createGotoPagePanel() {
		if (mGoToPagePanel != null) {
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
			if (!mGoToPagePanel.hasControlPanel()) {
				ControlPanel panel = new ControlPanel(this);
				View layout = getLayoutInflater().inflate(R.layout.gotopage,
						panel, false);
				mGoToPagePanel.create(layout);
				panel.setExtension(layout);

				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				mGoToPagePanel.setControlPanel(panel, root, p);
			}
		}
	}

	/**
	 * Requests a relayout; onResume carries it out once.
	 */
	public void setBeRelayoutFromSetting(boolean beRelayoutFromSetting) {
		BeRelayoutFromSetting = beRelayoutFromSetting;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from the shelves resets the toolbar, panels and selection; otherwise the
		// panels removed in onStop are rebuilt and their saved visibilities restored.
		if (beHomeFromShelves) {
			resetStatus();
		} else {
			ControlButtonPanel.restoreVisibilities();
			createmPenMarkPanel();
			createMyStreamSearchPanel();
			createGotoPagePanel();
		}
	}

	/**
	 * Releases the wake lock, stops a running PDF search, saves which control panels were visible
	 * and cancels any wait dialog of the dialog manager before pausing.
	 */
	@Override
	public void onPause() {
		if (myWakeLock != null) {
			myWakeLock.release();
		}
		if (getVisiableView() == mPdfView) {
			((ZLAndroidPdfView) mPdfView).stopSearch();
		}
		ControlButtonPanel.saveVisibilities();
		// Cleared so that the next onResume runs startOpenBook again; with the open extra already
		// removed, that call opens nothing.
		isOpenEncryptPdfBook = false;
		ProgressDialog dialog = ((ZLAndroidDialogManager) ZLDialogManager
				.Instance()).getDialog();
		if (dialog != null) {
			dialog.cancel();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		// Speech is stopped whenever the activity leaves the screen; the control panels are
		// detached here and onRestart rebuilds them.
		if (mTTS != null && !isTTSStoped) {
			stopTTS();
		}
		ControlButtonPanel.removeControlPanels();
		searchEditTextContent = "";
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Tear-down runs only while the IReader application exists. Every registered panel is
		// unregistered and nulled, and an active pen mark in the stream view is ended. Find
		// results are cleared, stream bitmaps are freed and all three book views are deactivated
		// and dropped.
		IReader ireader = (IReader) getIReaderApp();
		if (ireader != null) {
			resetStatus();
			if (myPDFSearchPanel != null) {
				ireader.unregisterButtonPanel(myPDFSearchPanel);
				myPDFSearchPanel = null;
			}
			if (myStreamSearchPanel != null) {
				ireader.unregisterButtonPanel(myStreamSearchPanel);
				myStreamSearchPanel = null;
			}
			if (mPenMarkPanel != null) {
				if (mStreamBackground.getVisibility() == View.VISIBLE) {
					Instance.mStreamView.endPenMark();
				}
				ireader.unregisterButtonPanel(mPenMarkPanel);
				mPenMarkPanel = null;
			}
			if (myScalePanel != null) {
				ireader.unregisterButtonPanel(myScalePanel);
				myScalePanel = null;
			}
			if (mTextToSpeechPanel != null) {
				ireader.unregisterButtonPanel(mTextToSpeechPanel);
				mTextToSpeechPanel = null;
			}
			if (mySelectionPanel != null) {
				ireader.unregisterButtonPanel(mySelectionPanel);
				mySelectionPanel = null;
			}
			ZLAndroidStreamView iview = (ZLAndroidStreamView) Instance.mStreamView;
			iview.clearFindResults();
			ControlButtonPanel.removeControlPanels();
			if (mStreamView != null) {
				ZLAndroidStreamView streamView = (ZLAndroidStreamView) mStreamView;
				streamView.destroyBitmaps();
				mStreamView.deactivate();
				mStreamView = null;
			}
			if (mPdfView != null) {
				mPdfView.deactivate();
				mPdfView = null;
			}
			if (mHebView != null) {
				mHebView.deactivate();
				mHebView = null;
			}
			mTTS = null;
		}
		super.onDestroy();
	}

	private PDFSearchButtonPanel myPDFSearchPanel = null;
	private StreamSearchButtonPanel myStreamSearchPanel = null;
	private SelectionButtonPanel mySelectionPanel = null;
	private GoToPagePanel mGoToPagePanel = null;

	/**
	 * Creates and registers the panel on the first call, then makes sure its control panel is
	 * attached.
	 */
	public StreamSearchButtonPanel getMyStreamSearchPanel() {
		if (myStreamSearchPanel == null) {
			myStreamSearchPanel = new StreamSearchButtonPanel();
			myStreamSearchPanel.register();
		}
		createMyStreamSearchPanel();
		return myStreamSearchPanel;
	}

	/**
	 * Builds a one-button control panel. Its close button clears the stream find results and the
	 * search view's query and marks, recycles the stream bitmap and resets searchEditTextContent
	 * before hiding the panel. updateUI runs after every click while a stream view is visible.
	 */
	private void createMyStreamSearchPanel() {
		if (myStreamSearchPanel != null) {
			final RelativeLayout root = (RelativeLayout)findViewById(R.id.root_view);
			if (!myStreamSearchPanel.hasControlPanel()) {
				final ControlPanel panel = new ControlPanel(this) {
					IReader ireader = (IReader) ReaderActivity.getInstance()
							.getIReaderApp();

					public void onClick(View view) {
						ActionButton button = (ActionButton) view;
						ZLAndroidBookView iview = ReaderActivity.this
								.getVisiableView();
						if ((iview instanceof ZLAndroidStreamView)) {
							if (button.ActionId.equals("clearFindResults")) {
								if (this.ireader != null) {
									((ZLAndroidStreamView) iview)
											.clearFindResults();
									if (ReaderActivity.this.myStreamSearchView != null
											&& ReaderActivity.this.myStreamSearchView.seachMarks != null
											&& ReaderActivity.this.myStreamSearchView.seachMarks
													.size() > 0) {
										ReaderActivity.this.myStreamSearchView.strPreSearchContent = null;
										ReaderActivity.this.myStreamSearchView.seachMarks
												.clear();
										if (ReaderActivity.Instance != null
												&& ReaderActivity.Instance.mStreamView != null) {
											ReaderActivity.Instance.mStreamView
													.recycleBitmap();
										}
									}
									ReaderActivity.searchEditTextContent = "";
								}
								hide(true);
							}
							((ZLAndroidStreamView) iview).updateUI();
						}
					}

					// The close button is enabled whenever the IReader application exists.
					public void updateStates() {
						IReader ireader = (IReader) ReaderActivity
								.getInstance().getIReaderApp();
						ZLAndroidStreamView mStreamView = (ZLAndroidStreamView) ReaderActivity.Instance.mStreamView;
						for (ControlPanel.ActionButton button : this.myButtons) {
							if (button.ActionId.equals("clearFindResults")) {
								if (ireader != null)
									button.setEnabled(true);
							}
						}
					}
				};

				panel.addButton("clearFindResults", true,
						R.drawable.text_search_close);

				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				p.addRule(RelativeLayout.CENTER_HORIZONTAL);
				myStreamSearchPanel.setControlPanel(panel, root, p);
			}
		}
	}

	/**
	 * Lazily creates the search panel and, when it has none, attaches a control panel with
	 * previous, close and next buttons. Clicks go to whichever of the stream or PDF view is
	 * visible; updateStates enables previous and next from the stream view's canFindPrevious and
	 * canFindNext.
	 */
	public PDFSearchButtonPanel getMyPDFSearchPanel() {
		if (myPDFSearchPanel == null) {
			myPDFSearchPanel = new PDFSearchButtonPanel();
			myPDFSearchPanel.register();
		}
		final RelativeLayout root = (RelativeLayout)findViewById(R.id.root_view);
		if (!myPDFSearchPanel.hasControlPanel()) {
			final ControlPanel panel = new ControlPanel(this) {
				IReader ireader = (IReader) ReaderActivity.getInstance()
						.getIReaderApp();

				public void onClick(View view) {
					ActionButton button = (ActionButton) view;
					ZLAndroidBookView iview = ReaderActivity.this
							.getVisiableView();
					if ((iview instanceof ZLAndroidStreamView)) {
						if (button.ActionId.equals("findPrevious")) {
							if (this.ireader != null)
								((ZLAndroidStreamView) iview).findPrevious();
						} else if (button.ActionId.equals("findNext")) {
							if (this.ireader != null)
								((ZLAndroidStreamView) iview).findNext();
						} else if (button.ActionId.equals("clearFindResults")) {
							if (this.ireader != null)
								((ZLAndroidStreamView) iview)
										.clearFindResults();
							hide(true);
						}
						((ZLAndroidStreamView) iview).updateUI();
					} else if ((iview instanceof ZLAndroidPdfView)) {
						ZLAndroidPdfView searchView = (ZLAndroidPdfView) iview;
						if (button.ActionId.equals("findPrevious")) {
							searchView.findPrevious();
						} else if (button.ActionId.equals("findNext")) {
							searchView.findNext();
						} else if (button.ActionId.equals("clearFindResults")) {
							searchView.clearFindResults();
							hide(true);
						}
					}
				}

				public void updateStates() {
					IReader ireader = (IReader) ReaderActivity
							.getInstance().getIReaderApp();
					ZLAndroidStreamView iview = (ZLAndroidStreamView) ReaderActivity.Instance.mStreamView;
					for (ControlPanel.ActionButton button : this.myButtons) {
						if (button.ActionId.equals("findPrevious")) {
							if (ireader != null)
								button.setEnabled(iview.canFindPrevious());
						} else if (button.ActionId.equals("findNext")) {
							if (ireader != null)
								button.setEnabled(iview.canFindNext());
						} else if (button.ActionId.equals("clearFindResults")) {
							if (ireader != null)
								button.setEnabled(true);
						}
					}

				}
			};

			panel.addButton("findPrevious", false,
					R.drawable.text_search_previous);
			panel.addButton("clearFindResults", true,
					R.drawable.text_search_close);
			panel.addButton("findNext", false, R.drawable.text_search_next);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			myPDFSearchPanel.setControlPanel(panel, root, p);
		}
		return myPDFSearchPanel;
	}



	/**
	 * On the first call creates the dictionary view and the selection panel over stream_view;
	 * later calls return the same panel.
	 */
	public SelectionButtonPanel getMySelectionPanel() {
		if (mySelectionPanel == null) {
			myDictionaryView = new ZLAndroidDictionaryView(
					findViewById(R.id.stream_view));
			mySelectionPanel = new SelectionButtonPanel(findViewById(
					R.id.stream_view)) {
				public void onClick(View view) {
					// 先回收ZLAndroidStreamView的Bitmap
					if (ReaderActivity.Instance != null
							&& ReaderActivity.Instance.mStreamView != null) {
						ReaderActivity.Instance.mStreamView.recycleBitmap();
					}
					ZLAndroidStreamView iview = (ZLAndroidStreamView) ReaderActivity.Instance.mStreamView;

					// Read before any action so that hiding the selection panel or turning
					// selection off cannot change the text the action uses.
					String selectTextString = iview.getSelectionString();

					// The action id is taken from whichever of the three button classes was
					// clicked.
					String strActionID = null;
					if (view instanceof TextActionButton) {
						TextActionButton txtButton = (TextActionButton) view;
						strActionID = txtButton.ActionId;
					} else if (view instanceof ImageActionButton) {
						ImageActionButton imgButton = (ImageActionButton) view;
						strActionID = imgButton.ActionId;
					} else if (view instanceof TextViewActionButton) {
						TextViewActionButton imgButton = (TextViewActionButton) view;
						strActionID = imgButton.ActionId;
					}

					// Each action ends by hiding the selection panel and turning selection off,
					// except copy, which keeps the selection when putClipboard fails.
					if (strActionID.equals("underLine")) {
						iview.applyUnderToSelection();
						iview.hideSelectionPanel();
						iview.enableSelect(false);
					} else if (strActionID.equals("translate")) {
						// Translates with the dictionary chosen in ReaderConstants and hides the
						// search, setting and TOC overlays, so only the dictionary view shows the
						// result.
						ReaderActivity.this.myDictionaryView
								.TranslateSelected(selectTextString,
										ReaderConstants.dictionary.getValue());
						if (ReaderActivity.this.myStreamSearchView != null
								&& ReaderActivity.this.myStreamSearchView.myView != null) {
							ReaderActivity.this.myStreamSearchView.myView
									.setVisibility(View.GONE);
						}
						if (ReaderActivity.this.myStreamSettingView != null
								&& ReaderActivity.this.myStreamSettingView.myView != null) {
							ReaderActivity.this.myStreamSettingView.myView
									.setVisibility(View.GONE);
						}
						if (ReaderActivity.this.myStreamTocView != null
								&& ReaderActivity.this.myStreamTocView.myView != null)
							ReaderActivity.this.myStreamTocView.myView
									.setVisibility(View.GONE);
						ReaderActivity.this.myDictionaryView.show(false);
						iview.hideSelectionPanel();
						iview.enableSelect(false);
					} else if (strActionID.equals("copystring")) {
						// The toast and the closing of the selection happen only when putClipboard
						// reports success.
						if (ReaderActivity.this.putClipboard(selectTextString)) {
							Toast.makeText(ReaderActivity.Instance,
									R.string.tip_copyselection,
									Toast.LENGTH_SHORT).show();

							iview.hideSelectionPanel();
							iview.enableSelect(false);
						}
					} else if (strActionID.equals("highLight")) {
						// Highlighting is skipped for books with beEpubFromHeb set, but the
						// selection is still closed.
						if (ReaderActivity.this.mStreamView != null
								&& !ReaderActivity.this.mStreamView.beEpubFromHeb)
							iview.applyHighlightingToSelection();
						iview.hideSelectionPanel();
						iview.enableSelect(false);
					} else if (strActionID.equals("searchOnline")) {
						// Sends the selected text as a web-search query and forwards the launching
						// intent's APP_DATA bundle when present; when no activity can take it, a
						// warning toast is shown.
						final Intent intent = new Intent(
								"android.intent.action.WEB_SEARCH");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(SearchManager.QUERY, selectTextString);
						Bundle appData = ReaderActivity.this.getIntent()
								.getBundleExtra(
										SearchManager.APP_DATA);
						if (appData != null) {
							intent.putExtra(SearchManager.APP_DATA, appData);
						}
						try {
							ReaderActivity.this.startActivity(intent);
						} catch (Exception e) {
							Toast.makeText(ReaderActivity.this.getApplicationContext(), R.string.websearch_warning, Toast.LENGTH_SHORT).show();
						}

						iview.hideSelectionPanel();
						iview.enableSelect(false);
					}
				}
			};
			mySelectionPanel.init();
		}
		return mySelectionPanel;
	}

	/**
	 * Lazily creates and registers the pen-mark panel, then attaches its control panel.
	 */
	public PenMarkButtonPanel getmPenMarkPanel() {
		if (mPenMarkPanel == null) {
			mPenMarkPanel = new PenMarkButtonPanel();
			mPenMarkPanel.register();
		}
		createmPenMarkPanel();
		return mPenMarkPanel;
	}

	/**
	 * Lazily creates and registers the go-to-page panel, then attaches its control panel.
	 */
	public GoToPagePanel getmGoToPagePanel() {
		if (mGoToPagePanel == null) {
			mGoToPagePanel = new GoToPagePanel();
			mGoToPagePanel.register();
		}
		createGotoPagePanel();
		return mGoToPagePanel;
	}

	/**
	 * Lazily creates and registers the speech panel, then attaches a control panel holding the
	 * inflated texttospeech layout, bottom-centre.
	 */
	public TextToSpeechButtonPanel getmTextToSpeechPanel() {
		if (mTextToSpeechPanel == null) {
			mTextToSpeechPanel = new TextToSpeechButtonPanel();
			mTextToSpeechPanel.register();
		}
		RelativeLayout root = (RelativeLayout) findViewById(R.id.root_view);
		if (!mTextToSpeechPanel.hasControlPanel()) {
			ControlPanel panel = new ControlPanel(this);
			View layout = getLayoutInflater().inflate(R.layout.texttospeech,
					panel, false);
			mTextToSpeechPanel.create(layout);
			panel.setExtension(layout);

			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mTextToSpeechPanel.setControlPanel(panel, root, p);
		}
		return mTextToSpeechPanel;
	}

	/**
	 * Lazily creates and registers the scale panel; unlike the other panels, it is attached with a
	 * boolean instead of layout rules.
	 */
	public ScaleButtonPanel getMyScalePanel() {
		if (myScalePanel == null) {
			myScalePanel = new ScaleButtonPanel();
			myScalePanel.register();
		}
		final RelativeLayout root = (RelativeLayout)findViewById(R.id.root_view);
		if (!myScalePanel.hasControlPanel()) {
			final ControlPanel panel = new ControlPanel(this);
			final View layout = getLayoutInflater().inflate(R.layout.scale, panel, false);
			myScalePanel.create(layout);
			panel.setExtension(layout);
			myScalePanel.setControlPanel(panel, root, true);
		}
		return myScalePanel;
	}

	/**
	 * Handles the results of the TOC, password and voice-data-check activities.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_STREAMTOC) {
			if (resultCode == RESULT_OK) {
				resetStatus();
			}
		} else if (requestCode == REQUEST_PDFTOC) {
			if (resultCode == RESULT_OK) {
				resetStatus();
				// The TOC returns the chosen page in the extra "page"; -1 is passed on when the
				// extra is missing.
				int page = intent.getIntExtra("page", -1);
				mPdfView.gotoPage(page);
			}
		} else if(requestCode == REQUEST_PASSWORD){
			if(resultCode ==  RESULT_OK){
				if(intent != null){
					Bundle bundle = intent.getExtras();
					if(bundle != null){
						// The password dialog returns the path and password in its extras. A
						// missing password closes the reader, and a failed open shows an error and
						// closes it too.
						String strPath = bundle.getString("path");
						if(strPath != null){
							String strPassword = bundle.getString("password");
							if(strPassword != null){
								boolean beOpen = openEncryptionPdfBook(strPath,strPassword);
								isOpenEncryptPdfBook = true;
								if(!beOpen){
									Toast.makeText(this, R.string.errorMessage_openingEncryptedBookFailed, Toast.LENGTH_SHORT).show();
									this.finish();
								}

							}else{
								this.finish();
							}
						}
					}
				}
			}else{
				// When the dialog is cancelled it is launched once more with the saved bundle.
				// Because data is nulled right after, a second cancel starts no further dialog:
				// the first cancel re-prompts, the second stops.
				if(data != null){
					Intent itDlgPassword = new Intent(this,PasswordInputDialog.class);
					itDlgPassword.putExtras(data);
					startActivityForResult(itDlgPassword, REQUEST_PASSWORD);
				}
			}

			data = null;
		} else if (requestCode == REQUEST_TTS) {// REQUEST_TTS为我们自己定义的
			switch (resultCode) {
			case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS: // 成功，新建对象

				// Same setup as initTTS: the engine is created with this activity as init
				// listener, and the start page and page count are captured for
				// onUtteranceCompleted.
				mTTS = new TextToSpeech(ReaderActivity.this,
						ReaderActivity.this);

				ZLAndroidBookView view = getVisiableView();
				if (view != null) {
					currentPage = view.getCurrentPage();
					totalPages = view.getTotalPage();
				}
				hideAllPanels();
				break;
			default:
				Trace.DBGMSG(1,
						"has a problem with tts resource");
				break;
			}
		}
	}

	/**
	 * While the dictionary view is showing, a new selection is translated there instead of opening
	 * the selection panel; otherwise the panel is shown or hidden according to blShow. Always
	 * returns true.
	 */
	public boolean showSelectionPanel(boolean blShow) {
		if (myDictionaryView != null && myDictionaryView.isVisible == true) {
			myDictionaryView.TranslateSelected(
					((ZLAndroidStreamView) ReaderActivity.Instance.mStreamView)
							.getSelectionString(),
					ReaderConstants.dictionary.getValue());

			myDictionaryView.show(false);
		} else if (mySelectionPanel != null) {
			if (blShow)
				mySelectionPanel.show(true);
			else {
				mySelectionPanel.hide(false);
			}
		}

		return true;
	}

	protected boolean canPenMarkPanel() {
		return true;
	}

	/**
	 * Needs getmPenMarkPanel to have created the panel beforehand.
	 */
	protected void penMarkPanel() {
		mPenMarkPanel.show(true);
	}

	protected boolean canScalePanel() {
		return true;
	}

	protected void scalePanel() {
		myScalePanel.show(true);
	}

	protected boolean canTextToSpeechPanel() {
		return true;
	}

	protected void textToSpeechPanel() {
	}

	/**
	 * Adds six items ordered 1 to 6; the auto-page icon shows its selected variant while the page
	 * timer runs. onPrepareOptionsMenu decides which items are visible.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0,SELECTION_ITEM_ID,1,"选择文字").setIcon(R.drawable.btn_menu_selectfont);
		MenuItem item1 = menu.add(0, AUTOPAGE_ITEM_ID, 2, "自动翻页");
		if (mPageTimer == null)
			item1.setIcon(R.drawable.btn_menu_pageauto);
		else
			item1.setIcon(R.drawable.btn_menu_pageauto_selected);
		menu.add(0, SETTING_ITEM_ID, 5, "设置").setIcon(R.drawable.btn_menu_readset);
		menu.add(0, SEARCH_ITEM_ID, 4, "全文搜索").setIcon(R.drawable.btn_menu_documentsearch);
		menu.add(0, GOTOPAGE, 3, "跳页")
				.setIcon(R.drawable.btn_menu_jumppage);
		menu.add(0, QUIT_ITEM_ID, 6, "退出").setIcon(R.drawable.btn_close);

		return true;
	}

	/**
	 * Dispatches according to the visible view, checked in the order PDF, heb, stream, stream TOC
	 * and finally none; an id not handled in the chosen branch is ignored there. The quit item is
	 * checked after every branch, so it exits through SysApplication whatever is shown.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// The three book views are dereferenced without null checks; this depends on
		// onPrepareOptionsMenu returning false, and so showing no menu, until all three exist.
		if (mPdfView.getVisibility() == View.VISIBLE) {
			switch (item.getItemId()) {
			case PENMARK_ITEM_ID:
				onPenMark();
				break;
			case LIBRARY_ITEM_ID:
				onBookshelf();
				break;
			case SEARCH_ITEM_ID:
				onMenuSearch();
				break;
			case CONTROL_ITEM_ID:
				onControl();
				break;
			case AUTOPAGE_ITEM_ID:
				onAutoPage();
				break;
			case SETTING_ITEM_ID:
				onSetting();
				break;
			case TEXTTOSPEECH_ITEM_ID:
				onTextToSpeech();
				break;
			case READERMODEL_ITEM_ID:
				ZLAndroidPdfView mView = (ZLAndroidPdfView) mPdfView;
				mView.setRFPage(!mView.isRFPage());
				break;
			case HELP_ITEM_ID:
				onHelp();
				break;
			case GOTOPAGE:
				onGotoPage();
				break;
			case ZOOMOUT_ID:
				onScaleOut();
				break;
			case ZOOMIN_ID:
				onScaleIn();
				break;
			}
		} else if (mHebView.getVisibility() == View.VISIBLE) {
			switch (item.getItemId()) {
			case LIBRARY_ITEM_ID:
				onBookshelf();
				break;
			case CONTROL_ITEM_ID:
				onControl();
				break;
			case SETTING_ITEM_ID:
				onSetting();
				break;
			case HELP_ITEM_ID:
				onHelp();
				break;
			case ZOOMOUT_ID:
				onScaleOut();
				break;
			case ZOOMIN_ID:
				onScaleIn();
				break;
			}
		} else if (mStreamView.getVisibility() == View.VISIBLE) {
			// The stream view's bitmap is recycled before any stream action runs.
			if (Instance != null && Instance.mStreamView != null) {
				Instance.mStreamView.recycleBitmap();
			}
			switch (item.getItemId()) {
			case ADDBOOKMARK_ITEM_ID:
				onAddBookmark();
				break;
			case SELECTION_ITEM_ID:
				onSelection();
				break;
			case PENMARK_ITEM_ID:
				onPenMark();
				break;
			case BOOKMARK_ITEM_ID:
				onStreamToc();
				break;
			case ZOOMIN_ITEM_ID:
				onZoomIn();
				break;
			case ZOOMOUT_ITEM_ID:
				onZoomOut();
				break;
			case SCALE_ITEM_ID:
				onScale();
				break;
			case AUTOPAGE_ITEM_ID:
				onAutoPage();
				break;
			case TEXTTOSPEECH_ITEM_ID:
				onTextToSpeech();
				break;
			case SEARCH_ITEM_ID:
				onMenuSearch();
				break;
			case SETTING_ITEM_ID: {
				onSetting();
			}
				break;
			case PENMARKCLEAR_ITEM_ID:
				onPenMarkClear();
				break;
			case HELP_ITEM_ID:
				onHelp();
				break;
			case DAY_ITEM_ID:
				onDay();
				break;
			case NIGHT_ITEM_ID:
				onNight();
				break;
			case LIBRARY_ITEM_ID:
				onBookshelf();
				break;
			case ROTATE_ITEM_ID:
				onRotate();
				break;
			case GOTOPAGE:
				onGotoPage();
				break;
			}

		} else if (myStreamTocView != null && myStreamTocView.myView != null
				&& myStreamTocView.myView.getVisibility() == View.VISIBLE) {
			// Clears every entry of the tab chosen by TOCPageOption, where 0 selects bookmarks and
			// 1 selects text highlights. Each entry is deleted from its cache and removed through
			// the iterator, so the list shrinks in place without a
			// ConcurrentModificationException; the emptied list is hidden and a notice shown.
			if (item.getItemId() == CLEAR_ITEM_ID) {
				if (ReaderConstants.TOCPageOption.getValue() == 0
						&& myStreamTocView.bookMarkListView != null
						&& !myStreamTocView.mBookmarks.isEmpty()) {
					List<Bookmark> itRemoveIterator = myStreamTocView.mBookmarks;
					for (Iterator<Bookmark> itBookmarkIterator = itRemoveIterator
							.iterator(); itBookmarkIterator.hasNext();) {
						BookmarkCache.getInstance().delete(
								itBookmarkIterator.next());
						itBookmarkIterator.remove();
					}

					myStreamTocView.bookMarkListView
							.setVisibility(View.GONE);
					myStreamTocView.notice.setText(R.string.noticebookmark);
				} else if (ReaderConstants.TOCPageOption.getValue() == 1
						&& myStreamTocView.textMarkListView != null
						&& !myStreamTocView.mTextHightMarks.isEmpty()) {

					for (Iterator<ZLTextHighlightMark> itIterator = myStreamTocView.mTextHightMarks
							.iterator(); itIterator.hasNext();) {
						ZLTextHighlightingMarkCache.getInstance().delete(
								itIterator.next());
						itIterator.remove();
					}
					myStreamTocView.textMarkListView
							.setVisibility(View.GONE);
					myStreamTocView.notice.setText(R.string.noticetextmark);
				}
				BookMarkAdapter.invalidateAllViews();
				myStreamTocView.notice.setVisibility(View.VISIBLE);
			}
		} else {
			switch (item.getItemId()) {
			case LIBRARY_ITEM_ID:
				onBookshelf();
				break;
			case SETTING_ITEM_ID:
				onSetting();
				break;
			case HELP_ITEM_ID:
				onHelp();
				break;
			}
		}
		if (QUIT_ITEM_ID == item.getItemId()) {
			SysApplication.getInstance().exit();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes the PDF-view items visible: auto page with an icon for its running state, settings,
	 * search and go-to-page. Speech is shown only while the speech panel is visible, its icon
	 * reflecting whether reading is active; calling getmTextToSpeechPanel creates that panel if
	 * needed.
	 */
	private void onPrepareOptionsMenu_pdfView(Menu menu) {
		for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
			MenuItem item = menu.getItem(nIdx);
			switch (item.getItemId()) {
			case AUTOPAGE_ITEM_ID:
				if (isPaging()) {
					item.setIcon(R.drawable.btn_menu_pageauto_selected);
				} else {
					item.setIcon(R.drawable.btn_menu_pageauto);
				}
				item.setVisible(true);
				break;
			case SETTING_ITEM_ID:
				item.setVisible(true);
				break;
			case TEXTTOSPEECH_ITEM_ID:
				if(getmTextToSpeechPanel().getVisibility()){
					if (!isTTSStoped) {
						item.setIcon(R.drawable.toolbar_tts_clicked);
					} else {
						item.setIcon(R.drawable.toolbar_tts);
					}
					item.setVisible(true);
				}
				break;
			case SEARCH_ITEM_ID:
				item.setVisible(true);
				break;
			case GOTOPAGE:
				item.setVisible(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Makes the stream-view items visible, with icons that reflect the auto-paging and speech
	 * state.
	 */
	private void onPrepareOptionsMenu_streamView(Menu menu) {
		for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
			MenuItem item = menu.getItem(nIdx);
			switch (item.getItemId()) {
			case SELECTION_ITEM_ID: {
			ZLAndroidStreamView iview = (ZLAndroidStreamView) Instance.mStreamView;
				if (iview.isSelectionEnabled()) {
					item.setIcon(R.drawable.btn_menu_selectfont);
				} else {
					item.setIcon(R.drawable.btn_menu_selectfont);
				}
				item.setVisible(true);
			}
				break;
			case SEARCH_ITEM_ID:
				item.setVisible(true);
				break;
			case AUTOPAGE_ITEM_ID:
				if (isPaging()) {
					item.setIcon(R.drawable.btn_menu_pageauto_selected);
				} else {
					item.setIcon(R.drawable.btn_menu_pageauto);
				}
				item.setVisible(true);
				break;
			case SETTING_ITEM_ID:
				item.setVisible(true);
				break;
			case TEXTTOSPEECH_ITEM_ID:
				if (!isTTSStoped) {
					item.setIcon(R.drawable.toolbar_tts_clicked);
				} else {
					item.setIcon(R.drawable.toolbar_tts);
				}
				item.setVisible(true);
				break;
			case GOTOPAGE:
				item.setVisible(true);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns no item on for the heb view, so only quit stays visible there.
	 */
	private void onPrepareOptionsMenu_hebView(Menu menu) {
		for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
			MenuItem item = menu.getItem(nIdx);
			switch (item.getItemId()) {
			default:
				break;
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// No menu appears until all three book views exist. Then every item but quit is hidden,
		// and only the visible view's handler turns its items back on.
		if (Instance.mStreamView == null || Instance.mHebView == null
				|| Instance.mPdfView == null)
			return false;
		for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
			MenuItem item = menu.getItem(nIdx);
			item.setVisible(item.getItemId() == QUIT_ITEM_ID);
		}
		if (mPdfView.getVisibility() == View.VISIBLE) {
			onPrepareOptionsMenu_pdfView(menu);
		} else if (mHebView.getVisibility() == View.VISIBLE) {
			onPrepareOptionsMenu_hebView(menu);
		} else if (mStreamView.getVisibility() == View.VISIBLE) {
			onPrepareOptionsMenu_streamView(menu);
		} else if ((myStreamSettingView != null)
				&& (myStreamSettingView.myView != null)
				&& (myStreamSettingView.myView.getVisibility() == View.VISIBLE)) {

		} else if ((myStreamTocView != null) && (myStreamTocView.myView != null)
				&& (myStreamTocView.myView.getVisibility() == View.VISIBLE)) {

			// In the TOC view the clear item becomes visible only when the tab chosen by
			// TOCPageOption has entries.
			if ((myStreamTocView.bookMarkListView != null)
					|| (myStreamTocView.textMarkListView != null)) {
				MenuItem item;
				if ((ReaderConstants.TOCPageOption.getValue() == 0)
						&& (myStreamTocView.mBookmarks != null)
						&& (!myStreamTocView.mBookmarks.isEmpty())) {
					for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
						item = menu.getItem(nIdx);
						switch (item.getItemId()) {
						case CLEAR_ITEM_ID:
							item.setVisible(true);
							break;
						default:
							break;
						}
					}
				}

				if ((ReaderConstants.TOCPageOption.getValue() == 1)
						&& (myStreamTocView.mTextHightMarks != null)
						&& (!myStreamTocView.mTextHightMarks.isEmpty())) {

					for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
						item = menu.getItem(nIdx);
						switch (item.getItemId()) {
						case CLEAR_ITEM_ID:
							item.setVisible(true);
							break;
						default:
							break;
						}

					}
				}
			}
		} else if ((myPdfTocView != null) && (myPdfTocView.myView != null)
				&& (myPdfTocView.myView.getVisibility() == View.VISIBLE)) {
		} else if ((myPdfSettingView != null)
				&& (myPdfSettingView.myView != null)
				&& (myPdfSettingView.myView.getVisibility() == View.VISIBLE)) {

		} else if ((myStreamSearchView != null)
				&& (myStreamSearchView.isVisable)
				|| (dictionarySearchView != null)
				&& (dictionarySearchView.isVisable)) {

		} else if ((mCoverView != null)
				&& (mCoverView.getVisibility() == View.VISIBLE)) {

		} else if ((mChmTocView != null)
				&& (mChmTocView.getVisibility() == View.VISIBLE)) {
		} else {
			// With no book view or overlay visible, library and help are shown alongside quit.
			for (int nIdx = 0; nIdx < menu.size(); nIdx++) {
				MenuItem item = menu.getItem(nIdx);
				switch (item.getItemId()) {
				case LIBRARY_ITEM_ID:
				case HELP_ITEM_ID:
					item.setVisible(true);
					break;
				default:
					break;
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Completes the add-bookmark dialog from its static results; with no pending bookmark it only
	 * clears DialogBase.isDialogShow. On confirm with non-blank text, the text is stored and the
	 * bookmark is added to BookmarkCache unless an existing one was being edited. The bookmark
	 * button background is then switched on and the pending bookmark cleared. Blank text shows a
	 * failure toast and keeps the pending bookmark.
	 */
	public void addBookMarkOption() {
		if (AddBookMarkDialog.editString != null) {
			if (mBookmarkAdding == null) {
				DialogBase.isDialogShow = false;
				return;
			} else if (AddBookMarkDialog.addok) {
				if (!AddBookMarkDialog.editString.trim().equals("")) {
					mBookmarkAdding.setText(AddBookMarkDialog.editString);
					if (!mBookmarkEditing) {
						BookmarkCache.getInstance().add(mBookmarkAdding);
					}

					if (mStreamView != null) {
						((ZLAndroidStreamView) mStreamView)
								.setbtnMarksBackGround(true);
					}

					mBookmarkAdding = null;
					// run is called directly, so the toast is shown on the calling thread;
					// mBookmarkEditing still holds the mode of this bookmark at that point.
					new Runnable() {
						public void run() {
							Toast.makeText(
									ReaderActivity.Instance,
									mBookmarkEditing ? R.string.dialog_tip_editbookmarkSuccess
											: R.string.dialog_tip_addbookmarkSuccess,
									Toast.LENGTH_SHORT).show();
						}
					}.run();
				} else {
					Toast.makeText(Instance, R.string.failure_add_null_bookmark,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}

	/**
	 * Toggles a bookmark on the current page. It exits early while layout runs, while a dialog is
	 * open, for beEpubFromHeb books and without an application. If the page already has a bookmark
	 * the delete dialog opens. Otherwise a bookmark is built at the page's start cursor and the
	 * add dialog opens, switching to edit mode when BookmarkCache already holds an equal bookmark.
	 */
	public void onAddBookmark() {

		if (this.BeLayoutThreadDoingAndToast())
			return;

		if (DialogBase.isDialogShow) {
			return;
		}
		IReader ireader = getIReaderApp();

		if (mStreamView != null && mStreamView.beEpubFromHeb)
			return;

		if (ireader == null) {
			return;
		}

		final ZLTextView textView = (ZLTextView) ireader.getCurrentView();
		final ZLTextWordCursor cursor = textView.getStartCursor();
		final BookModel bookModel = getCurrentBookModel();
		int page = textView.getCurrentPageIndex();

		// In two-column mode two pages are on screen, so a bookmark on either counts. Example:
		// current page 6 checks pages 6 and 7.
		if (beLandScreen()) { // 如果是双列显示的模式
			if (textView != null
					&& (textView.isHaveBookMark(page) || (textView
							.isHaveBookMark(page + 1)))) {
				deleteBookMark();
				return;
			}
		} else {
			if (textView != null && (textView.isHaveBookMark(page))) {
				deleteBookMark();
				return;
			}
		}
		if (!cursor.isNull() && bookModel != null) {
			mBookmarkAdding = new Bookmark(
					bookModel.Book_2,
					textView.createBookmarkText(cursor),
					textView.getModel().getId(),
					cursor);

			final Bookmark sameMarkBookmark = BookmarkCache.getInstance()
					.find(mBookmarkAdding);

			mBookmarkEditing = false;
			if (sameMarkBookmark != null) {
				mBookmarkEditing = true;
				mBookmarkAdding = sameMarkBookmark;
			}
			// The dialog reads its initial text from this static field, so it must be set before
			// startActivity.
			AddBookMarkDialog.editString = mBookmarkAdding.getText();
			final Intent intent = new Intent(this, AddBookMarkDialog.class);
			startActivity(intent);

		}
	}

	/**
	 * Runs after the delete dialog; when confirmed it clears the bookmark button background and
	 * removes page bookmarks. In two-column mode that is the current page and the next, each only
	 * if present; otherwise just the current page.
	 */
	public void deleteBookMarkOption() {
		boolean deleteok = DeleteBookMarkDialog.deleteok;
		if (deleteok) {
			((ZLAndroidStreamView) mStreamView).setbtnMarksBackGround(false);
			IReader ireader = (IReader) getIReaderApp();
			if (ireader == null) {
				return;
			}
			ZLTextView textView = (ZLTextView) ireader.getCurrentView();
			int page = textView.getCurrentPageIndex();

			if (beLandScreen()) { // 如果是双列显示的模式
				if (textView.isHaveBookMark(page)) {
					textView.deletePageBookmark(page);
				}
				if (textView.isHaveBookMark(page + 1)) {
					textView.deletePageBookmark(page + 1);
				}
			} else {

				textView.deletePageBookmark(page);
			}
		}
	}

	private void deleteBookMark() {
		final Intent intent = new Intent(this, DeleteBookMarkDialog.class);
		startActivity(intent);
	}

	/**
	 * Toggles the go-to-page panel. Opening it empties the page field and stops auto paging and
	 * speech, so the page does not move while a number is typed.
	 */
	private void onGotoPage() {
		if (getmGoToPagePanel().getVisibility()) {
			mGoToPagePanel.hide(false);
		} else {
			mGoToPagePanel.pageEditText.setText("");
			mGoToPagePanel.show(true);
			if(isPaging()){
				closeAutoPage();
			}
			if(mTTS != null && !isTTSStoped){
				stopTTS();
			}
		}
	}

	/**
	 * 功能描述：显示或隐藏画笔写、擦除的控制面板
	 * 
	 */
	public void onPenMark() {
		// Nothing happens for books with beEpubFromHeb set. Opening the panel stops auto paging,
		// and the view is repainted after either toggle.
		if (!(mStreamView != null && mStreamView.beEpubFromHeb)) {
			if (getmPenMarkPanel().getVisibility()) {
				mPenMarkPanel.hide(true);
			} else {
				mPenMarkPanel.show(true);
				if(isPaging()){
					closeAutoPage();
				}
			}
			ZLApplication.getInstance().repaintView();
		}
	}

	protected void onScale() {
		getMyScalePanel().show(true);
	}

	/**
	 * 方法描述：选择按钮事件处理方法 功能描述：用户点击选择按钮后根据当前的实际状态，进行相应的响应
	 */
	protected void onSelection() {
		// Turning selection on first hides and clears the stream search results and stops auto
		// paging.
		ZLAndroidStreamView iview = (ZLAndroidStreamView) Instance.mStreamView;
		if (iview.isSelectionEnabled()) {
			iview.enableSelect(false);
		} else {
			hideStreamSearchPanelAndClear();
			iview.enableSelect(true);
			closeAutoPage();
		}

	}

	 /**
	  * Opens the settings screen of an external speech engine by explicit package and class name;
	  * when it cannot be started, an error toast is shown.
	  */
	 public void startTTSSettingActivity()
	 {
	 try
	 {
	 Intent intent = new Intent();
	 intent.setClassName("com.aisound",
	 "com.aisound.EngineSettings");
	 startActivity(intent);
	 }
	 catch (Exception e)
	 {
	 Toast.makeText(this,R.string.tts_set_error, Toast.LENGTH_LONG).show();
	 }
	 }

	 /**
	  * Switches to the light colour profile only when a different one is active; onNight does the
	  * same for the dark profile.
	  */
	 public void onDay() {
	 IReader ireader = (IReader) getIReaderApp();
	 if (ireader == null) {
	 return;
	 }
	 if
	 (!"defaultLight".equals(ireader.getColorProfileName())) {
	 mStreamBackground.invalidate();
	 ireader.setColorProfileName("defaultLight");
	 }
	 }

	 public void onNight() {
	 IReader ireader = (IReader) getIReaderApp();
	 if (ireader == null) {
	 return;
	 }
	 if
	 (!"defaultDark".equals(ireader.getColorProfileName())) {
	 mStreamBackground.invalidate();
	 ireader.setColorProfileName("defaultDark");
	 }
	 }

	/**
	 * Builds a new stream search view on every call, so the previous one and its marks are
	 * dropped. It then hides the PDF and stream setting and TOC overlays and the dictionary so
	 * only the search view shows, and closes all panels.
	 */
	public void onStreamSearchView() {
		if (this.BeLayoutThreadDoingAndToast())
			return;

		myStreamSearchView = null;
		dictionarySearchView = null;
		if (myStreamSearchView == null) {
			myStreamSearchView = new ZLAndroidStreamSearchView(
					this.findViewById(R.id.stream_view));
		}
		myStreamSearchView.doStreamSearchInit();
		if (dictionarySearchView != null
				&& dictionarySearchView.myView != null) {
			dictionarySearchView.hide(false);
		}
		if ((myPdfSettingView != null) && (myPdfSettingView.myView != null)) {
			myPdfSettingView.myView.setVisibility(View.GONE);
		}

		if ((myPdfTocView != null) && (myPdfTocView.myView != null)) {
			myPdfTocView.myView.setVisibility(View.GONE);
		}

		if ((myStreamSettingView != null)
				&& (myStreamSettingView.myView != null)) {
			myStreamSettingView.myView.setVisibility(View.GONE);
		}
		if ((myStreamTocView != null) && (myStreamTocView.myView != null)) {
			myStreamTocView.myView.setVisibility(View.GONE);
		}
		if (myDictionaryView != null && myDictionaryView.isVisible) {
			myDictionaryView.hide(false);
		}
		myStreamSearchView.show(false);
		hideAllPanels();
	}

	/**
	 * Sends a menu search to the stream search view or, for PDF, to the system search; other views
	 * get no search.
	 */
	protected void onMenuSearch() {
		ZLAndroidBookView iview = (ZLAndroidBookView) getVisiableView();
		if ((iview instanceof ZLAndroidStreamView)) {
			this.onStreamSearchView();
		} else if ((iview instanceof ZLAndroidPdfView)) {
			this.onPdfViewSearch();
		}
	}

	/**
	 * Opens the system search UI prefilled with the saved search pattern; the cancel listener
	 * removes itself after one use.
	 */
	private void onPdfViewSearch() {
		final SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
		manager.setOnCancelListener(new SearchManager.OnCancelListener() {
			public void onCancel() {
				manager.setOnCancelListener(null);
			}
		});

		IReader ireader = (IReader) ZLApplication.getInstance();
		startSearch(ireader.TextSearchPatternOption.getValue(), true, null, false);
		hideAllPanels();
	}

	/**
	 * Opens the PDF settings when the PDF view is visible and the stream settings when both the
	 * stream background and the stream view are visible; for the heb view nothing opens.
	 */
	public void onSetting() {
		resetStatus();
		if (mPdfView.getVisibility() == View.VISIBLE)
			onPdfSetting();
		if (mHebView.getVisibility() == View.VISIBLE) {
		}
		if ( mStreamBackground.getVisibility() == View.VISIBLE && mStreamView.getVisibility() == View.VISIBLE)
			onStreamSetting();
	}

	/**
	 * Recreates the stream settings view in book_stream_background on each call and hides the TOC,
	 * dictionary, search and PDF overlays before initialising it, so at most one overlay is
	 * visible.
	 */
	public void onStreamSetting() {

		myStreamSettingView = null;
		if (myStreamSettingView == null) {
			myStreamSettingView = new ZLAndroidStreamSettingView(
					(ViewGroup) findViewById(R.id.book_stream_background));
			myStreamSettingView.addSettingView();
		}
		if ((myStreamTocView != null) && (myStreamTocView.myView != null)) {
			myStreamTocView.myView.setVisibility(View.GONE);
		}

		if ((dictionarySearchView != null) && (dictionarySearchView.isVisable)) {
			dictionarySearchView.myView.setVisibility(View.GONE);
		}

		// 在获取书籍自定义设置面板时，必须先隐藏搜索面板
		if ((myStreamSearchView != null) && (myStreamSearchView.isVisable)) {
			myStreamSearchView.myView.setVisibility(View.GONE);
		}
		if ((myPdfSettingView != null) && (myPdfSettingView.myView != null)) {
			myPdfSettingView.myView.setVisibility(View.GONE);
		}
		if ((myPdfTocView != null) && (myPdfTocView.myView != null)) {
			myPdfTocView.myView.setVisibility(View.GONE);
		}

		myStreamSettingView.initSettingView(true);
	}

	/**
	 * Recreates the PDF settings view in book_pdf_background on each call and hides every other
	 * overlay before initialising it.
	 */
	public void onPdfSetting() {
		myPdfSettingView = null;

		if (myPdfSettingView == null) {
			myPdfSettingView = new ZLAndroidPdfSettingView(
					(ViewGroup) findViewById(R.id.book_pdf_background));
			myPdfSettingView.addView();
		}

		if (myPdfTocView != null && myPdfTocView.myView != null) {
			myPdfTocView.myView.setVisibility(View.GONE);
		}

		if (myStreamTocView != null && myStreamTocView.myView != null) {
			myStreamTocView.myView.setVisibility(View.GONE);
		}
		if (dictionarySearchView != null && dictionarySearchView.isVisable) {
			dictionarySearchView.myView.setVisibility(View.GONE);
		}
		// 在获取书籍自定义设置面板时，必须先隐藏搜索面板
		if (myStreamSearchView != null && myStreamSearchView.isVisable) {
			myStreamSearchView.myView.setVisibility(View.GONE);
		}

		if ((myStreamSettingView != null)
				&& (myStreamSettingView.myView != null)) {
			myStreamSettingView.myView.setVisibility(View.GONE);
		}
		myPdfSettingView.initView(true);
	}

	/**
	 * Refuses while layout is running; otherwise recreates the stream TOC view, hides the other
	 * overlays, initialises it and closes all panels.
	 */
	public void onStreamToc() {

		if (this.BeLayoutThreadDoingAndToast())
			return;

		myStreamTocView = null;
		if (myStreamTocView == null) {
			myStreamTocView = new ZLAndroidStreamTocView(
					(ViewGroup) findViewById(R.id.book_stream_background));
			myStreamTocView.addTocView();
		}
		if ((myStreamSettingView != null)
				&& (myStreamSettingView.myView != null)) {
			myStreamSettingView.myView.setVisibility(View.GONE);
		}
		if ((dictionarySearchView != null) && (dictionarySearchView.isVisable)) {
			dictionarySearchView.myView.setVisibility(View.GONE);
		}

		if ((myStreamSearchView != null) && (myStreamSearchView.isVisable)) {
			myStreamSearchView.myView.setVisibility(View.GONE);
		}
		if ((myPdfSettingView != null) && (myPdfSettingView.myView != null)) {
			myPdfSettingView.myView.setVisibility(View.GONE);
		}
		if ((myPdfTocView != null) && (myPdfTocView.myView != null)) {
			myPdfTocView.myView.setVisibility(View.GONE);
		}

		myStreamTocView.initTocView();
		hideAllPanels();
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Collects the version strings of the four parsers, one per line, and destroys the PDF parser
	 * instance it obtained for the query.
	 */
	private String getSoVersion() {
		StringBuffer strVersion = new StringBuffer();
		final PdfParser pdfParser = PdfParser.GetInstance();
		strVersion.append("\n");
		strVersion.append("Txt Version is: "
				+ TxtParser.GetTxtParserVersion() + "\n");
		strVersion.append("Htxt Version is: "
				+ HtxtParser.GetHtxtParserVersion() + "\n");
		strVersion.append("Heb Version is: "
				+ HebParser.GetHebParserVersion() + "\n");
		strVersion.append("Pdf Version is: "
				+ pdfParser.HWPDF_GetPdfParserVersion());
		PdfParser.destroyInstance();
		return strVersion.toString();
	}

	/**
	 * Writes the four parser versions to the log and releases the PDF parser instance afterwards.
	 */
	public void onHelp() {

		final PdfParser pdfParser = PdfParser.GetInstance();

		Log.d("get version start", "get version start!");
		Log
				.d("Txt Version:", "Txt Version is: "
						+ TxtParser.GetTxtParserVersion() + "\n");
		Log.d("Htxt Version:", "Htxt Version is: "
				+ HtxtParser.GetHtxtParserVersion() + "\n");
		Log.d("Heb Version:", "Heb Version is: "
				+ HebParser.GetHebParserVersion() + "\n");
		Log.d("Pdf Version:", "Pdf Version is: "
				+ pdfParser.HWPDF_GetPdfParserVersion() + "\n");

		Log.d("get version end", "get version end!");

		PdfParser.destroyInstance();
	}

	/**
	 * Shows the About box with the package's version name; any failure, including the package
	 * lookup, is ignored.
	 */
	public void about() {
		try {
			new About(this).ShowAbout("eReader",
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName, "2011");
		} catch (Exception e) {

		}
	}

	public void onZoomIn() {
		mStreamView.getVisibility();
	}

	public void onZoomOut() {
		mStreamView.getVisibility();
	}

	/**
	 * Enlarges the visible heb or PDF view by a factor of 1.2, with the heb view checked first;
	 * onScaleOut applies 0.8 in the same way.
	 */
	public void onScaleIn() {
		if (Instance.mHebView.getVisibility() == View.VISIBLE) {
			ZLAndroidHebView iview = (ZLAndroidHebView) Instance.mHebView;
			iview.Scale(1.2f);
		} else if (Instance.mPdfView.getVisibility() == View.VISIBLE) {
			ZLAndroidPdfView iview = (ZLAndroidPdfView) Instance.mPdfView;
			iview.Scale(1.2f);
		}
	}

	public void onScaleOut() {
		if (Instance.mHebView.getVisibility() == View.VISIBLE) {
			ZLAndroidHebView iview = (ZLAndroidHebView) Instance.mHebView;
			iview.Scale(0.8f);
		} else if (Instance.mPdfView.getVisibility() == View.VISIBLE) {
			ZLAndroidPdfView iview = (ZLAndroidPdfView) Instance.mPdfView;
			iview.Scale(0.8f);
		}
	}

	/**
	 * Forwards Control to the visible PDF view or else the heb view; here PDF is checked first,
	 * whereas the scale methods check heb first.
	 */
	public void onControl() {
		if (Instance.mPdfView.getVisibility() == View.VISIBLE) {
			ZLAndroidPdfView iview = (ZLAndroidPdfView) Instance.mPdfView;
			iview.Control();
		} else if (Instance.mHebView.getVisibility() == View.VISIBLE) {
			ZLAndroidHebView iview = (ZLAndroidHebView) Instance.mHebView;
			iview.Control();
		}
	}

	public void closeAutoPage() {
		if (mPageTimer != null) {
			mPageTimer.cancel();
			mPageTimer = null;
		}
	}

	/**
	 * Toggles auto paging; the interval is AutoPageOption seconds clamped to between 1 and 360
	 * seconds. Example: 30 gives 30000 ms, 0 gives 1000 ms and 500 gives 360000 ms. The first turn
	 * comes after one interval.
	 */
	protected void onAutoPage() {
		if (mPageTimer == null) {
			hideAllPanels();

			final ZLAndroidBookView currentView = (ZLAndroidBookView) getVisiableView();
			int nTimer = Math.min(Math.max(
					ReaderConstants.AutoPageOption.getValue() * 1000, 1000),
					360000);
			mPageTimer = new Timer();
			mPageTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The timer thread stops itself on the last page, index total minus 1;
					// otherwise it posts MSG_PAGENEXT so that processMessage turns the page on the
					// handler's thread.
					if (currentView.getCurrentPage() == currentView
							.getTotalPage() - 1) {
						closeAutoPage();
					} else {
						mHandler.sendEmptyMessage(MSG_PAGENEXT);
					}
				}
			}, nTimer, nTimer); // 首次执行的延迟和执行间隔
		} else {
			closeAutoPage();
		}
	}

	/**
	 * Shows a wait dialog while the library is cleared and resynchronised, then opens
	 * LibraryTabActivity.
	 */
	public void onLibrary() {
		final ZLAndroidDialogManager dialogManager = (ZLAndroidDialogManager) ZLDialogManager.Instance();
		final Runnable action = new Runnable() {
			public void run() {
				final Library library = Library.getInstance();
				library.clear();
				library.synchronize();
				dialogManager.runActivity(LibraryTabActivity.class);
			}
		};
		dialogManager.wait(getString(R.string.dialog_waitMessage_loadingBookList),action);
	}

	/**
	 * Starts the shelves activity of another package by explicit class name and finishes this one.
	 * When the start throws, the stack trace is logged, the reader stays open and a toast reports
	 * that the shelves are unavailable.
	 */
	public void onBookshelf() {
		boolean isSuccess = false;
		final Intent it = new Intent();
		it.setClassName("com.gardanex.hpad.shelves",
				"com.gardanex.hpad.shelves.activity.ShelvesActivity");
		try {
			startActivity(it);
			this.finish();
			isSuccess = true;
		} catch (Exception e) {
			final String str = ErrorUtil.printStackTrace(e);
			Trace.DBGMSG(4, "%s", str);
		}
		if (!isSuccess) {
			Toast.makeText(this, R.string.no_hw_shelves, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Reopens the book stored in the last-read file, or shows an error toast when that file cannot
	 * be read.
	 */
	public void Start_last_reader() {
		boolean res = LastReadBook.getInstance().initFromFile();

		if(res){
			String strPath = LastReadBook.getInstance().getBookPath();
			boolean beOpen = openBook(strPath);
		}else{
			Toast.makeText(this, R.string.errorMessage_openingBookFailed, Toast.LENGTH_SHORT).show();
		}

	}

	public boolean canTOC() {
		final IReader iReader = getIReaderApp();
		return iReader != null && iReader.canTOC();
	}

	/**
	 * For PDF books the parser's TOC is built first, and false is returned if that fails.
	 * Otherwise a new TOC view is created in book_pdf_background, the other overlays are hidden,
	 * the view is initialised, panels are closed and true is returned.
	 */
	public boolean onPdfTOC() {
		BookModel bookModel = getBookModel();
		if (bookModel.mReader instanceof ReaderPdfParser) {
			ReaderPdfParser pdfReader = (ReaderPdfParser) bookModel.mReader;
			if(!pdfReader.createToc()){
				return false;
			}
		}
		myPdfTocView = null;
		if (myPdfTocView == null) {
			myPdfTocView = new ZLAndroidPdfTocView(
					(ViewGroup) findViewById(R.id.book_pdf_background));
			myPdfTocView.addView();
		}

		if (myPdfSettingView != null && myPdfSettingView.myView != null) {
			myPdfSettingView.myView.setVisibility(View.GONE);
		}

		if (myStreamTocView != null && myStreamTocView.myView != null) {
			myStreamTocView.myView.setVisibility(View.GONE);
		}
		if (dictionarySearchView != null && dictionarySearchView.isVisable) {
			dictionarySearchView.myView.setVisibility(View.GONE);
		}

		if (myStreamSearchView != null && myStreamSearchView.isVisable) {
			myStreamSearchView.myView.setVisibility(View.GONE);
		}
		if ((myStreamSettingView != null)
				&& (myStreamSettingView.myView != null)) {
			myStreamSettingView.myView.setVisibility(View.GONE);
		}
		myPdfTocView.initView();
		hideAllPanels();
		return true;
	}

	/**
	 * Rotates only when an application exists and reports that rotation is possible.
	 */
	protected void onRotate() {
		IReader ireader = (IReader) getIReaderApp();
		if (ireader == null) {
			return;
		}
		if (!ireader.canRotateScreen()) {
			return;
		}
		ireader.rotateScreen();
	}

	/**
	 * The volume slider ranges from 0 to 100 and starts at the saved speech volume.
	 */
	private final void setupTTS(ControlPanel panel) {
		SeekBar slider = (SeekBar) panel.findViewById(R.id.TextToSpeech_Volume);
		slider.setMax(100);
		slider.setProgress(ReaderConstants.TextToSpeechVolumeOption.getValue());
	}

	/**
	 * Control panel for speech volume; hiding it always stops speech.
	 */
	private class TextToSpeechButtonPanel extends ControlButtonPanel {

		/**
		 * True while the user drags the volume slider; written from the slider callbacks.
		 */
		public volatile boolean mVolumeDragging = false;
		private TextButton mBtnPause = null;
		private TextButton mBtnClose = null;
		private SeekBar mVolumeBar = null;

		public boolean onShow() {
			final boolean blnShow = super.onShow();
			return blnShow;
		}

		public boolean onHide() {
			if (Instance != null) {
				stopTTS();
			}
			return super.onHide();

		}

		public void updateStates() {

		}

		private final void create(View layout) {

			mVolumeBar = (SeekBar) layout.findViewById(R.id.TextToSpeech_Volume);
			mBtnPause = (TextButton) layout
					.findViewById(R.id.TextToSpeech_Pause);
			mBtnClose = (TextButton) layout.findViewById(R.id.TextToSpeech_Close);

			// Only moves made by the user are stored, so setting the progress in code never
			// overwrites the saved volume.
			mVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				public void onStopTrackingTouch(SeekBar seekBar) {
					mVolumeDragging = false;
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					mVolumeDragging = true;
				}

				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {
						ReaderConstants.TextToSpeechVolumeOption.setValue(progress);
						updateStates();
					}
				}
			});

			View.OnClickListener btnListener = new View.OnClickListener() {
				public void onClick(View v) {
				}
			};

			mBtnPause.setOnClickListener(btnListener);
			mBtnClose.setOnClickListener(btnListener);
		}

	}

	/**
	 * Clears all pen marks of a text book through IReader and does nothing without an application;
	 * clearAllPdfPenmark does the same for PDF books.
	 */
	public final void clearAllPenmark() {

		IReader ireader = (IReader) getIReaderApp();
		if (ireader == null) {
			return;
		}
		ireader.clearAlltxtPenmark();
	}

	public final void clearAllPdfPenmark() {
		IReader iReader = (IReader) getIReaderApp();
		if (iReader == null) {
			return;
		}
		iReader.clearAllPdfPenmark();
	}

	/**
	 * Clears text or PDF pen marks depending on which settings overlay is visible; with neither
	 * visible, nothing is cleared.
	 */
	public void onPenMarkClear() {
		if (myStreamSettingView != null && myStreamSettingView.myView != null
				&& myStreamSettingView.myView.getVisibility() == View.VISIBLE) {
			clearAllPenmark();
		} else if (myPdfSettingView != null
				&& myPdfSettingView.myView != null
				&& myPdfSettingView.myView.getVisibility() == View.VISIBLE) {
			clearAllPdfPenmark();
		}
	}
	
	public void setupAutoPageTime(int nTime) {
		
	}

	/**
	 * Turns one page on the stream view, or else on the PDF view; the heb view is not paged here.
	 */
	public void pageNext() {
		if (mStreamView.getVisibility() == View.VISIBLE) {
			mStreamView.pageNext(true);
		} else if (mPdfView.getVisibility() == View.VISIBLE) {
			mPdfView.pageNext(true);
		}
	}

	public void pageForward() {
		IReader ireader = (IReader) getIReaderApp();
		if (ireader == null)
			return;
		ireader.scrollPage(false);
	}

	/**
	 * Shuts down any existing engine before creating a new one with this activity as init
	 * listener, records the starting page and the page count, and closes all panels. Reading
	 * starts only after onInit succeeds.
	 */
	protected void initTTS() {
		if (mTTS != null) {
			stopTTS();
			mTTS = null;
		}
		mTTS = new TextToSpeech(ReaderActivity.this, ReaderActivity.this);

		ZLAndroidBookView view = getVisiableView();
		if (view != null) {
			currentPage = view.getCurrentPage();
			totalPages = view.getTotalPage();
		}
		hideAllPanels();
	}

	/**
	 * Collects the text of currentPage, plus the next page in two-column stream mode, and queues
	 * it for speaking; a page with no text shows a toast and stops speech. Example in two-column
	 * mode: currentPage 4 reads pages 4 and 5, and if only page 4 has words, page 4 alone is
	 * spoken.
	 */
	protected void startPageTTS() {

		boolean canBeTTS = false;
		StringBuffer readStringBuffer = new StringBuffer();
		if (mStreamView.getVisibility() == View.VISIBLE) {
			if (beLandScreen()) { // 判断当前是否为两列模式
				StringBuffer strBuf = new StringBuffer();
				boolean canBeTTSLeft = mStreamView.getPageWords(strBuf,
						currentPage);
				if (canBeTTSLeft) {
					readStringBuffer.append(strBuf);
					// The buffer is emptied so the left-hand text is not appended a second time
					// together with the right-hand page.
					strBuf.delete(0, strBuf.length());
					canBeTTS = true;
				}
				boolean canBeTTSRight = mStreamView.getPageWords(strBuf,
						currentPage + 1);
				if (canBeTTSRight) {
					readStringBuffer.append(strBuf);
					strBuf.delete(0, strBuf.length());
					canBeTTS = true;
				}
			} else {
				canBeTTS = mStreamView.getPageWords(readStringBuffer,
						currentPage);
			}
		} else if (mPdfView.getVisibility() == View.VISIBLE) {
			canBeTTS = mPdfView.getPageWords(readStringBuffer, currentPage);
		} else if (mHebView.getVisibility() == View.VISIBLE) {
		}

		Trace.DBGMSG(1, "TTSNext:%s", readStringBuffer
				.toString());// 将当前页的文本打印到日志里

		if (!canBeTTS) {
			Toast.makeText(this, R.string.cannot_speech, Toast.LENGTH_LONG)
					.show();
			stopTTS();
		} else {
			try {
				// Speaking only while not stopped keeps a queued MSG_TTS_START from restarting
				// speech after stopTTS.
				if (mTTS != null && !isTTSStoped) {
					mTTS.speak(readStringBuffer.toString(), // 文本
							TextToSpeech.QUEUE_ADD, // 队列模式，ADD代表追加到队列末尾
							myHashAlarm); // 参数，含朗读结束的utterance id
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The stopped flag is set first, so completions arriving during shutdown take the reset branch
	 * of onUtteranceCompleted. The engine is stopped and shut down but the field keeps the object;
	 * initTTS replaces it.
	 */
	protected void stopTTS() {
		Trace.DBGMSG(1, "stopTTS");
		isTTSStoped = true;
		if (mTTS != null) {
			synchronized (mTTS) {
				if (mTTS != null) {
					mTTS.stop();
					mTTS.shutdown();
				}
			}
		}
	}

	/**
	 * Toggles speech: stops it when running, otherwise starts a new engine.
	 */
	protected void onTextToSpeech() {
		if (!isTTSStoped) {
			stopTTS();
		} else {
			initTTS();
		}
	}

	public boolean isPaging() {
		return mPageTimer != null;
	}

	/**
	 * Runs on mHandler's thread and carries out the steps posted by the timer, the speech
	 * callbacks and the go-to-page panel; unknown codes go to the superclass.
	 */
	protected void processMessage(Message msg){
        switch(msg.what){
        	case MSG_TTS_START:
				Trace.DBGMSG(1, "MSG_PAGENEXT");
				startPageTTS();
        		break;
        	case MSG_TTS_PAGEEND:
        		Trace.DBGMSG(1, "MSG_TTS_PAGEEND");
				Toast.makeText(this, R.string.tts_pageend,Toast.LENGTH_LONG).show();
				stopTTS();
        		break;
        	case MSG_PAGENEXT:
				Trace.DBGMSG(1, "MSG_PAGENEXT");
        		pageNext();
        		break;
        	case MSG_GOTOPAGE:
        		ZLAndroidBookView view = getVisiableView();
        		if(view != null){
        			// arg1 is the 1-based page the user typed, while the view counts from 0:
        			// entering 5 calls gotoPage(4). A non-zero arg2 is shown as a string-resource
        			// toast.
        			int page = msg.arg1;
        			view.gotoPage((page - 1));
        			if(msg.arg2 != 0){
        				Toast.makeText(this, msg.arg2, Toast.LENGTH_SHORT).show();
        			}
        		}
        		break;
        	default:
        		super.processMessage(msg);
        		break;
        }
    }

	public void setBelayoutValue(boolean value){
		mBeLayout = value;
	}

	public boolean getBelayoutValue(){
		return mBeLayout;
	}

	/**
	 * Marks that layout must be redone after a configuration change, unless the activity was
	 * reached from the shelves.
	 */
	public void onConfigurationChanged(Configuration config){
		super.onConfigurationChanged(config);
		Trace.DBGMSG(4,"onConfigurationChanged:"+beHomeFromShelves);
		if(!beHomeFromShelves){
			this.setBelayoutValue(true);
		}
	}

	/**
	 * Shows the seek bar, shows its tip when a PDF, heb, stream or mChmTocView HTML view is
	 * visible, and shows the toolbar; the toolbar's first child is shown only for the stream view.
	 */
	public void showToolbar() {
		if (mSeekBar != null) {
			mSeekBar.setVisibility(View.VISIBLE);
		}

		if (mPdfView.getVisibility() == View.VISIBLE
				|| mHebView.getVisibility() == View.VISIBLE) {
			if (mSeekBarTip != null) {
				mSeekBarTip.setVisibility(View.VISIBLE);
			}
		} else if(mStreamView.getVisibility() == View.VISIBLE) {
			if (mSeekBarTip != null) {
				mSeekBarTip.setVisibility(View.VISIBLE);
			}
		} else if (mChmTocView.mChmHtmlView.getVisibility() == View.VISIBLE) {
			if (mSeekBarTip != null) {
				mSeekBarTip.setVisibility(View.VISIBLE);
			}
		}
		if (mToolBar != null) {
			mToolBar.setVisibility(View.VISIBLE);
			if(mStreamView.getVisibility() == View.VISIBLE){
				mToolBar.getChildAt(0).setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideToolbar() {
		if (mSeekBar != null) {
			mSeekBar.setVisibility(View.GONE);
		}

		if (mSeekBarTip != null) {
			mSeekBarTip.setVisibility(View.GONE);
		}

		if (mToolBar != null) {
			mToolBar.setVisibility(View.GONE);
		}
	}

	public void hideGotoPage(){
		if(mGoToPagePanel != null && mGoToPagePanel.getVisibility()){
			mGoToPagePanel.hide(true);
		}
	}

	/**
	 * True when any of the search, pen-mark, speech, scale, selection or go-to-page panels, or the
	 * dictionary view, is showing.
	 */
	public boolean getPanelVisibility(){
		return (myStreamSearchPanel != null && myStreamSearchPanel.getVisibility())
				|| (myPDFSearchPanel != null && myPDFSearchPanel.getVisibility())
				|| (mPenMarkPanel != null && mPenMarkPanel.getVisibility())
				|| (mTextToSpeechPanel != null && mTextToSpeechPanel.getVisibility())
				|| (myScalePanel != null && myScalePanel.getVisibility())
				|| (mySelectionPanel != null && mySelectionPanel.isShowing())
				|| (myDictionaryView != null && myDictionaryView.isVisible)
				|| (mGoToPagePanel != null && mGoToPagePanel.getVisibility());
	}

	/**
	 * Visible panels are hidden with hide(true), and hidden ones still get onHide, so their side
	 * effects, such as ending pen-mark mode, run either way. Text selection, speech and auto
	 * paging are also stopped.
	 */
	public void hideAllPanels() {
		disableViewSelected();

		if (myPDFSearchPanel != null) {
			if (myPDFSearchPanel.getVisibility()) {
				myPDFSearchPanel.hide(true);
			}else{
				myPDFSearchPanel.onHide();
			}
		}
		if (mPenMarkPanel != null) {
			if(mPenMarkPanel.getVisibility()){
				mPenMarkPanel.hide(true);
			}else{
				mPenMarkPanel.onHide();
			}
		}

		if(mGoToPagePanel != null){
			if(mGoToPagePanel.getVisibility()){
				mGoToPagePanel.hide(true);
			}else{
				mGoToPagePanel.onHide();
			}
		}

		if (myScalePanel != null && myScalePanel.getVisibility()) {
			if (myScalePanel.getVisibility()) {
				myScalePanel.hide(true);
			}else{
				myScalePanel.onHide();
			}
		}
		if (myDictionaryView != null && myDictionaryView.isVisible) {
			myDictionaryView.hide(true);
		}

		if(!isTTSStoped){
			stopTTS();
		}

		if(isPaging()){
			closeAutoPage();
		}
	}

	/**
	 * Turns off text selection when the stream view is showing.
	 */
	public void disableViewSelected(){
	    if(Instance.mStreamView != null && Instance.mStreamView.getVisibility() == View.VISIBLE){
			((ZLAndroidStreamView)Instance.mStreamView).enableSelect(false);
		}
	}

	/**
	 * Returns the screen to plain reading: toolbar hidden, panels closed and selection off.
	 */
	@Override
	public void resetStatus(){
		hideToolbar();
		hideAllPanels();
		disableViewSelected();
	}

	/**
	 * Picks the visible book view in the order stream, PDF, heb, and returns null when none is
	 * visible.
	 */
	public ZLAndroidBookView getVisiableView(){
		return (mStreamView != null && mStreamView.getVisibility() == View.VISIBLE) ?
				(ZLAndroidBookView)mStreamView : (mPdfView != null && mPdfView.getVisibility() == View.VISIBLE) ?
				(ZLAndroidBookView)mPdfView : (mHebView != null && mHebView.getVisibility() == View.VISIBLE) ?
				(ZLAndroidBookView)mHebView : null;
	}

	/**
	 * Returns the stream settings view while it is showing, otherwise the stream view.
	 */
	public View getVisiableChildView(){
		return (myStreamSettingView != null && myStreamSettingView.myView != null && myStreamSettingView.myView.getVisibility() == View.VISIBLE) ?
			myStreamSettingView.myView : mStreamView;
	}

	/**
	 * Asks the stream view's handler to refresh its UI; nothing is sent when that view has no
	 * handler.
	 */
	public void UpdataSeekBar() {
		if (((ZLAndroidBookView) mStreamView).mHandler != null)
			((ZLAndroidBookView) mStreamView).mHandler.sendEmptyMessage(MessageUtil.MSG_UPDATEUI);
	}

	public void SetCurrentPageIndex(int index) {
		IReader ireader = (IReader) getIReaderApp();
		final ZLTextView textView = (ZLTextView) ireader.getCurrentView();
		textView.SetCurrentPageIndex(index);
	}

	/**
	 * Reports whether the current text view is still laying out pages; it needs an application
	 * with a current text view.
	 */
	public boolean BeLayoutThreadDoing() {
		IReader ireader = (IReader) getIReaderApp();
		final ZLTextView textView = (ZLTextView) ireader.getCurrentView();
		return textView.isLayoutThreadDoing();
	}

	/**
	 * Like BeLayoutThreadDoing, but tolerates a missing text view and shows a wait toast when
	 * busy; callers return early on true.
	 */
	public boolean BeLayoutThreadDoingAndToast() {
		IReader ireader = (IReader) getIReaderApp();
		final ZLTextView textView = (ZLTextView) ireader.getCurrentView();
		boolean beDoing = false;
		if (textView != null)
			beDoing = textView.isLayoutThreadDoing();
		if (beDoing)
			Toast.makeText(this, R.string.wait_layout, Toast.LENGTH_SHORT)
					.show();
		return beDoing;
	}

	/**
	 * Plays the page-turn sound on a new thread; any exception is ignored, so a sound failure does
	 * not reach the paging code.
	 */
	public void onTurnPageAudio() {
		// 播放翻页音效
		new Thread() {
			@Override
			public void run() {
				try {
					// The previous turn's player is released before a new one is made.
					if (mMediaPlayer != null)
						mMediaPlayer.release();
					mMediaPlayer = MediaPlayer.create(ReaderActivity.this,
							R.raw.pageaudio);
					mMediaPlayer.start();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	public boolean onContextItemSelected(MenuItem item) {
		// Kept for editBookMarkOption, which reads the chosen row from its menu info.
		menuItem = item;
		return super.onContextItemSelected(item);
	}

	/**
	 * Applies the edit-bookmark dialog result to the bookmark at the context-menu position saved
	 * by onContextItemSelected, read through a new adapter over the TOC bookmark list. Blank text
	 * shows a failure toast and leaves the bookmark unchanged; the bookmark list views are
	 * refreshed in every case.
	 */
	public void editBookMarkOption() {

		int position = ((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position;

		BookMarkAdapter bookMarkAdapter = new BookMarkAdapter(
				myStreamTocView.bookMarkListView, myStreamTocView.mBookmarks, true);
		final Bookmark bookmark = (Bookmark) bookMarkAdapter.getItem(position);
		boolean editok = EditBookMarkDialog.editok;
		if (editok) {
			if (!EditBookMarkDialog.editString.trim().equals("")) {
				bookmark.setText(EditBookMarkDialog.editString);
			} else {
				Toast.makeText(Instance, R.string.failure_edit_null_bookmark,
						Toast.LENGTH_SHORT).show();
			}
		}
		BookMarkAdapter.invalidateAllViews();
	}

	/**
	 * Any intent other than MAIN resets the panels and deactivates a visible PDF or heb view
	 * before the superclass handles the new intent.
	 */
	public void onNewIntent(Intent intent) {
		this.isHomeAndStreamSearch = true;

		if (!Intent.ACTION_MAIN.equals(intent.getAction())) {
			this.resetStatus();
			ZLAndroidBookView openView = (ZLAndroidBookView) getVisiableView();
			if(openView == mPdfView || openView == mHebView){
				openView.deactivate();
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * After each page is spoken, advances currentPage by two in two-column stream mode and by one
	 * otherwise, then posts page-end, or next-page plus restart. Example: with totalPages 10 in
	 * two-column mode, page 8 becomes 10 and reading ends with a toast; in single column 8 becomes
	 * 9 and reading continues. After stopTTS, the next completion clears the session state
	 * instead.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {

		if (mTTS != null){
			synchronized (mTTS) {
				if(utteranceId.equals(UTTERANCE_MSG)){
					if(!isTTSStoped){
						Trace.DBGMSG(1, "onUtteranceCompleted: isTTSStoped = "+isTTSStoped);
						if (mStreamView.getVisibility() == View.VISIBLE) {
							if (beLandScreen()) {
								currentPage += 2;
							} else {
								currentPage ++;
							}
						} else {
							currentPage ++;
						}
						if(currentPage >= totalPages){
							// MSG_PAGENEXT is queued before MSG_TTS_START so the page is turned
							// before the next page's text is read.
							mHandler.sendEmptyMessage(MSG_TTS_PAGEEND);
						}else{
							mHandler.sendEmptyMessage(MSG_PAGENEXT);
							mHandler.sendEmptyMessage(MSG_TTS_START);
						}
					}else{
						currentPage = -1;
						totalPages = -1;
						myHashAlarm = null;
						mTTS = null;
					}
				}
			}
		}
	}

	/**
	 * Once the engine is ready, requires one specific default engine package; any other shows a
	 * toast asking the user to set it and stops. Missing or unsupported language data shows an
	 * error. Otherwise the utterance-id map and completion listener are installed, MSG_TTS_START
	 * is posted and speech is marked running.
	 */
	@Override
    public void onInit(int status){
		if(mTTS != null && status == TextToSpeech.SUCCESS){
			Trace.DBGMSG(1, "success to init tts");
			if(!mTTS.getDefaultEngine().equals("com.aisound")){
				Toast.makeText(this, R.string.set_TTS_engine, Toast.LENGTH_LONG).show();
				stopTTS();
				return;
			}
			int result = mTTS.setEngineByPackageName("com.aisound");
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Trace.DBGMSG(1, "Language is not available");
				Toast.makeText(this, R.string.error_tts_resource, Toast.LENGTH_SHORT).show();
			} else {
				myHashAlarm = new HashMap<String, String>();
	            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_MSG);
	            mTTS.setOnUtteranceCompletedListener(this);

	            mHandler.sendEmptyMessage(MSG_TTS_START);

	            isTTSStoped = false;
			}
		}
	}

	/**
	 * Window brightness shared by all instances; -1 means it has not yet been read from the system
	 * setting.
	 */
	private static float mBrightness = -1;
	private static float MAXBRIGHTNESS = 0.6f;
	private static float MINBRIGHTNESS = 0.01f;

	/**
	 * Reads the system brightness, 0 to 255, and scales it to 0..1, so 102 gives 0.4; returns 0
	 * when the setting is missing.
	 */
	private float getScreenBrightness() {
		ContentResolver contentResolver = getContentResolver();
		int defVal = 0;
		try {
			defVal = Settings.System.getInt(contentResolver, "screen_brightness");
		} catch (Settings.SettingNotFoundException e) {
		}
		return (float) defVal / 255;
	}

	/**
	 * While speech is playing, keys go to the superclass unchanged. Otherwise volume up and down
	 * step the window brightness by 0.1 within 0.01 to 0.6 and consume the key. Example: a system
	 * value of 102 gives 0.4; two presses of up give 0.5 then 0.6, and a third stays at 0.6.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRet = true;
		if (mTTS != null && mTTS.isSpeaking()) {
			supRet = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mBrightness == -1) {
				mBrightness = getScreenBrightness();
			}
			mBrightness = Math.min(mBrightness + 0.1f, MAXBRIGHTNESS);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = mBrightness;
			getWindow().setAttributes(lp);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mBrightness == -1) {
				mBrightness = getScreenBrightness();
			}
			mBrightness = Math.max(mBrightness - 0.1f, MINBRIGHTNESS);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = mBrightness;
			getWindow().setAttributes(lp);
		} else {
			supRet = super.onKeyDown(keyCode, event);
		}
		return supRet;
	}

	/**
	 * Panel with a page field plus go and close buttons; its result travels to processMessage as
	 * MSG_GOTOPAGE.
	 */
	private class GoToPagePanel extends ControlButtonPanel{
		/**
		 * Last parsed page number, read later by the runnable passed to the wait dialog.
		 */
		private int turnToPage = 1;
		private TextButton closeButton = null;
		private EditText pageEditText = null;
		private TextButton gotoButton = null;


		private final void create(View layout ){
			closeButton = (TextButton)layout.findViewById(R.id.gotopage_close);
			gotoButton = (TextButton)layout.findViewById(R.id.gotopage_goto);
			pageEditText = (EditText)layout.findViewById(R.id.gotopage_page);

			View.OnClickListener btnListener = new View.OnClickListener(){
				public void onClick(View v){
					if(v == closeButton){
						hide(true);
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pageEditText.getWindowToken(),0);
					}
					if(v == gotoButton){
						final String pageString = pageEditText.getText().toString();
						// Blank input just closes the panel. Text that is not an int, such as
						// "abc" or a number beyond int range, shows an error toast and closes it.
						if(!pageString.trim().equals("")){
							try{
								turnToPage =Integer.parseInt(pageString);
								hide(true);

							}catch(NumberFormatException e){
								Toast.makeText(ReaderActivity.getInstance(), R.string.gotopage_error, Toast.LENGTH_SHORT).show();
								hide(true);
								InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(pageEditText.getWindowToken(),0);
								return;
							}
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pageEditText.getWindowToken(),0);
							// The go-to-page message is sent from the dialog manager's wait
							// runnable, so the wait message shows while the jump happens; arg2
							// stays 0 and no extra toast follows.
							ZLDialogManager.Instance().wait(ReaderActivity.getInstance().getString(R.string.gotopage), new Runnable(){
								public void run(){
									final Message msg = mHandler.obtainMessage(MSG_GOTOPAGE);
									msg.arg1 = turnToPage;
									mHandler.sendMessage(msg);
								}
							});
						}else{
							hide(true);
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(pageEditText.getWindowToken(),0);
						}
					}
				}
			};
			closeButton.setOnClickListener(btnListener);
			gotoButton.setOnClickListener(btnListener);
		}

	}


	/**
	 * Search panel whose updateStates also refreshes the buttons of the attached control panel.
	 */
	private class PDFSearchButtonPanel extends ControlButtonPanel {

		public boolean onHide() {
			return super.onHide();
		}

		public void updateStates() {
			super.updateStates();
			if (this.myControlPanel != null) {
				this.myControlPanel.updateStates();
			}
		}
	}

	/**
	 * Stream search panel whose updateStates likewise refreshes its attached control panel.
	 */
	private class StreamSearchButtonPanel extends ControlButtonPanel {

		public boolean onHide() {
			if (mStreamBackground.getVisibility() == View.VISIBLE) {
				ZLAndroidStreamView iview = (ZLAndroidStreamView) Instance.mStreamView;
			}
			return super.onHide();
		}

		public void updateStates() {
			super.updateStates();
			if (this.myControlPanel != null) {
				this.myControlPanel.updateStates();
			}
		}
	}

	/**
	 * Panel with zoom in, zoom out, close and control buttons for the PDF and heb views; its
	 * factors 1.2 and 0.8 match onScaleIn and onScaleOut.
	 */
	private class ScaleButtonPanel extends ControlButtonPanel {
		private TextButton zoomIn = null;
		private TextButton zoomOut = null;
		private TextButton closeButton = null;
		private TextButton controlButton = null;

		public final void create(View layout) {
			zoomIn = (TextButton)layout.findViewById(R.id.ScaleControls_ZoomIn);
			zoomOut = (TextButton)layout.findViewById(R.id.ScaleControls_ZoomOut);
			closeButton = (TextButton)layout.findViewById(R.id.ScaleControls_Close);
			controlButton = (TextButton)layout.findViewById(R.id.ScaleControls_Control);
			View.OnClickListener btnListener = new View.OnClickListener() {
				public void onClick(View v) {
					if (v == zoomIn) {
						if (Instance.mHebView.getVisibility() == View.VISIBLE) {
							ZLAndroidHebView iview = (ZLAndroidHebView) Instance.mHebView;
							iview.Scale(1.2f);
						} else if (Instance.mPdfView.getVisibility() == View.VISIBLE) {
							ZLAndroidPdfView iview = (ZLAndroidPdfView) Instance.mPdfView;
							iview.Scale(1.2f);
						}
					} else if (v == zoomOut) {
						if (Instance.mHebView.getVisibility() == View.VISIBLE) {
							ZLAndroidHebView iview = (ZLAndroidHebView) Instance.mHebView;
							iview.Scale(0.8f);
						} else if (Instance.mPdfView.getVisibility() == View.VISIBLE) {
							ZLAndroidPdfView iview = (ZLAndroidPdfView) Instance.mPdfView;
							iview.Scale(0.8f);
						}
					} else if (v == closeButton) {
						hide(true);
					}
					else if (v == controlButton) {
						if (Instance.mPdfView.getVisibility() == View.VISIBLE) {
							ZLAndroidPdfView iview = (ZLAndroidPdfView) Instance.mPdfView;
							iview.Control();
						} else if (Instance.mHebView.getVisibility() == View.VISIBLE) {
							ZLAndroidHebView iview = (ZLAndroidHebView) Instance.mHebView;
							iview.Control();
						}
					}
				}
			};

			zoomIn.setOnClickListener(btnListener);
			zoomOut.setOnClickListener(btnListener);
			closeButton.setOnClickListener(btnListener);
			controlButton.setOnClickListener(btnListener);

			zoomIn.setText(R.string.scaleControl_zoomIn);
			zoomOut.setText(R.string.scaleControl_zoomOut);
			closeButton.setText(R.string.scaleControl_close);
			controlButton.setText(R.string.scaleControl_control);
		}
	}

	private class PenMarkButtonPanel extends ControlButtonPanel {
		private TextButton btnWrite = null;
		private TextButton btnErase = null;
		private TextButton btnClose = null;
		private TextButton btnClear = null;

		/**
		 * Opening the panel starts in write mode with the write button shown pressed, recycles the
		 * stream bitmap and clears the stream search results.
		 */
		public boolean onShow() {
			boolean blnShow = super.onShow();
			btnWrite.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.penmark_write_pressed));
			btnErase.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.penmark_erase));
			if (ReaderActivity.Instance != null
					&& ReaderActivity.Instance.mStreamView != null)
					ReaderActivity.Instance.mStreamView.recycleBitmap();
			getVisiableView().beginPenMarkWrite();
			getVisiableView().beginPenMarkWrite();
			hideStreamSearchPanelAndClear();
			return blnShow;
		}

		/**
		 * Closing the panel turns pen-mark input off on the visible view.
		 */
		public boolean onHide() {
			if (ReaderActivity.this.getVisiableView() != null) {
				((ZLAndroidBookView) ReaderActivity.this.getVisiableView()).enablePenMark(false);
			}
			return super.onHide();
		}

		public final void create(View layout) {

			btnWrite = (TextButton) layout
					.findViewById(R.id.PenMarkControls_Write);
			btnErase = (TextButton) layout
					.findViewById(R.id.PenMarkControls_Erase);
			btnClear = (TextButton) layout
					.findViewById(R.id.PenMarkControls_Clear);
			btnClose = (TextButton) layout
					.findViewById(R.id.PenMarkControls_Close);

			// Write and erase swap both button backgrounds so exactly one appears pressed, then
			// set the view's mode; clear wipes the view's pen marks and close hides the panel. The
			// stream bitmap is recycled before any button acts.
			View.OnClickListener btnListener = new View.OnClickListener() {
				public void onClick(View v) {
					if (ReaderActivity.Instance != null
							&& ReaderActivity.Instance.mStreamView != null) {
						ReaderActivity.Instance.mStreamView.recycleBitmap();
					}
					ZLAndroidBookView currentView = getVisiableView();
					if (v == btnWrite) {
						btnWrite.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.penmark_write_pressed));
						btnErase.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.penmark_erase));
						currentView.beginPenMarkWrite();
					} else if (v == btnErase) {
						btnWrite.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.penmark_write));
						btnErase
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.penmark_erase_pressed));
						currentView.beginPenMarkErase();
					} else if (v == btnClear) {
						currentView.clear();
					} else if (v == btnClose) {
						hide(true);
					}
				}
			};

			btnWrite.setOnClickListener(btnListener);
			btnErase.setOnClickListener(btnListener);
			btnClose.setOnClickListener(btnListener);
			btnClear.setOnClickListener(btnListener);

		}
	}

}
