/*
 * Drives the store's activities under Robolectric against a StoreServer started for each test. The
 * tests check screens, toasts, dialogs and the local database as a user registers, logs in,
 * browses, buys, downloads and manages the account. Server replies arrive after the calls that
 * start them, so checks wait on a condition rather than assert at once. Helpers find the next
 * started activity and the showing dialog that holds a given view, and they set up a logged-in
 * user or a bound DownloadService; tearDown ends the service and the server.
 */
package com.gardanex.hbookstore;

import static com.gardanex.hbookstore.StoreTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The store's screens as the app joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {
	private HBookStoreApplication app;

	@Before
	public void setUp() throws Exception {
		startServer();
		app = (HBookStoreApplication) RuntimeEnvironment.getApplication();
		// The download and image folders are static paths, set before each test to folders under
		// this app's files and cache directories.
		HBookStoreApplication.file = new File(app.getFilesDir(), "hwbooks").getPath();
		HBookStoreApplication.images = new File(app.getCacheDir(), "images").getPath();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.onDestroy(); // its queue and refresh thread are static: end them as the app's exit does
		// Waits for the refresh thread to end before the server stops, so no thread from this test
		// carries into the next.
		waitFor(() -> !DownloadService.refreshThreadAlive());
		server.stop();
	}

	private static Intent started(android.app.Activity from, Class<?> to) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
		// next start in order and a consumed one is not seen again.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static Dialog dialogWith(int id) {
		final Dialog[] dlg = new Dialog[1];
		// Several dialogs may have been shown; the one wanted is the latest that is showing and
		// holds the given view.
		waitFor(() -> (dlg[0] = ShadowDialog.getLatestDialog()) != null && dlg[0].isShowing() && dlg[0].findViewById(id) != null);
		return dlg[0];
	}

	private static String alertMessage() {
		// Expects an alert to have been shown and reads the message of the latest one.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void click(android.app.Activity a, int id) {
		((Button) a.findViewById(id)).performClick();
	}

	private static void type(Object view, String text) {
		((TextView) view).setText(text);
	}

	/** Registered, stored and logged in, as LoginActivity leaves it. */
	private UserInfo loggedIn() throws Exception {
		// The same object becomes the app's current user, so a test that changes it, such as its
		// session id, changes what the app sends.
		UserInfo user = register(Utils.createDeviceId(app));
		user.setDeviceId(Utils.createDeviceId(app));
		app.setUserInfo(user);
		new DataBaseAdapter(app).insertUserInfo(user);
		return user;
	}

	private DownloadService service;

	private void bindDownloadService() {
		// The binder from onBind is registered for DownloadService's component, so the app's
		// bindService calls connect to this instance; tearDown destroys it.
		service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
	}

	private BookInfoActivity details(int bookId) {
		// Both extras carry the book id; the name field fills once the book's details arrive.
		Intent intent = new Intent(app, BookInfoActivity.class).putExtra("bookid", bookId).putExtra("id", bookId);
		BookInfoActivity details = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
		TextView name = details.findViewById(R.id.text_bookname);
		waitFor(() -> name.getText().length() > 0);
		return details;
	}

	@Test
	public void registerThenAccount() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		started(login, AccountActivity.class);
		// Registering moves straight to the account screen and leaves the app with a session.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(app.getUserInfo().getSessionId());

		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView name = account.findViewById(R.id.text_username);
		waitFor(() -> name.getText().length() > 0);
		assertEquals(app.getUserInfo().getUserName(), name.getText().toString());
		// A new account shows a zero balance.
		assertEquals("帐户余额:0.00", ((TextView) account.findViewById(R.id.text_cash)).getText().toString());
	}

	@Test
	public void logInAndBrowseWithoutLogin() throws Exception {
		UserInfo user = register("another-device");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Browsing without login starts the store; started consumes that start, so the later check
		// sees only the one from the successful login.
		click(login, R.id.btn_enter);
		started(login, TitleBarActivity.class);
		type(login.findViewById(R.id.edit_username), user.getUserName());
		type(login.findViewById(R.id.edit_password), "wrong");
		click(login, R.id.btn_login);
		// A wrong password gives a toast and starts nothing.
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		type(login.findViewById(R.id.edit_password), user.getUserPassword());
		click(login, R.id.btn_login);
		started(login, TitleBarActivity.class);
		assertNotNull(app.getUserInfo().getSessionId());
	}

	/** The grid of books on the pager's first page. */
	private static android.widget.GridView firstPage(android.view.View group) {
		ViewPager pager = group.findViewById(R.id.viewpager_book);
		// Pages are added after the list arrives, so the first child exists only once the adapter
		// is set.
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		return (android.widget.GridView) pager.getChildAt(0);
	}

	@Test
	public void storeTabs() {
		TitleBarActivity store = Robolectric.buildActivity(TitleBarActivity.class).setup().get();
		// Tab 0 holds the recommended books; the counts here and below follow the server's data.
		assertEquals(4, firstPage(store.findViewById(R.id.in_recommend)).getAdapter().getCount());
		TabHost tabs = store.findViewById(R.id.tabhost);
		// topic list, then a topic's books
		tabs.setCurrentTab(1);
		ViewPager topics = store.findViewById(R.id.in_topic_catalog).findViewById(R.id.viewpager_book);
		waitFor(() -> topics.getChildCount() > 0);
		((ListView) topics.getChildAt(0)).performItemClick(null, 0, 0);
		assertEquals(3, firstPage(store.findViewById(R.id.in_topic_detail)).getAdapter().getCount());
		// categories, then a category's books
		tabs.setCurrentTab(2);
		ListView catalogs = store.findViewById(R.id.list_catalog);
		waitFor(() -> catalogs.getAdapter() != null && catalogs.getAdapter().getCount() == 4);
		catalogs.performItemClick(null, 0, 0);
		assertEquals(2, firstPage(store.findViewById(R.id.in_catalog_book)).getAdapter().getCount());
		tabs.setCurrentTab(3);
		assertEquals(3, firstPage(store.findViewById(R.id.in_free)).getAdapter().getCount());
		// rankings: the most downloaded first
		tabs.setCurrentTab(4);
		android.view.View first = store.findViewById(R.id.in_top).findViewById(R.id.image_book1);
		// Once the list has loaded, the ranking view's tag holds the BookInfo it shows.
		waitFor(() -> first.getTag() != null);
		assertEquals("草木笔记", ((BookInfo) first.getTag()).getBookName());
		tabs.setCurrentTab(5);
		// Tab 5 is search: one title matches, then a title the server does not know gives a toast
		// and no list.
		type(store.findViewById(R.id.in_search).findViewById(R.id.edit_serach), "草木");
		click(store, R.id.btn_search);
		assertEquals(1, firstPage(store.findViewById(R.id.in_search)).getAdapter().getCount());
		type(store.findViewById(R.id.in_search).findViewById(R.id.edit_serach), "没有这本书");
		click(store, R.id.btn_search);
		waitFor(() -> "未找到相关书籍!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void freeBookDownloadsToTheShelfAndOpensInTheReader() throws Exception {
		loggedIn();
		bindDownloadService();
		BookInfoActivity details = details(2);
		click(details, R.id.btn_buy);
		// Buying a free book asks for confirmation in a dialog, and its OK button starts the
		// download through the bound service.
		dialogWith(R.id.btn_check_Ok).findViewById(R.id.btn_check_Ok).performClick();
		DataBaseAdapter db = new DataBaseAdapter(app);
		waitFor(() -> db.getAllDownloadedBookInfos().size() == 1);
		// A free book is stored as part 0, unlike the preview's part 15 and the bought book's part
		// 100 in the tests below.
		assertEquals(0, db.getBookInfobyBookId(2).getBookPart());

		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		// The shelf's counter shows the number of downloaded books.
		assertEquals("x1", ((TextView) library.findViewById(R.id.text_book_sum)).getText().toString());
		android.widget.GridView shelf = firstPage(library.getWindow().getDecorView());
		shelf.getAdapter().getView(0, null, shelf).performClick();
		// Clicking the shelf item starts the reader with the book; the started intent is used to
		// build the reader itself.
		ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, started(library, ReaderActivity.class)).setup().get();
		ZLAndroidStreamView text = reader.findViewById(R.id.stream_view);
		waitFor(() -> text.find("柳树最先发芽") > 0);
	}

	@Test
	public void bookInfoWithRelatedBooksAndPreview() throws Exception {
		loggedIn();
		bindDownloadService();
		// Book 1 is the paid book used here and in the order tests.
		BookInfoActivity details = details(1);
		assertEquals("林一舟", ((TextView) details.findViewById(R.id.text_bookauthor)).getText().toString());
		// a paid book's preview is kept as part 15
		click(details, R.id.btn_pre);
		DataBaseAdapter db = new DataBaseAdapter(app);
		waitFor(() -> db.getAllDownloadedBookInfos().size() == 1);
		assertEquals(15, db.getBookInfobyBookId(1).getBookPart());
		// a related book (same author) opens in its place
		android.widget.Gallery related = details.findViewById(R.id.gallery);
		assertEquals(1, related.getAdapter().getCount());
		// The related book replaces the current one in the same screen instead of starting a new
		// one.
		related.performItemClick(null, 0, 0);
		TextView name = details.findViewById(R.id.text_bookname);
		waitFor(() -> "古城漫步".equals(name.getText().toString()));
	}

	@Test
	public void paidBookOrderStaysUnpaid() throws Exception {
		loggedIn();
		// No download service is bound here, since the order is never paid and nothing is
		// downloaded.
		BookInfoActivity details = details(1);
		click(details, R.id.btn_buy);
		OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, started(details, OrderInfoActivity.class)).setup().get();
		TextView state = order.findViewById(R.id.text_state);
		assertEquals("未支付", state.getText().toString());
		click(order, R.id.btn_paycard_order);
		// The user has no balance, so paying from it is refused at once.
		assertEquals("余额不足，请充值！", alertMessage());
		click(order, R.id.btn_pay_online);
		// Online payment fails its signature check and the order stays unpaid.
		waitFor(() -> order.getString(R.string.check_sign_failed).equals(alertMessage()));
		assertEquals("未支付", state.getText().toString());
		click(order, R.id.btn_download_online);
		// Downloading an unpaid order is refused with an alert.
		assertEquals("订单未支付，请支付后再下载！", alertMessage());
		// a top-up through the secure-pay plug-in fails as well
		CardOrderInfoActivity topUp = Robolectric.buildActivity(CardOrderInfoActivity.class).setup().get();
		click(topUp, R.id.btn_card_20);
		waitFor(() -> "充值失败...".equals(alertMessage()));
	}

	@Test
	public void accountJobs() throws Exception {
		loggedIn();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView name = account.findViewById(R.id.text_username);
		waitFor(() -> name.getText().length() > 0);
		click(account, R.id.btn_paycard);
		Dialog card = dialogWith(R.id.btn_card_Ok);
		type(card.findViewById(R.id.edit_cardno), "123");
		type(card.findViewById(R.id.edit_carpwd), "456");
		card.findViewById(R.id.btn_card_Ok).performClick();
		// An unknown card gives a toast once the server answers.
		waitFor(() -> "充值卡卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		click(account, R.id.btn_linkemail);
		Dialog email = dialogWith(R.id.btn_email_Ok);
		type(email.findViewById(R.id.edit_email), "bad@");
		email.findViewById(R.id.btn_email_Ok).performClick();
		// A malformed address is refused at once, so this check needs no wait.
		assertEquals("请输入正确邮箱地址", ShadowToast.getTextOfLatestToast());
		type(email.findViewById(R.id.edit_email), "me@example.org");
		email.findViewById(R.id.btn_email_Ok).performClick();
		TextView linked = account.findViewById(R.id.text_linkemail);
		waitFor(() -> "me@example.org".equals(linked.getText().toString()));
		click(account, R.id.btn_linkmobile);
		Dialog phone = dialogWith(R.id.btn_mobile_Ok);
		type(phone.findViewById(R.id.edit_mobile), "13800000000");
		phone.findViewById(R.id.btn_mobile_Ok).performClick();
		TextView mobile = account.findViewById(R.id.text_linkmobile);
		waitFor(() -> "13800000000".equals(mobile.getText().toString()));

		click(account, R.id.btn_modifypwd);
		Dialog pwd = dialogWith(R.id.btn_pwd_Ok);
		type(pwd.findViewById(R.id.edit_newpwd), "n3w");
		type(pwd.findViewById(R.id.edit_newpwdagain), "n3w");
		pwd.findViewById(R.id.btn_pwd_Ok).performClick();
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new password is also written to the stored user.
		assertEquals("n3w", new DataBaseAdapter(app).getUserInfo().getUserPassword());

		click(account, R.id.btn_unlinkdevice);
		assertEquals("请记住账户和密码以便下次登录！", alertMessage());
		// Confirming the reminder opens the unbind dialog; confirming that returns to login and
		// removes the stored user.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialogWith(R.id.btn_ubind_Ok).findViewById(R.id.btn_ubind_Ok).performClick();
		started(account, LoginActivity.class);
		assertNull(new DataBaseAdapter(app).getUserInfo());
	}

	@Test
	public void orderPaidFromBalanceDownloadsAndIsListedAndSynced() throws Exception {
		UserInfo user = loggedIn();
		bindDownloadService();
		// A balance of 5 is enough to pay for book 3, the book bought in this test.
		server.setBalance(user.getUserName(), 5);
		BookInfoActivity details = details(3);
		click(details, R.id.btn_buy);
		OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, started(details, OrderInfoActivity.class)).setup().get();
		click(order, R.id.btn_paycard_order);
		// Paying from the balance asks for confirmation first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView state = order.findViewById(R.id.text_state);
		waitFor(() -> "已支付".equals(state.getText().toString()));
		DataBaseAdapter db = new DataBaseAdapter(app);
		waitFor(() -> db.getAllDownloadedBookInfos().size() == 1);
		// A bought book is stored as part 100.
		assertEquals(100, db.getBookInfobyBookId(3).getBookPart());
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		ListView orders = list.findViewById(R.id.list_order);
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
		// The unpaid filter leaves the list empty now that the one order is paid.
		click(list, R.id.unpaid_order_list);
		waitFor(() -> orders.getAdapter().getCount() == 0);
		SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
		ListView owned = sync.findViewById(R.id.list_sync);
		// The sync screen lists the one book the account owns.
		waitFor(() -> owned.getAdapter() != null && owned.getAdapter().getCount() == 1);

		// an expired session sends the user to log in again
		user.setSessionId("expired");
		// user is the app's current user, so its changed session id is what this screen sends.
		OrderListActivity expired = Robolectric.buildActivity(OrderListActivity.class).setup().get();
		started(expired, LoginActivity.class);
		assertEquals("登录超时，需要重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void libraryLogsInSilentlyOffersUpdateAndExits() throws Exception {
		UserInfo user = loggedIn();
		// The app's user is cleared while the stored row stays, so the library screen logs in with
		// the stored account.
		app.setUserInfo(null);
		server.offerUpdate(server.url() + "/hbookstore.apk");
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		waitFor(() -> app.getUserInfo() != null && app.getUserInfo().getSessionId() != null);
		assertEquals(user.getUserName(), app.getUserInfo().getUserName());
		// With an update offered, the upgrade dialog appears; it is cancelled so the test goes on.
		dialogWith(R.id.btn_upgrade_Ok).findViewById(R.id.btn_upgrade_cancel).performClick();

		// 退出 stops the download service and closes every screen
		TitleBarActivity store = Robolectric.buildActivity(TitleBarActivity.class).setup().get();
		// Item 0 of the store's menu is the exit; the library built above must finish too, not
		// only the store.
		shadowOf(store).clickMenuItem(0);
		assertEquals(DownloadService.class.getName(), shadowOf(store).getNextStoppedService().getComponent().getClassName());
		assertTrue(library.isFinishing() && store.isFinishing());
	}

	@Test
	public void buyOnABookWhoseInfoFailedToLoadDoesNotCrash() throws Exception {
		loggedIn();
		System.setProperty("hbookstore.server", "http://127.0.0.1:1"); // the store can't be reached
		Intent intent = new Intent(app, BookInfoActivity.class).putExtra("bookid", 1).putExtra("id", 1);
		BookInfoActivity details = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
		// The details never loaded, so buy and preview act on a book with no data; the screen must
		// stay open.
		click(details, R.id.btn_buy);
		click(details, R.id.btn_pre);
		assertFalse(details.isFinishing());
	}

	@Test
	public void refusedPasswordChangeKeepsTheStoredPassword() throws Exception {
		UserInfo user = loggedIn();
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView name = account.findViewById(R.id.text_username);
		waitFor(() -> name.getText().length() > 0);
		// The session expires after the account screen has loaded, so the server refuses the
		// change and the app returns to login.
		user.setSessionId("expired");
		click(account, R.id.btn_modifypwd);
		Dialog pwd = dialogWith(R.id.btn_pwd_Ok);
		type(pwd.findViewById(R.id.edit_newpwd), "n3w");
		type(pwd.findViewById(R.id.edit_newpwdagain), "n3w");
		pwd.findViewById(R.id.btn_pwd_Ok).performClick();
		started(account, LoginActivity.class);
		// The stored password stays the old one.
		assertEquals(user.getUserPassword(), new DataBaseAdapter(app).getUserInfo().getUserPassword());
	}

	@Test
	public void balancePaymentRefusedByTheServerClosesTheProgress() throws Exception {
		UserInfo user = loggedIn();
		server.setBalance(user.getUserName(), 5);
		BookInfoActivity details = details(3);
		click(details, R.id.btn_buy);
		OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, started(details, OrderInfoActivity.class)).setup().get();
		server.setBalance(user.getUserName(), 0); // spent since the order was shown
		click(order, R.id.btn_paycard_order);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's refusal shows as a toast, and the payment progress dialog is closed.
		waitFor(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bookNameWithAnAmpersandShowsWhole() throws Exception {
		server.stop();
		java.nio.file.Path data = java.nio.file.Files.createTempFile("store", ".txt");
		String books = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/data/store.txt")), "UTF-8");
		// The server's data file is copied with one title given an ampersand. hbookstore.data
		// points the next server at the copy and is cleared once that server has started, so later
		// tests get the usual data.
		java.nio.file.Files.write(data, books.replace("山城旧事", "山城&旧事").getBytes("UTF-8"));
		System.setProperty("hbookstore.data", data.toString());
		startServer();
		System.clearProperty("hbookstore.data");
		BookInfoActivity details = details(1);
		// The name must come through whole, not cut at the ampersand.
		assertEquals("山城&旧事", ((TextView) details.findViewById(R.id.text_bookname)).getText().toString());
	}
}
