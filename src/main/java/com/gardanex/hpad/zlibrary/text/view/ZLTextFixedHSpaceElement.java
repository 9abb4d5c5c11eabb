/*
 * Fixed-length space element. getElement caches one instance per length from 0 to 19 in a static
 * array, created on first request. So getElement(5) called twice yields the same object, while
 * getElement(25) builds a new one on each call.
 */
package com.gardanex.hpad.zlibrary.text.view;

public class ZLTextFixedHSpaceElement extends ZLTextElement {
	private static final ZLTextElement[] ourCollection = new ZLTextElement[20];

	public final short Length;

	public static ZLTextElement getElement(short len) {
		ZLTextElement element;
		if (len < ourCollection.length) {
			element = ourCollection[len];
			if (element == null) {
				element = new ZLTextFixedHSpaceElement(len);
				ourCollection[len] = element;
			}
		} else {
			element = new ZLTextFixedHSpaceElement(len);
		}
		return element;
	}

	private ZLTextFixedHSpaceElement(short len) {
		Length = len;
	}
	@Override
    public String toString() {
        return new String("[space]");
    }

	@Override
	public boolean reset() {
		return true;
	}
}
