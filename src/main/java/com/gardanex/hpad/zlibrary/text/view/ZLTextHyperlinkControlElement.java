package com.gardanex.hpad.zlibrary.text.view;

/**
 * The start of a link span; its text takes the kind's decoration and belongs to Hyperlink.
 */
public final class ZLTextHyperlinkControlElement extends ZLTextControlElement {
	public final ZLTextHyperlink Hyperlink;

	ZLTextHyperlinkControlElement(byte kind, byte type, String id) {
		super(kind, true);
		Hyperlink = new ZLTextHyperlink(type, id);
	}
}
