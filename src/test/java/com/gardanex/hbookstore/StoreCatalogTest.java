package com.gardanex.hbookstore;

import static com.gardanex.hbookstore.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The store's tabs, browsed without logging in (no session id). */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogTest {

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private static List<BookInfo> books(SaxHandler h) {
		assertEquals(0, h.getReturnCode());
		return (List<BookInfo>) h.getInfos();
	}

	private static List<String> names(List<BookInfo> books) {
		List<String> names = new ArrayList<String>();
		for (BookInfo b : books) {
			names.add(b.getBookName());
		}
		return names;
	}

	@Test
	public void storeTabsListWithoutLogin() {
		assertEquals(4, books(get(XmlType.listRecBook, 0, null)).size());
		for (BookInfo b : books(get(XmlType.listFreeBook, 0, null))) {
			assertEquals(0.0, b.getPrice(), 0.001);
		}
		// rankings: 1 downloads, 3 sales
		assertEquals("草木笔记", books(get(XmlType.listTopBook, 1, null)).get(0).getBookName());
		assertEquals("长河落日", books(get(XmlType.listTopBook, 3, null)).get(0).getBookName());
		SaxHandler topics = get(XmlType.listTopic, 0, null);
		assertEquals(0, topics.getReturnCode());
		assertEquals("春日书单", ((List<Topic>) topics.getInfos()).get(0).getTopicName());
		SaxHandler catalogs = get(XmlType.listCatalog, 0, null);
		assertEquals(4, ((List<Catalog>) catalogs.getInfos()).size());
		// a page of the list
		assertEquals(2, books(request(XmlType.listRecBook, Utils.getRequestInfoByXmlType(XmlType.listRecBook, 0, 2, 2, null), "GET", null)).size());
	}

	@Test
	public void topicAndCategoryBooks() {
		Topic topic = ((List<Topic>) get(XmlType.listTopic, 0, null).getInfos()).get(0);
		assertEquals(List.of("山城旧事", "长河落日", "剑影江湖"), names(books(get(XmlType.listBookBytId, topic.getTopicId(), null))));
		Catalog novels = ((List<Catalog>) get(XmlType.listCatalog, 0, null).getInfos()).get(0);
		assertEquals("小说", novels.getCategoryName());
		// a category lists the books of its sub-categories too
		assertEquals(List.of("山城旧事", "剑影江湖"), names(books(get(XmlType.listBookBycId, novels.getCategoryId(), null))));
	}

	@Test
	public void searchFindsBookAndNoneForUnknownWord() {
		assertEquals(List.of("草木笔记"), names(books(request(XmlType.searchBook, Utils.getSearchBook(null, "草木", 1, 48), "POST", null))));
		assertEquals(List.of("山城旧事", "古城漫步"), names(books(request(XmlType.searchBook, Utils.getSearchBook(null, "林一舟", 1, 48), "POST", null))));
		assertTrue(books(request(XmlType.searchBook, Utils.getSearchBook(null, "没有这本书", 1, 48), "POST", null)).isEmpty());
	}

	@Test
	public void bookInfoWithRelatedBooksAndCover() {
		SaxHandler h = get(XmlType.viewBookInfo, 1, null);
		assertEquals(0, h.getReturnCode());
		BookInfo book = (BookInfo) h.getInfos();
		assertEquals("山城旧事", book.getBookName());
		assertEquals("林一舟", book.getAuthorName());
		assertEquals(3.5, book.getPrice(), 0.001);
		assertEquals("4", book.getMark());
		// related: same category or same author
		assertEquals(List.of("古城漫步"), names(book.getBookInfoBrothers()));

		// the cover is fetched, cached as <images>/<bookId>.jpg and decoded
		HBookStoreApplication.images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images").getPath();
		final Bitmap[] cover = new Bitmap[1];
		AsyncImageLoader.getInstance().loadDrawable(book.getSmallLogo(), book.getBookId(), 0, 90, 32768,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap bm) {
						cover[0] = bm;
					}
				});
		waitFor(() -> cover[0] != null);
		assertTrue(new File(book.getImagePath()).exists());
		assertNotNull(Utils.getImageFromPath(book.getBookId(), 90, 32768));
	}
}
