/*
 * Checks that Robolectric starts the manifest's application class, that the class registers itself
 * as the ZLAndroidApplication instance, and that app strings and the ZLResource tree load.
 */
package com.gardanex.hbookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gardanex.hpad.zlibrary.core.config.ZLConfig;
import com.gardanex.hpad.zlibrary.core.resources.ZLResource;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
	@Test
	public void manifestApplicationAndResourcesLoad() {
		final Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof HBookStoreApplication);
		// This must be the same object, not merely an equal one: the native bridges take their
		// context from this instance when their classes load.
		assertSame(app, ZLAndroidApplication.Instance());
		assertEquals("书城", app.getString(R.string.app_name));
		// The option store is set up at start.
		assertNotNull(ZLConfig.Instance());
		// ZLResource finds string resources by path, also ones without an id in R.java.
		final ZLResource r = ZLResource.resource("dialog_preferences_autoPage").getResource("timeSetting");
		// The unit is looked up both through R and by ZLResource path, and the two must give the
		// same text.
		assertEquals(app.getString(R.string.dialog_preferences_autoPage_timeSetting_unit), r.getResource("unit").getValue());
		assertEquals("关闭", r.getResource("disable").getValue());
	}
}
