package com.gardanex.hpad.zlibrary.text.model;

import java.util.ArrayList;

/**
 * The text of a model in char blocks held in memory. A block is filled after createNewBlock and
 * left as it is once frozen. IsExit tells a reader filling the storage to stop.
 */
public final class CachedCharStorage implements CharStorage {
	private final ArrayList<char[]> myBlocks = new ArrayList<char[]>();
	private volatile boolean myIsExit;

	public void clear() {
		myBlocks.clear();
	}

	public char[] createNewBlock(int length) {
		final char[] block = new char[length];
		myBlocks.add(block);
		return block;
	}

	public void freezeLastBlock() {
	}

	public char[] block(int index) {
		if (index < 0 || index >= myBlocks.size()) {
			throw new CachedCharStorageException("no block " + index + " of " + myBlocks.size());
		}
		return myBlocks.get(index);
	}

	public int size() {
		return myBlocks.size();
	}

	public boolean getIsExit() {
		return myIsExit;
	}

	public void setIsExit(boolean isExit) {
		myIsExit = isExit;
	}
}
