/*
 * Checks, under Robolectric, that a contents adapter built over a two-level tree attaches itself
 * to its list view and shows only the root's children at first. Clicking a row that has children
 * opens or closes it in place, and clicking a row without children passes that node to the click
 * listener.
 */
package com.gardanex.hpad.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.ListView;

import com.gardanex.hpad.ireader.bookmodel.TOCTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TOCAdapterTest {
	@Test
	public void chaptersOpenAndCloseAndAnEntryGoesToTheListener() {
		// The root itself is never a row: part1 and part2 are the two starting rows, and the
		// chapters stay hidden until part1 opens.
		final TOCTree root = new TOCTree();
		final TOCTree part1 = new TOCTree(root);
		final TOCTree chapter1 = new TOCTree(part1);
		final TOCTree chapter2 = new TOCTree(part1);
		final TOCTree part2 = new TOCTree(root);
		final ListView list = new ListView(RuntimeEnvironment.getApplication());
		final TOCAdapter adapter = new TOCAdapter(list, root);
		final List<TOCTree> opened = new ArrayList<TOCTree>();
		adapter.setOnClickListener(tree -> opened.add(tree));

		assertSame(adapter, list.getAdapter());
		assertEquals(2, adapter.getCount());
		// part1 has children, so clicking it opens it and its two chapters are placed between it
		// and part2, taking the count from 2 to 4.
		list.performItemClick(null, 0, 0);
		assertEquals(4, adapter.getCount());
		assertSame(chapter1, adapter.getItem(1));
		assertSame(chapter2, adapter.getItem(2));
		assertSame(part2, adapter.getItem(3));
		// Rows 2 and 3 have no children, so a click hands them to the listener and the row count
		// stays the same.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 3, 3);
		assertEquals(Arrays.asList(chapter2, part2), opened);
		// A second click on the open part closes it again, so part2 moves back up to row 1.
		list.performItemClick(null, 0, 0);
		assertEquals(2, adapter.getCount());
		assertSame(part2, adapter.getItem(1));
	}
}
