package com.gardanex.hpad.zlibrary.text.view;

/**
 * Starts or ends a span of text of one kind (a style decoration). Plain controls are shared: one
 * instance per kind and direction.
 */
public class ZLTextControlElement extends ZLTextElement {
	private static final ZLTextControlElement[] myStartElements = new ZLTextControlElement[256];
	private static final ZLTextControlElement[] myEndElements = new ZLTextControlElement[256];

	public final byte Kind;
	public final boolean IsStart;

	public static ZLTextControlElement get(byte kind, boolean isStart) {
		final ZLTextControlElement[] elements = isStart ? myStartElements : myEndElements;
		ZLTextControlElement element = elements[kind & 0xFF];
		if (element == null) {
			element = new ZLTextControlElement(kind, isStart);
			elements[kind & 0xFF] = element;
		}
		return element;
	}

	protected ZLTextControlElement(byte kind, boolean isStart) {
		Kind = kind;
		IsStart = isStart;
	}

	@Override
	public String toString() {
		return (IsStart ? "[control " : "[/control ") + Kind + "]";
	}

	/**
	 * A control carries no text.
	 */
	@Override
	public String toTextString() {
		return "";
	}

	@Override
	public boolean reset() {
		return true;
	}
}
