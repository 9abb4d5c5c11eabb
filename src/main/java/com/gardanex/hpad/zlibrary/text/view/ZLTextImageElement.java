/*
 * An image element of a paragraph: Id names it, and the view measures its ImageData through the
 * paint context; it gives no text, and reset() has no cached width to forget.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.zlibrary.core.image.ZLImageData;

public final class ZLTextImageElement extends ZLTextElement {
	public final String Id;
	public final ZLImageData ImageData;

	ZLTextImageElement(String id, ZLImageData imageData) {
		Id = id;
		ImageData = imageData;
	}

	@Override
	public String toString() {
		return "[image " + Id + "]";
	}

	@Override
	public String toTextString() {
		return "";
	}

	@Override
	public boolean reset() {
		return true;
	}
}
