package com.gardanex.hpad.zlibrary.core.image;

/**
 * An image given by one block of encoded bytes of a MIME type.
 */
public abstract class ZLSingleImage implements ZLImage {
	private final String myMimeType;

	public ZLSingleImage(String mimeType) {
		myMimeType = mimeType;
	}

	public final String mimeType() {
		return myMimeType;
	}

	public abstract byte[] byteData();
}
