/*
 * Checks that an uncaught exception on a thread makes the handler start the bug report activity
 * with the stack trace as an extra.
 */
package com.gardanex.hpad.zlibrary.ui.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionHandlerTest {
	@Test
	public void crashOpensBugReportWithStackTrace() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("page lost");
			}
		});
		// The handler is set on this one thread only, so the default handler is left untouched.
		thread.setUncaughtExceptionHandler(new UncaughtExceptionHandler(app));
		thread.start();
		// The handler runs on the dying thread, so after join its activity start has already been
		// recorded.
		thread.join();
		// The Robolectric shadow keeps the intents started from the application, so the one the
		// handler sent can be read here.
		final Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(BugReportActivity.class.getName(), intent.getComponent().getClassName());
		final String trace = intent.getStringExtra(BugReportActivity.STACKTRACE);
		// The trace starts with the exception's toString, and the Runnable is an inner class of
		// this test, so the test's name appears in its frames.
		assertTrue(trace.startsWith("java.lang.IllegalStateException: page lost"));
		assertTrue(trace.contains("UncaughtExceptionHandlerTest"));
	}
}
