package com.gardanex.hpad.zlibrary.core.library;

import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;

/**
 * The platform library; its implementation registers itself when created.
 */
public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	protected ZLibrary() {
		ourImplementation = this;
	}

	public abstract ZLPaintContext getPaintContext();
}
