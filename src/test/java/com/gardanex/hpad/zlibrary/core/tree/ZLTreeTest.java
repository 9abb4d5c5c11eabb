/*
 * Checks that a tree node passed its parent on construction is added to that parent's children.
 * Iteration over a node yields the node itself and then its subtrees depth first, in the order the
 * children were added.
 */
package com.gardanex.hpad.zlibrary.core.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ZLTreeTest {
	/**
	 * A minimal subclass: it only passes the parent up, which is how the node joins the parent's
	 * subtree list, and adds a name to check the order.
	 */
	static final class Node extends ZLTree<Node> {
		final String Name;

		Node(Node parent, String name) {
			super(parent);
			Name = name;
		}
	}

	@Test
	public void childrenAttachToParentAndIterationIsDepthFirst() {
		final Node root = new Node(null, "root");
		final Node a = new Node(root, "a");
		new Node(a, "a1");
		new Node(root, "b");
		// a2 is created after b yet still follows a1 under a, since order is kept per parent and
		// not by creation time overall.
		new Node(a, "a2");

		assertTrue(root.hasChildren());
		assertFalse(root.subTrees().get(1).hasChildren());
		assertEquals(2, root.subTrees().size());
		final List<String> order = new ArrayList<String>();
		// The order comes out as root, then all of a's subtree, then b.
		for (Node n : root) {
			order.add(n.Name);
		}
		assertEquals(Arrays.asList("root", "a", "a1", "a2", "b"), order);
	}
}
