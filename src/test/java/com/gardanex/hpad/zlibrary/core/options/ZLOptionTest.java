/*
 * Checks under Robolectric that boolean, string, color and integer-range options are stored in the
 * config store by group and name. A fresh option object with the same keys reads back the stored
 * value, and removing a group brings back its defaults. It also checks that the range option
 * clamps values both when writing and when reading.
 */
package com.gardanex.hpad.zlibrary.core.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardanex.hpad.zlibrary.core.config.ZLConfig;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.ui.config.ZLSQLiteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZLOptionTest {
	@Test
	public void optionsPersistThroughTheConfigStore() {
		// Each option is found by a group and a name; the third argument is the value read while
		// nothing is stored.
		final ZLBooleanOption flag = new ZLBooleanOption("Options", "PageVoice", false);
		final ZLStringOption font = new ZLStringOption("family", "faimily", "Default");
		final ZLColorOption color = new ZLColorOption("colors", "text", new ZLColor(0, 0, 0));
		assertFalse(flag.getValue());
		assertEquals("Default", font.getValue());
		flag.setValue(true);
		font.setValue("宋体");
		color.setValue(new ZLColor(0x12, 0x34, 0x56));

		// A reopened store and new option objects read what was written.
		new ZLSQLiteConfig(RuntimeEnvironment.getApplication());
		assertTrue(new ZLBooleanOption("Options", "PageVoice", false).getValue());
		assertEquals("宋体", new ZLStringOption("family", "faimily", "Default").getValue());
		// The color written as 0x12, 0x34, 0x56 reads back as the packed int 0x123456.
		assertEquals(0x123456, new ZLColorOption("colors", "text", new ZLColor(0)).getValue().getIntValue());

		// Removing the group brings the defaults back.
		ZLConfig.Instance().removeGroup("family");
		// Only the "family" group was removed, so the font falls back to its default while the
		// flag in group "Options" keeps true.
		assertEquals("Default", font.getValue());
		assertTrue(flag.getValue());
	}

	@Test
	public void integerRangeOptionClamps() {
		// The range is 10 to 32 with default 20, and no value is stored yet.
		final ZLIntegerRangeOption size = new ZLIntegerRangeOption("FontSizeOptions", "FontSizeOptions", 10, 32, 20);
		assertEquals(20, size.getValue());
		// 99 lies above the range, so 32 is what a fresh reader of the same keys sees.
		size.setValue(99);
		assertEquals(32, new ZLIntegerRangeOption("FontSizeOptions", "FontSizeOptions", 10, 32, 20).getValue());
		// 3 lies below the range and is raised to the minimum, 10.
		size.setValue(3);
		assertEquals(10, size.getValue());
		// A stored value outside a narrower range is clamped when read.
		size.setValue(30);
		assertEquals(24, new ZLIntegerRangeOption("FontSizeOptions", "FontSizeOptions", 10, 24, 20).getValue());
	}
}
