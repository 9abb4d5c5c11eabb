/*
 * Marker element for the end of a paragraph, shared as one instance. It prints as "[AP]" for
 * debugging but adds no text.
 */
package com.gardanex.hpad.zlibrary.text.view;

public class ZLTextAfterParagraphElement extends ZLTextElement{
	static final ZLTextElement AfterParagraph = new ZLTextAfterParagraphElement();
	@Override
    public String toString() {
        return new String("[AP]");
    }
	@Override
	public String toTextString() {
        return new String("");
    }
	@Override
	public boolean reset() {
		return true;
	}
}
