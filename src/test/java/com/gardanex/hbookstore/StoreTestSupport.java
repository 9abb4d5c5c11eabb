/*
 * Runs the store's download and parse path from tests against a local server. startServer fills
 * the shared server field and publishes its URL as the hbookstore.server property. request runs
 * one XmlDownloadThread whose messages reach a main-looper Handler, waits with waitFor until one
 * arrives, and parses the stream it carries with the SaxHandler for that XmlType. register builds
 * a registration form body and sends it through request.
 */
package com.gardanex.hbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import stubs.server.StoreServer;

/** The server stand-in, and a user registered through the store's own request and parse code. */
public class StoreTestSupport {
	static StoreServer server;

	static void startServer() throws Exception {
		server = StoreServer.start(0);
		System.setProperty("hbookstore.server", server.url());
	}

	/** One request through XmlDownloadThread, parsed by the handler SaxHandlerFactory gives. */
	static SaxHandler request(XmlType type, String url, String method, String body) {
		// Slot 0 takes the message's what and slot 1 its obj; an array lets the anonymous Handler
		// write back values this method can read.
		final Object[] got = new Object[2];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got[0] = msg.what;
				got[1] = msg.obj;
			}
		};
		DownloadParam param = new DownloadParam();
		param.setXmlType(type);
		param.setDownloadUrl(url);
		param.setRequestMethod(method);
		param.setRequestXml(body);
		XmlDownloadThread thread = new XmlDownloadThread();
		thread.setDownloadListener(new DownloadListener(h));
		thread.setDownloadParam(param);
		thread.start();
		// The handler only runs when waitFor idles the main looper, and the first message
		// delivered ends the wait; its obj must be an InputStream for the cast below.
		waitFor(() -> got[0] != null);
		assertEquals(107, got[0]);
		SaxHandler handler = SaxHandlerFactory.getInstance().newDefaultHandler(type);
		handler.parseXml((InputStream) got[1]);
		return handler;
	}

	/** Registers this device as LoginActivity does; the UserInfo carries the session. */
	static UserInfo register(String deviceId) throws Exception {
		// Each form value is URL-encoded as UTF-8, and the password sent is Utils.encrypt of the
		// device id itself.
		String body = "deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&password="
				+ URLEncoder.encode(Utils.encrypt(deviceId), "UTF-8") + "&deviceType=" + URLEncoder.encode(Build.MODEL, "UTF-8");
		SaxHandler h = request(XmlType.register, Utils.getRequestInfoByXmlType(XmlType.register, 0, 0, 0, null), "POST", body);
		assertEquals(0, h.getReturnCode());
		return (UserInfo) h.getInfos();
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		// Polls every 10 ms for up to 30 s, idling the main looper on each pass so posted messages
		// are handled on this thread; a condition already true returns at once without idling.
		while (!done.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
