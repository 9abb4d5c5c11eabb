/*
 * Checks under Robolectric the text styles loaded from the raw data file. The base style's string
 * changes with the font size and family options, and decorations build styles on top of the style
 * given to them.
 */
package com.gardanex.hpad.zlibrary.text.view.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardanex.hpad.zlibrary.text.view.ZLTextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZLTextStyleCollectionTest {
	/**
	 * The styles come from the raw data file; the base style's string (part of the layout key)
	 * follows the font options, and a decoration refines the style it is put on.
	 */
	@Test
	public void stylesComeFromTheDataFile() {
		final ZLTextBaseStyle base = ZLTextStyleCollection.Instance().getBaseStyle();
		// These are the base values the data file gives: size 20, line space 120 percent and
		// alignment 4.
		assertEquals(20, base.getFontSize());
		assertEquals(120, base.getLineSpacePercent());
		assertEquals(4, base.getAlignment());

		// The string is compared before and after the option changes; setting the size back to 20
		// gives the same string again.
		final String key = base.toString();
		base.FontSizeOption.setValue(24);
		assertNotEquals(key, base.toString());
		base.FontSizeOption.setValue(20);
		assertEquals(key, base.toString());
		base.FontFamilyOption.setValue("宋体");
		assertNotEquals(key, base.toString());

		// Decoration 1 put on the base keeps the base as its Base and sets size 26, bold and
		// alignment 3.
		final ZLTextStyle title = ZLTextStyleCollection.Instance().getDecoration((byte) 1)
				.createDecoratedStyle(base);
		assertSame(base, title.Base);
		assertEquals(26, title.getFontSize());
		assertTrue(title.isBold());
		assertEquals(3, title.getAlignment());

		// Decoration 99 put on the title style keeps its size 26 and alignment 3, so those values
		// come from the style it decorates.
		final ZLTextStyle plain = ZLTextStyleCollection.Instance().getDecoration((byte) 99)
				.createDecoratedStyle(title);
		assertEquals(26, plain.getFontSize());
		assertEquals(3, plain.getAlignment());
		assertFalse(plain.isItalic());
	}
}
