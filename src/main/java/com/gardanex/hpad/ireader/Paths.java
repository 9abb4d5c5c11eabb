/*
 * Builds storage paths by appending to the current value of the configurable books directory
 * option, which defaults to hwbooks on external storage.
 */
package com.gardanex.hpad.ireader;

import android.os.Environment;

import com.gardanex.hpad.zlibrary.core.options.ZLStringOption;

public abstract class Paths {

	public static final ZLStringOption BooksDirectoryOption = 
			new ZLStringOption("Files", "BooksDirectory", Environment.getExternalStorageDirectory() + "/hwbooks");

	public static String cacheDirectory() {
		return BooksDirectoryOption.getValue() + "/.ireader";
	}

	public static String ttsResourcePath() {
		return BooksDirectoryOption.getValue() + "/Resource.irf";
	}

	/**
	 * Nested under cacheDirectory, so it resolves to the books directory plus /.ireader/cache.
	 */
	public static String networkCacheDirectory() {
		return cacheDirectory() + "/cache";
	}
}
