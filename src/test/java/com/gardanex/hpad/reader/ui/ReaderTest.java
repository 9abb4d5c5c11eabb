/*
 * Robolectric tests that drive ReaderActivity over books written at run time: a TXT text, a HEB
 * file carrying an EPUB, and a three-page PDF. Each test goes through start, which prepares the
 * store's database and book folder and builds the activity from ReaderBook's intent. Most tests
 * then call openBook, which waits until the stream view shows and more than two pages are laid
 * out. Touches go straight to the view, and the main looper is idled so animations and posted work
 * end before assertions. IReader is reached through ZLApplication's single instance, so each check
 * reads the book the activity opened last.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hbookstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.DataBaseAdapter;
import com.gardanex.hbookstore.HBookStoreApplication;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.ireader.ColorProfile;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.Bookmark;
import com.gardanex.hpad.ireader.library.BookmarkCache;
import com.gardanex.hpad.ireader.library.PenMarkCache;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleCollection;
import com.gardanex.parser.heb.HebParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * A down and an up at one point, 50 ms apart, make a tap, not a drag; the x chosen by the
	 * caller picks the right, left or middle strip.
	 */
	private static void tap(View view, float x, float y) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// the page curl runs on the view's fling animation
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Set by start to the file it wrote, so tests can compare it with the book model's file.
	 */
	private File book;

	/** Starts the reader on a book file the way the store does. */
	private ActivityController<ReaderActivity> start(String name, byte[] content) throws Exception {
		// The new adapter is not kept; only its construction is needed before the folders are
		// made.
		final Application app = RuntimeEnvironment.getApplication();
		// What the store's start sets up before it opens a book in the reader.
		new DataBaseAdapter(app);
		// mkdirs also makes missing parents and does nothing when the folder exists, so repeated
		// starts in one run still work.
		new File(HBookStoreApplication.database).mkdirs();
		// Same folder that ReaderBook.folder uses, under the app's files dir.
		HBookStoreApplication.file = new File(app.getFilesDir(), "hwbooks").getPath();
		new File(HBookStoreApplication.file).mkdirs();

		book = ReaderBook.write(new File(HBookStoreApplication.file, name), content);
		// setup takes the activity through create, start and resume; no looper rounds run here, so
		// callers wait for the reader themselves.
		return Robolectric.buildActivity(ReaderActivity.class, ReaderBook.intent(book)).setup();
	}

	/** Opens a TXT book and waits until its first pages are laid out. */
	private ActivityController<ReaderActivity> openBook() throws Exception {
		final StringBuilder text = new StringBuilder();
		// 200 numbered paragraphs, so the layout wait below can see a page count above 2.
		for (int i = 0; i < 200; ++i) {
			text.append("第").append(i).append("段，这是一段用来排版的中文文字。\n");
		}
		final ActivityController<ReaderActivity> controller = start("book.txt", text.toString().getBytes("UTF-8"));
		waitFor(() -> controller.get().mStreamView.getVisibility() == View.VISIBLE);
		final IReader reader = (IReader) ZLApplication.getInstance();
		// More than two pages lets the test turn to indices 1, 2 and 3; the layout thread must
		// also have stopped, so page indices no longer shift.
		waitFor(() -> reader.getTextView().getPageCount() > 2 && !reader.getTextView().isLayoutThreadDoing());
		return controller;
	}

	@Test
	public void opensTxtBookTurnsPagesAndKeepsBookmarks() throws Exception {
		final ActivityController<ReaderActivity> controller = openBook();
		final ReaderActivity activity = controller.get();
		final IReader reader = (IReader) ZLApplication.getInstance();
		final BookModel model = reader.getCurrentBookModel();
		// The model's file is the one start wrote, so the reader opened the intent's path.
		assertEquals(book.getPath(), model.Book_2.File.getPath());

		// A tap on the right strip turns to the next page, one on the left strip back.
		final View view = activity.mStreamView;
		// 5 px from the right edge, half way down: one page forward, index 0 to 1.
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		assertEquals(1, reader.getTextView().getCurrentPageIndex());
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		assertEquals(2, reader.getTextView().getCurrentPageIndex());
		// 5 px from the left edge turns back, index 2 to 1.
		tap(view, 5, view.getHeight() / 2);
		assertEquals(1, reader.getTextView().getCurrentPageIndex());

		// A tap in the middle shows the page seek bar; letting it go at a page turns there.
		tap(view, view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(View.VISIBLE, activity.mSeekBar.getVisibility());
		// The bar runs from 0 to pageCount - 1, and its tip shows the one-based page, so at index
		// 1 it reads 2/N.
		assertEquals(reader.getTextView().getPageCount() - 1, activity.mSeekBar.getMax());
		assertEquals("2/" + reader.getTextView().getPageCount(), activity.mSeekBarTip.getText().toString());
		activity.mSeekBar.setProgress(3);
		// Setting the progress alone does not turn the page; onStopTrackingTouch acts as the
		// finger leaving the bar, turns to index 3 and hides the bar.
		activity.mStreamView.onStopTrackingTouch(activity.mSeekBar);
		assertEquals(3, reader.getTextView().getCurrentPageIndex());
		assertEquals(View.GONE, activity.mSeekBar.getVisibility());

		// A bookmark of the open book is stored when the reader pauses and comes back with the
		// book.
		final int bookId = (int) model.Book_2.getId();
		// The bookmark holds the model id and the start cursor of the page now shown, index 3.
		BookmarkCache.getInstance().add(new Bookmark(model.Book_2, "第一页", reader.getTextView().getModel().getId(),
				reader.getTextView().getStartCursor()));
		controller.pause();
		// Clearing the cache after the pause means the bookmark found later must come back from
		// what the pause stored, not from memory.
		BookmarkCache.getInstance().clear();
		controller.resume();
		assertTrue(activity.openBook(book.getPath()));
		// The cache fills again after openBook returns, so the count is awaited, not read at once.
		waitFor(() -> BookmarkCache.getInstance().getMarks(bookId).size() == 1);
		assertEquals("第一页", BookmarkCache.getInstance().getMarks(bookId).get(0).getText());

		// BACK closes the reader.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// isFinishing reports finish() without the activity having to be destroyed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMenuOffersQuitWhichClosesTheReader() throws Exception {
		final ReaderActivity activity = openBook().get();
		// RoboMenu is an in-memory menu, so the create and prepare callbacks fill and adjust it as
		// they would before the menu is shown.
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		// Quit must be the last item, titled 退出, and visible.
		final MenuItem quit = menu.getItem(menu.size() - 1);
		assertEquals("退出", quit.getTitle().toString());
		assertTrue(quit.isVisible());
		activity.onOptionsItemSelected(quit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachPageTurnSoundsAndLetsThePreviousPlayerGo() throws Exception {
		// Every player source reports 60000 ms of media with no preparation delay, so shadow
		// players can reach STARTED.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Players are recorded in creation order; the copy-on-write list allows adding while the
		// wait loop reads it.
		final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// PageVoice is a shared option, so it is switched off again before the assertions.
		ReaderConstants.PageVoice.setValue(true);
		final View view = openBook().get().mStreamView;
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		// After two turns, three players must exist and the newest must have started; the two
		// earlier ones must then be in END, the state after release.
		waitFor(() -> players.size() == 3 && shadowOf(players.get(2)).getState() == ShadowMediaPlayer.State.STARTED);
		ReaderConstants.PageVoice.setValue(false);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void resetPutsReadingSettingsBack() throws Exception {
		final ReaderActivity activity = openBook().get();
		final IReader reader = (IReader) ZLApplication.getInstance();
		// Each option below is moved off its default, so the reset must visibly put every one
		// back.
		activity.onStreamSetting();
		reader.setColorProfileName("defaultDark");
		// 0x123456 as the light profile's regular text colour; after the reset it must read 0.
		ColorProfile.get("defaultLight").RegularTextOption.setValue(new ZLColor(0x123456));
		ReaderConstants.PageVoice.setValue(true);
		ReaderConstants.beTurnOnPageCartoon.setValue(false);
		ReaderConstants.AutoPageOption.setValue(90);
		ReaderConstants.dictionary.setValue(3);
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(30);
		// what the reset dialog sends to the stream view
		activity.mStreamView.mHandler.sendEmptyMessage(22);
		// The reset runs through the view's handler, so the test waits for the profile name to
		// return to defaultLight before checking the rest.
		waitFor(() -> "defaultLight".equals(reader.getColorProfileName()));
		assertEquals(0, ColorProfile.get("defaultLight").RegularTextOption.getValue().getIntValue());
		assertFalse(ReaderConstants.PageVoice.getValue());
		assertTrue(ReaderConstants.beTurnOnPageCartoon.getValue());
		// Values expected after the reset: auto page 40, dictionary 0, page voice off, page curl
		// on, font size equal to FontSizeOptions.
		assertEquals(40, ReaderConstants.AutoPageOption.getValue());
		assertEquals(0, ReaderConstants.dictionary.getValue());
		assertEquals(ReaderConstants.FontSizeOptions.getValue(),
				ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue());
	}

	@Test
	public void aStorageCardMountedWhileReadingLetsTheReaderPause() throws Exception {
		// Storage is removed while the book opens and mounted before the pause; the test passes if
		// pause, resume and a second pause throw nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		final ActivityController<ReaderActivity> controller = openBook();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller.pause();
		controller.resume();
		controller.pause();
	}

	/**
	 * Three events with one midpoint move; integer division rounds it down, e.g. from (100,100) to
	 * (200,150) the move is at (150,125). idle runs only work that is already due and does not
	 * advance the clock.
	 */
	private static void stroke(View view, int x0, int y0, int x1, int y1) {
		final long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void penMarksAreWrittenErasedAndUndone() throws Exception {
		final ReaderActivity activity = openBook().get();
		final IReader reader = (IReader) ZLApplication.getInstance();
		final int bookId = (int) reader.getCurrentBookModel().Book_2.getId();
		final View view = activity.mStreamView;

		// onPenMark puts the view in write mode, so the next stroke is stored as a mark of page 0.
		activity.onPenMark();
		stroke(view, 100, 100, 200, 150);
		assertEquals(1, PenMarkCache.getInstance().getMarks(bookId).size());
		assertEquals(0, PenMarkCache.getInstance().getMarks(bookId).get(0).getPageId());
		// undo removes the stroke just drawn, leaving no marks.
		activity.mStreamView.undo();
		assertEquals(0, PenMarkCache.getInstance().getMarks(bookId).size());

		stroke(view, 100, 100, 200, 150);
		// From here on, strokes erase the marks they cross instead of drawing.
		activity.mStreamView.beginPenMarkErase();
		// An eraser stroke away from the mark leaves it, one across it erases it.
		stroke(view, 10, 300, 20, 310);
		assertEquals(1, PenMarkCache.getInstance().getMarks(bookId).size());
		// A vertical line at x=150 from y=90 to 160 crosses the mark's path, which passes through
		// (150,125).
		stroke(view, 150, 90, 150, 160);
		assertEquals(0, PenMarkCache.getInstance().getMarks(bookId).size());
		// undo after an erase puts the erased mark back.
		activity.mStreamView.undo();
		assertEquals(1, PenMarkCache.getInstance().getMarks(bookId).size());

		// Clear takes the marks of the page shown.
		activity.mStreamView.clear();
		assertEquals(0, PenMarkCache.getInstance().getMarks(bookId).size());
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		// One zip entry per call, the text stored as UTF-8 bytes.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	@Test
	public void hebPageOpensItsEpubAndBackReturns() throws Exception {
		final ByteArrayOutputStream epub = new ByteArrayOutputStream();
		final ZipOutputStream zip = new ZipOutputStream(epub);
		// container.xml points at OPS/book.opf, whose spine orders a.xhtml then b.xhtml; toc.ncx
		// names them 一 and 二.
		put(zip, "META-INF/container.xml", "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
				+ "<rootfile full-path='OPS/book.opf' media-type='application/oebps-package+xml'/></rootfiles></container>");
		put(zip, "OPS/book.opf", "<package xmlns='http://www.idpf.org/2007/opf'><manifest>"
				+ "<item id='ncx' href='toc.ncx'/><item id='a' href='a.xhtml'/><item id='b' href='b.xhtml'/>"
				+ "</manifest><spine toc='ncx'><itemref idref='a'/><itemref idref='b'/></spine></package>");
		put(zip, "OPS/toc.ncx", "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/'><navMap>"
				+ "<navPoint><navLabel><text>一</text></navLabel><content src='a.xhtml'/></navPoint>"
				+ "<navPoint><navLabel><text>二</text></navLabel><content src='b.xhtml'/></navPoint></navMap></ncx>");
		final StringBuilder chapter = new StringBuilder("<html><body>");
		// Sixty paragraphs make chapter one run over several pages, so opening at the second entry
		// lands on a page index above 0.
		for (int i = 0; i < 60; ++i) {
			chapter.append("<p>第一章的第").append(i).append("段文字，用来排出好几页。</p>");
		}
		put(zip, "OPS/a.xhtml", chapter.append("</body></html>").toString());
		put(zip, "OPS/b.xhtml", "<html><body><p>第二章</p></body></html>");
		zip.close();
		// one HEB page whose sub-book is that EPUB (the format of the HEB stand-in)
		final ByteArrayOutputStream heb = new ByteArrayOutputStream();
		// The page line carries the EPUB's byte length, and the EPUB bytes follow right after the
		// single byte written below.
		heb.write(("HEB 1 40 30\npage 1 " + epub.size() + " 0\n").getBytes("UTF-8"));
		heb.write(new byte[] { 1 });
		epub.writeTo(heb);
		// start writes book.heb; the activity shows the HEB view for it, not the stream view.
		final ReaderActivity activity = start("book.heb", heb.toByteArray()).get();
		waitFor(() -> activity.mHebView.getVisibility() == View.VISIBLE);
		final IReader reader = (IReader) ZLApplication.getInstance();

		// A hot area of the page opens its EPUB at the area's content entry, here the second.
		final File sub = new File(HBookStoreApplication.file, "sub.epub");
		// Writes the sub-book of page index 0 to sub.epub; the call must return 0.
		assertEquals(0, HebParser.CreateEpubFile(sub.getPath(), 0));
		// Entry 1 is the second navPoint, 二, which points at b.xhtml.
		assertTrue(activity.switchToHebSubEpub(sub.getPath(), 1));
		waitFor(() -> activity.mStreamView.getVisibility() == View.VISIBLE);
		assertTrue(activity.mStreamView.beEpubFromHeb);
		assertEquals(sub.getPath(), reader.getCurrentBookModel().Book_2.File.getPath());
		// getBookModel still holds the HEB book while the current model is the EPUB; BACK uses
		// this to return.
		assertEquals(book.getPath(), reader.getBookModel().get().Book_2.File.getPath());
		// The view's first sizing lays the EPUB out again under a wait dialog; the page stays at the entry.
		waitFor(() -> activity.mStreamView.getWidth() > 0 && !ShadowDialog.getLatestDialog().isShowing()
				&& !reader.getTextView().isLayoutThreadDoing() && reader.getTextView().getCurrentPageIndex() > 0);
		// The page shown must start at the paragraph that the second TOC entry points at.
		assertEquals("二", reader.getCurrentBookModel().TOCTree.subTrees().get(1).getText());
		assertEquals(reader.getCurrentBookModel().TOCTree.subTrees().get(1).getReference().ParagraphIndex,
				reader.getTextView().getStartCursor().getParagraphIndex());

		// BACK in the EPUB goes back to the HEB page (a first key only takes the first-run guide away).
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, activity.mStreamView.getVisibility());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second BACK shows the HEB view again, clears beEpubFromHeb and makes the HEB book
		// current without finishing the activity.
		assertEquals(View.VISIBLE, activity.mHebView.getVisibility());
		assertFalse(activity.mStreamView.beEpubFromHeb);
		assertEquals(book.getPath(), reader.getCurrentBookModel().Book_2.File.getPath());
		assertFalse(activity.isFinishing());
	}

	/** A PDF of three pages, written with its xref table. */
	private static byte[] pdf() throws Exception {
		// Object numbers are position plus one: 1 catalog, 2 page tree, 3 to 5 pages filled in
		// below, 6 content stream, 7 font.
		final String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >>", null, null, null,
				"<< /Length 44 >>\nstream\nBT /F1 12 Tf 20 60 Td (Hello pdf world) Tj ET\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		// Three identical pages, each 200 by 300, all drawing content stream 6 with font 7 bound
		// as F1.
		for (int i = 2; i < 5; ++i) {
			objects[i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents 6 0 R"
					+ " /Resources << /Font << /F1 7 0 R >> >> >>";
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 writes one byte per char, so out.size() is a true byte offset for the xref.
		out.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
		// The xref begins with the free entry of object 0, so it lists objects.length + 1 = 8
		// entries.
		final StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			// out.size() is read before the object is written, so each entry holds the object's
			// start offset, padded to ten digits; with the trailing space and newline each line is
			// 20 bytes.
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes("ISO-8859-1"));
		}
		// startxref must name the offset of the xref table, which follows the last object.
		final int start = out.size();
		out.write((xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start
				+ "\n%%EOF\n").getBytes("ISO-8859-1"));
		return out.toByteArray();
	}

	@Test
	public void pdfPagesTurnByTaps() throws Exception {
		final ReaderActivity activity = start("book.pdf", pdf()).get();
		waitFor(() -> activity.mPdfView.getVisibility() == View.VISIBLE);
		final View view = activity.mPdfView;
		// An offscreen ARGB bitmap the size of the view gives draw a canvas.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		// the view finds the pages it shows when it draws
		view.draw(canvas);
		assertEquals(3, activity.mPdfView.getTotalPage());
		assertEquals(0, activity.mPdfView.getCurrentPage());
		// Taps use the same edge strips as the text view: right goes forward, left goes back, each
		// checked after a fresh draw.
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		view.draw(canvas);
		assertEquals(1, activity.mPdfView.getCurrentPage());
		tap(view, view.getWidth() - 5, view.getHeight() / 2);
		view.draw(canvas);
		assertEquals(2, activity.mPdfView.getCurrentPage());
		tap(view, 5, view.getHeight() / 2);
		view.draw(canvas);
		assertEquals(1, activity.mPdfView.getCurrentPage());
	}
}
