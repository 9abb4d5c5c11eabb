package com.gardanex.hpad.zlibrary.core.image;

/**
 * Decodes images for the platform; the platform's manager registers itself when created.
 */
public abstract class ZLImageManager {
	private static ZLImageManager ourInstance;

	public static ZLImageManager Instance() {
		return ourInstance;
	}

	protected ZLImageManager() {
		ourInstance = this;
	}

	public abstract ZLImageData getImageData(ZLImage image);
}
