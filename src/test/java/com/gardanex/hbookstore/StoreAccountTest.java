package com.gardanex.hbookstore;

import static com.gardanex.hbookstore.StoreTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreAccountTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private SaxHandler login(String user, String password, String deviceId) throws Exception {
		String body = "userName=" + URLEncoder.encode(user, "UTF-8") + "&password="
				+ URLEncoder.encode(Utils.encrypt(password), "UTF-8") + "&deviceId=" + URLEncoder.encode(deviceId, "UTF-8");
		return request(XmlType.userLogin, Utils.getRequestInfoByXmlType(XmlType.userLogin, 0, 0, 0, null), "POST", body);
	}

	@Test
	public void registerByDeviceThenLogIn() throws Exception {
		String device = Utils.createDeviceId(ctx);
		assertEquals(device, Utils.createDeviceId(ctx));
		UserInfo user = register(device);
		assertNotNull(user.getUserName());
		assertNotNull(user.getSessionId());
		// the same device registers only once
		assertTrue(request(XmlType.register, Utils.getRequestInfoByXmlType(XmlType.register, 0, 0, 0, null), "POST",
				"deviceId=" + device + "&password=x&deviceType=x").getReturnCode() < 0);

		SaxHandler ok = login(user.getUserName(), user.getUserPassword(), device);
		assertEquals(0, ok.getReturnCode());
		assertNotNull(ok.getInfos());
		SaxHandler bad = login(user.getUserName(), user.getUserPassword() + "1", device);
		assertTrue(bad.getReturnCode() < 0);
		assertEquals("用户名或密码错误", bad.getInfos());
	}

	@Test
	public void accountJobs() throws Exception {
		String device = Utils.createDeviceId(ctx);
		UserInfo user = register(device);
		String sid = user.getSessionId();

		UserInfo info = (UserInfo) get(XmlType.viewUserInfo, 0, sid).getInfos();
		assertEquals(user.getUserName(), info.getUserName());
		assertEquals("0.00", info.getBalance());
		assertEquals("1", info.getDevNum());

		// no prepaid card is valid, so the balance stays 0
		SaxHandler card = request(XmlType.userRecharge, Utils.getUserRechargeRequestInfo(sid, "12345", "678"), "POST", null);
		assertTrue(card.getReturnCode() < 0);
		assertEquals("0.00", ((UserInfo) get(XmlType.viewUserInfo, 0, sid).getInfos()).getBalance());

		assertTrue(request(XmlType.changePwd, Utils.getChangePwdRequestInfo(sid, "wrong", "n3w"), "POST", null).getReturnCode() < 0);
		assertEquals(0, request(XmlType.changePwd, Utils.getChangePwdRequestInfo(sid, user.getUserPassword(), "n3w"), "POST", null).getReturnCode());
		assertEquals(0, login(user.getUserName(), "n3w", device).getReturnCode());
		assertTrue(login(user.getUserName(), user.getUserPassword(), device).getReturnCode() < 0);

		assertFalse(Utils.checkEmail("reader@example"));
		assertTrue(request(XmlType.bindInfo, Utils.getBindEmailRequestInfo(sid, "reader@example"), "POST", null).getReturnCode() < 0);
		assertTrue(Utils.checkEmail("reader@example.org"));
		assertEquals(0, request(XmlType.bindInfo, Utils.getBindEmailRequestInfo(sid, "reader@example.org"), "POST", null).getReturnCode());
		assertFalse(Utils.checkPhone("12345"));
		assertTrue(Utils.checkPhone("13800000000"));
		assertEquals(0, request(XmlType.bindInfo, Utils.getBindPhoneRequestInfo(sid, "13800000000"), "POST", null).getReturnCode());
		info = (UserInfo) get(XmlType.viewUserInfo, 0, sid).getInfos();
		assertEquals("reader@example.org", info.getEmail());
		assertEquals("13800000000", info.getPhone());

		// unbinding ends the session and frees the device for a new registration
		assertEquals(0, get(XmlType.unbind, 0, sid).getReturnCode());
		SaxHandler expired = get(XmlType.viewUserInfo, 0, sid);
		assertEquals(-100, expired.getReturnCode());
		assertEquals("登录超时，需要重新登录", expired.getInfos());
		assertNotEquals(user.getUserName(), register(device).getUserName());
	}

	@Test
	public void updateCheckFindsNoUpdate() {
		final Object[] result = new Object[1];
		UpdateManager manager = new UpdateManager(ctx, new UpdateManager.UpdateCallback() {
			public void checkUpdateCompleted(Boolean hasNewVersion, CharSequence newVersion) {
				result[0] = hasNewVersion;
			}

			public void downloadProgressChanged(int progress) {
			}

			public void downloadCanceled() {
			}

			public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			}
		});
		manager.checkUpdate();
		waitFor(() -> result[0] != null);
		assertEquals(Boolean.FALSE, result[0]);
	}
}
