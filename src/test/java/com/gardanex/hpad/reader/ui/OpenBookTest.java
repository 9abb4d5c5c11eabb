/*
 * Opens one book of each format through ReaderBook and checks that the reader reaches its first
 * page with no failure toast and without finishing. Each book is written into the test folder:
 * epub and heb are assembled in memory, umd is built byte by byte, pdfs come from PdfParserTest
 * and chm from a data file. assertFirstPage checks page count, position and words.
 * assertFirstPictureLoaded checks that a picture page is loaded once the view is drawn. Password
 * pdfs go through answerPassword, which plays the password dialog and hands its result back to the
 * reader.
 */
package com.gardanex.hpad.reader.ui;

import static com.gardanex.hpad.reader.ui.ReaderBook.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.gardanex.hbookstore.DataBaseAdapter;
import com.gardanex.hbookstore.R;
import com.gardanex.hbookstore.UserInfo;
import com.gardanex.hpad.ireader.ireader.FBView;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.reader.preferences.PasswordInputDialog;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidBookView;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidChmTocView;
import com.gardanex.parser.pdf.PdfParserTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Each format opens in the reader, started the way the store starts it, on its first page. */
@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {
	@Before
	public void setUp() {
		// the reader's data sits in this folder; once made, SQLiteBookData ends the process without it
		new File(ReaderBook.folder(), "db").mkdirs();
	}

	private static ReaderActivity open(String path) throws Exception {
		// ReaderBook.open takes a File, so each path is wrapped here.
		return ReaderBook.open(new File(path)).get();
	}

	/** The first page is shown, holds the given words, and no failure was told. */
	private static void assertFirstPage(ReaderActivity activity, int pages, String words) {
		// Any toast counts as a reported failure, so a clean open shows none.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
		final ZLAndroidBookView view = activity.getVisiableView();
		assertEquals(pages, view.getTotalPage());
		assertEquals(0, view.getCurrentPage());
		final StringBuffer text = new StringBuffer();
		// getPageWords must succeed for page 0, and the collected text is the failure message when
		// the words are missing.
		assertTrue(view.getPageWords(text, 0));
		assertTrue(text.toString(), text.toString().contains(words));
	}

	/** Drawing the screen loads the first page's picture, to show it. */
	private static void assertFirstPictureLoaded(ReaderActivity activity) throws Exception {
		final ZLAndroidBookView view = activity.getVisiableView();
		// Draws onto an off-screen bitmap of the view's size so the page picture is asked for;
		// settle then lets the load finish before the cache is checked.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		settle(20);
		assertTrue(((IReader) IReader.getInstance()).getCurrentBookModel().mImageBook.isCached(0));
		assertEquals(0, view.getCurrentPage());
	}

	@Test
	public void txt() throws Exception {
		// Two short lines fit on one page.
		assertFirstPage(open(ReaderBook.write("book.txt", "第一行文字\n第二行文字\n".getBytes("UTF-8")).getPath()), 1, "第一行文字");
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	private File epub() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ZipOutputStream zip = new ZipOutputStream(bytes);
		// A minimal package: the container has no namespace or media type, there is no NCX, and
		// the spine has one item.
		put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path='book.opf'/></rootfiles></container>");
		put(zip, "book.opf", "<package xmlns='http://www.idpf.org/2007/opf'><manifest><item id='a' href='a.xhtml'/>"
				+ "</manifest><spine><itemref idref='a'/></spine></package>");
		put(zip, "a.xhtml", "<html xmlns='http://www.w3.org/1999/xhtml'><body><h1>第一章</h1><p>春眠不觉晓</p></body></html>");
		zip.close();
		return ReaderBook.write("poem.epub", bytes.toByteArray());
	}

	@Test
	public void epubFromTheShelf() throws Exception {
		assertFirstPage(open(epub().getPath()), 1, "春眠不觉晓");
	}

	@Test
	public void epubFromAViewIntent() throws Exception {
		assertFirstPage(ReaderBook.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(epub()))).get(), 1, "春眠不觉晓");
	}

	private static byte[] le32(int v) {
		// Little-endian, lowest byte first: le32(13) gives 13, 0, 0, 0.
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	@Test
	public void umd() throws Exception {
		// see UmdParserTest: '#' segments (type, flag, length, data) and '$' blocks (id, length, data)
		final byte[] text = "第一章\u2029天下大势".getBytes("UTF-16LE");
		final Deflater deflater = new Deflater();
		deflater.setInput(text);
		deflater.finish();
		byte[] packed = new byte[256];
		// deflate fills at most the 256-byte buffer and returns the count written, and copyOf
		// trims to that count; the input is 16 bytes of UTF-16LE text.
		packed = Arrays.copyOf(packed, deflater.deflate(packed));
		final ByteArrayOutputStream umd = new ByteArrayOutputStream();
		umd.write(le32(0xDE9A9B89));
		umd.write(new byte[] { '#', 1, 0, 0, 8, 1, 0, 0 });
		// Each '#' segment's length counts its five header bytes: here 5 plus the four-byte text
		// length gives 9, and the first segment's 8 is its five header bytes plus the three data
		// bytes after them.
		umd.write(new byte[] { '#', 0x0B, 0, 0, 9 });
		umd.write(le32(text.length));
		umd.write('$');
		umd.write(le32(0x5001));
		// A '$' block's length also counts its nine header bytes, so it is 9 plus the packed size.
		umd.write(le32(9 + packed.length));
		umd.write(packed);
		// This segment's data, 0x3003, is also the id of the block after it, whose length 13 is
		// nine header bytes plus the four bytes of 0x5001, the text block's id.
		umd.write(new byte[] { '#', (byte) 0x81, 0, 0, 9 });
		umd.write(le32(0x3003));
		umd.write('$');
		umd.write(le32(0x3003));
		umd.write(le32(13));
		umd.write(le32(0x5001));
		// U+2029 is the Unicode paragraph separator, and the check looks for 天下大势, the text after
		// it.
		assertFirstPage(open(ReaderBook.write("book.umd", umd.toByteArray()).getPath()), 1, "天下大势");
	}

	@Test
	public void htxtOnTheDeviceItWasSoldTo() throws Exception {
		final UserInfo user = new UserInfo();
		user.setUserName("reader");
		user.setDeviceId("device-1");
		// A user with device id device-1 is stored first, the same value as the htxt file's first
		// line.
		new DataBaseAdapter(RuntimeEnvironment.getApplication()).insertUserInfo(user);
		assertFirstPage(open(ReaderBook.write("book.htxt", "device-1\n卖给本机的书".getBytes("UTF-8")).getPath()), 1, "卖给本机的书");
	}

	@Test
	public void pdf() throws Exception {
		final PdfParserTest pdfs = new PdfParserTest();
		// The TemporaryFolder rule only acts when JUnit runs PdfParserTest itself, so its folder
		// is created by hand here.
		pdfs.folder.create();
		final ReaderActivity activity = open(pdfs.book());
		assertFirstPage(activity, 2, "Hello pdf world");
		assertFirstPictureLoaded(activity);
	}

	/** The reader asks for the password; the dialog's answer comes back to it. */
	private static ReaderActivity answerPassword(ReaderActivity activity, String password) throws Exception {
		// The reader asked for the password with an activity for result, and the dialog is built
		// from that same intent.
		final Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		final PasswordInputDialog dialog = Robolectric.buildActivity(PasswordInputDialog.class, asked).setup().get();
		((EditText) dialog.findViewById(R.id.edittext)).setText(password);
		dialog.findViewById(R.id.Ok_test).performClick();
		// receiveResult hands the dialog's result code and intent to the reader as if the dialog
		// had returned, and settle lets the reader act on them.
		shadowOf(activity).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		settle(60);
		return activity;
	}

	@Test
	public void passwordPdfIsRefusedWithAWrongPassword() throws Exception {
		final PdfParserTest pdfs = new PdfParserTest();
		pdfs.folder.create();
		final ReaderActivity wrong = answerPassword(open(pdfs.locked("secret")), "wrong");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorMessage_openingEncryptedBookFailed),
				ShadowToast.getTextOfLatestToast());
		// A wrong password ends the reader with the encrypted-book failure toast.
		assertTrue(wrong.isFinishing());
	}

	@Test
	public void passwordPdfOpensWithItsPassword() throws Exception {
		final PdfParserTest pdfs = new PdfParserTest();
		pdfs.folder.create();
		final ActivityController<ReaderActivity> reader = ReaderBook.open(new File(pdfs.locked("secret")));
		final ReaderActivity activity = answerPassword(reader.get(), "secret");
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
		// This locked pdf has one page, while book() has two.
		assertEquals(1, activity.getVisiableView().getTotalPage());
		assertFirstPictureLoaded(activity);

		// the reader is left and shown again: the open book stays, it is not opened once more
		final Object book = ((IReader) IReader.getInstance()).getCurrentBookModel();
		reader.pause().resume();
		settle(20);
		assertSame(book, ((IReader) IReader.getInstance()).getCurrentBookModel());
	}

	/** 继续阅读 on the shelf opens the book read last; a file there that holds anything else opens none. */
	@Test
	public void readLastOpensTheBookReadLast() throws Exception {
		final File book = ReaderBook.write("book.txt", ReaderBook.lines("，最后读的书。", 50));
		// Opening and closing the book first makes it the book read last.
		ReaderBook.open(book).pause().stop().destroy();
		final File last = new File("GARDANEX_LAST_READ_BOOK");
		final ActivityController<ReaderActivity> reader = ReaderBook.open(last);
		assertFalse(reader.get().isFinishing());
		assertEquals(book.getPath(), ((IReader) IReader.getInstance()).getCurrentBookModel().Book_2.File.getPath());
		reader.pause().stop().destroy();

		// Overwrites the last-read record with a serialized Date, which is not a book record.
		final ObjectOutputStream out = new ObjectOutputStream(
				new FileOutputStream(ReaderActivity.LastReadBook.LAST_READ_BOOK));
		out.writeObject(new Date());
		out.close();
		final ReaderActivity none = ReaderBook.open(last).get();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorMessage_openingBookFailed),
				ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void heb() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final ByteArrayOutputStream heb = new ByteArrayOutputStream();
		// Two pages of the same 40 by 30 PNG; each page line gives 0 as the byte count of the book
		// that follows the picture, so neither page carries a sub-book.
		heb.write(("HEB 2 40 30\npage " + png.size() + " 0 0\n").getBytes("UTF-8"));
		png.writeTo(heb);
		heb.write(("page " + png.size() + " 0 0\n").getBytes("UTF-8"));
		png.writeTo(heb);
		final ReaderActivity activity = open(ReaderBook.write("book.heb", heb.toByteArray()).getPath());
		assertFalse(activity.isFinishing());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(2, activity.getVisiableView().getTotalPage());
		assertFirstPictureLoaded(activity);
	}

	@Test
	public void chmShowsItsTocThenItsFirstChapter() throws Exception {
		// Reads the data file relative to the working directory and copies it into the test
		// folder.
		final File book = ReaderBook.write("toc.chm", Files.readAllBytes(new File("src/test/data/toc.chm").toPath()));
		final ReaderActivity activity = open(book.getPath());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(activity.isFinishing());
		final ZLAndroidChmTocView toc = (ZLAndroidChmTocView) activity.findViewById(R.id.chn_toc_view);
		// A chm opens on its table of contents, not on a text page, so assertFirstPage does not
		// apply.
		assertTrue(toc.isShown());
		final ListView list = (ListView) toc.findViewById(R.id.chm_toc_list);
		// toc.chm: Part > One, then Two (see ChmParserTest); Part opens to show One, which shows its page
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		settle(60);
		assertTrue(toc.mChmHtmlView.isShown());
		assertEquals(1, toc.mChmHtmlView.getTotalPage());
		// The chapter fills the html view's single page, and that page's words include One.
		assertTrue(((FBView) toc.mChmHtmlView.getCurrentView()).GetPageWordElementString(0).contains("One"));
	}
}
