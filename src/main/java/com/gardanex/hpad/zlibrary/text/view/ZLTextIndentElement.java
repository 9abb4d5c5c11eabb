/*
 * Marker element for a paragraph indent, shared as one instance. It prints as "[Indent]" but
 * contributes no text.
 */
package com.gardanex.hpad.zlibrary.text.view;

public class ZLTextIndentElement extends ZLTextElement {
	static final ZLTextElement IndentElement = new ZLTextIndentElement();
	@Override
    public String toString() {
        return new String("[Indent]");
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
