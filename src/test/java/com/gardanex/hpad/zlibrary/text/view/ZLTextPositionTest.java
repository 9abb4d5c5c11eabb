/*
 * Checks the ordering and equality of text positions under Robolectric. Sorting goes by paragraph,
 * then element, then char, and any two implementations with the same three values are equal, hash
 * alike and compare as 0.
 */
package com.gardanex.hpad.zlibrary.text.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZLTextPositionTest {
	/**
	 * Page starts, bookmarks and marks are found by this order: paragraph, then element, then char;
	 * positions of any kind with the same three values are equal.
	 */
	@Test
	public void positionsOrderByParagraphElementChar() {
		final ZLTextPosition a = new ZLTextFixedPosition(1, 9, 9);
		final ZLTextPosition b = new ZLTextFixedPosition(2, 0, 5);
		final ZLTextPosition c = new ZLTextFixedPosition(2, 3, 0);
		final ZLTextPosition d = new ZLTextFixedPosition(2, 3, 1);
		// The list starts out of order, so the sort has to do the work.
		final List<ZLTextPosition> list = new ArrayList<ZLTextPosition>(Arrays.asList(d, b, c, a));
		Collections.sort(list);
		// a (1,9,9) comes before b (2,0,5) because the paragraph decides first; b's element 0
		// beats c's element 3; and c and d differ only in char.
		assertEquals(Arrays.asList(a, b, c, d), list);

		// An anonymous implementation with c's three values, to show that equality does not depend
		// on the class.
		final ZLTextPosition other = new ZLTextPosition() {
			public int getParagraphIndex() {
				return 2;
			}

			public int getElementIndex() {
				return 3;
			}

			public int getCharIndex() {
				return 0;
			}
		};
		// Equality and hash hold in both directions between the two classes.
		assertTrue(c.equals(other) && other.equals(c) && c.hashCode() == other.hashCode());
		assertEquals(0, other.compareTo(c));
		assertTrue(c.samePositionAs(new ZLTextFixedPosition(c)));
		assertFalse(c.equals(d));
	}
}
