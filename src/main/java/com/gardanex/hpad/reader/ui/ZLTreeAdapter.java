package com.gardanex.hpad.reader.ui;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.zlibrary.core.tree.ZLTree;

import java.util.HashSet;

/**
 * Lists the subtrees of a root, each open subtree followed by its own; a click on a subtree
 * with children opens or closes it. Subclasses make the rows.
 */
public abstract class ZLTreeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private final ZLTree<?> myTree;
	private final HashSet<ZLTree<?>> myOpenItems = new HashSet<ZLTree<?>>();

	protected ZLTreeAdapter(ListView parent, ZLTree<?> tree) {
		myTree = tree;
	}

	private int getCount(ZLTree<?> tree) {
		int count = 0;
		for (ZLTree<?> subTree : tree.subTrees()) {
			count += 1 + (myOpenItems.contains(subTree) ? getCount(subTree) : 0);
		}
		return count;
	}

	public int getCount() {
		return getCount(myTree);
	}

	private ZLTree<?> getItem(ZLTree<?> tree, int position) {
		for (ZLTree<?> subTree : tree.subTrees()) {
			if (position == 0) {
				return subTree;
			}
			final int count = myOpenItems.contains(subTree) ? getCount(subTree) : 0;
			if (position <= count) {
				return getItem(subTree, position - 1);
			}
			position -= count + 1;
		}
		return null;
	}

	public ZLTree<?> getItem(int position) {
		return getItem(myTree, position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void expandOrCollapseTree(ZLTree<?> tree) {
		if (!myOpenItems.remove(tree)) {
			myOpenItems.add(tree);
		}
		notifyDataSetChanged();
	}

	/**
	 * Opens or closes a subtree with children and returns true; false for a leaf.
	 */
	public boolean runTreeItem(ZLTree<?> tree) {
		if (!tree.hasChildren()) {
			return false;
		}
		expandOrCollapseTree(tree);
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		runTreeItem(getItem(position));
	}

	/**
	 * Rows have no context menu.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	}

	protected void setIcon(ImageView imageView, ZLTree<?> tree) {
		if (tree.hasChildren()) {
			imageView.setImageResource(myOpenItems.contains(tree) ? R.drawable.ic_list_group_open
					: R.drawable.ic_list_group_closed);
		} else {
			imageView.setImageResource(R.drawable.ic_list_group_empty);
		}
	}
}
