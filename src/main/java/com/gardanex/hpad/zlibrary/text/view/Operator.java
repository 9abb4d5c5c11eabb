/*
 * Base for undoable edits: each subclass pairs DO with UNDO and works through mIReader, which the
 * no-argument constructor leaves null.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.ireader.ireader.IReader;

public abstract class Operator {
	public Operator() {
		
	}
	public Operator(IReader iReader) {
		mIReader = iReader;
	}

	public abstract void DO();
	public abstract void UNDO();
	
	protected IReader mIReader = null;
}
