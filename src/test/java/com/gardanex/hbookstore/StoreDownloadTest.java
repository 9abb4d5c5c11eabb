package com.gardanex.hbookstore;

import static com.gardanex.hbookstore.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Free books, previews and sync: the download URL from the store, the file by DownloadThread. */
@RunWith(RobolectricTestRunner.class)
public class StoreDownloadTest {
	private String device;
	private String sid;

	@Before
	public void setUp() throws Exception {
		startServer();
		device = Utils.createDeviceId(RuntimeEnvironment.getApplication());
		sid = register(device).getSessionId();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs DownloadThread as DownloadService does and returns the saved file's text. */
	private String downloadFile(BookInfo book) throws Exception {
		final int[] state = new int[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DownloadListener.DOWNLOAD_COMPLETE || msg.what == DownloadListener.DOWNLOAD_FAIL) {
					state[0] = msg.what;
				}
			}
		};
		DownloadThread thread = new DownloadThread(book.getDownloadPath(), book);
		thread.SetDownloadListener(new DownloadListener(h));
		thread.start();
		waitFor(() -> state[0] != 0);
		assertEquals(DownloadListener.DOWNLOAD_COMPLETE, state[0]);
		return new String(Files.readAllBytes(new File(book.getFilePath()).toPath()), StandardCharsets.UTF_8);
	}

	private BookInfo book(int id, String url) throws Exception {
		BookInfo book = new BookInfo();
		book.setBookId(id);
		book.setDownloadPath(url);
		book.setFilePath(File.createTempFile("book", ".htxt").getPath());
		return book;
	}

	@Test
	public void freeBookDownloadAndSync() throws Exception {
		SaxHandler check = get(XmlType.downloadCheck, 2, sid);
		assertEquals(0, check.getReturnCode());
		assertTrue(((String) check.getInfos()).contains("草木笔记"));
		SaxHandler download = get(XmlType.download, 2, sid);
		assertEquals(0, download.getReturnCode());
		String url = (String) download.getInfos();

		String text = downloadFile(book(2, url));
		// HTXT stand-in: the first line names the device the book was given to
		assertTrue(text.startsWith(device + "\n春\n"));

		// a broken-off download resumes with a Range request
		BookInfo resumed = book(2, url);
		try (FileOutputStream out = new FileOutputStream(resumed.getFilePath())) {
			out.write(text.getBytes(StandardCharsets.UTF_8), 0, 20);
		}
		resumed.setDownloadSize(20);
		assertEquals(text, downloadFile(resumed));

		// the book now belongs to the account
		List<BookInfo> owned = (List<BookInfo>) get(XmlType.sync, 0, sid).getInfos();
		assertEquals(1, owned.size());
		assertEquals(2, owned.get(0).getBookId());
	}

	@Test
	public void previewOfPaidBook() throws Exception {
		// the full paid book is refused before it is bought
		assertTrue(get(XmlType.download, 1, sid).getReturnCode() < 0);
		SaxHandler pre = request(XmlType.download, Utils.getPreDownload(sid, 1), "GET", null);
		assertEquals(0, pre.getReturnCode());
		String text = downloadFile(book(1, (String) pre.getInfos()));
		assertTrue(text.startsWith(device + "\n第一章"));
		assertFalse(text.contains("第二章"));
		assertTrue(((List<BookInfo>) get(XmlType.sync, 0, sid).getInfos()).isEmpty());
	}
}
