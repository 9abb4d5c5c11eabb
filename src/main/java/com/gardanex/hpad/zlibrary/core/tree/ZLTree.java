package com.gardanex.hpad.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A node of a tree; a node made with a parent is appended to the parent's subtrees. Iteration
 * visits this node and then all its descendants, depth first, in order.
 */
public abstract class ZLTree<T extends ZLTree<T>> implements Iterable<T> {
	public final T Parent;
	private ArrayList<T> mySubTrees;

	protected ZLTree() {
		this(null);
	}

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		Parent = parent;
		if (parent != null) {
			final ZLTree<T> p = parent;
			if (p.mySubTrees == null) {
				p.mySubTrees = new ArrayList<T>();
			}
			p.mySubTrees.add((T)this);
		}
	}

	public final boolean hasChildren() {
		return mySubTrees != null && !mySubTrees.isEmpty();
	}

	public final List<T> subTrees() {
		return mySubTrees == null ? Collections.<T>emptyList() : Collections.unmodifiableList(mySubTrees);
	}

	@SuppressWarnings("unchecked")
	public final Iterator<T> iterator() {
		final LinkedList<T> order = new LinkedList<T>();
		addTo(order, (T)this);
		return order.iterator();
	}

	private static <T extends ZLTree<T>> void addTo(List<T> order, T tree) {
		order.add(tree);
		for (T subTree : tree.subTrees()) {
			addTo(order, subTree);
		}
	}
}
