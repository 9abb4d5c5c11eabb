package com.gardanex.hpad.zlibrary.text.view;

/**
 * A link target: Type is one of FBHyperlinkType (1 internal, 2 external), Id the target (an
 * anchor within the book or a URL).
 */
public class ZLTextHyperlink {
	public final byte Type;
	public final String Id;

	public ZLTextHyperlink(byte type, String id) {
		Type = type;
		Id = id;
	}
}
