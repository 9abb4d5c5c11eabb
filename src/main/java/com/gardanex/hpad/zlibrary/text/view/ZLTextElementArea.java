package com.gardanex.hpad.zlibrary.text.view;

/**
 * Where one element (or the Length chars of a word from CharIndex) was laid out on a page:
 * the box XStart..XEnd, YStart..YEnd, and the style it is drawn with.
 */
public final class ZLTextElementArea extends ZLTextFixedPosition {
	private static final long serialVersionUID = 1L;

	public final int Length;
	public final boolean AddHyphenationSign;
	public final boolean ChangeStyle;
	public final transient ZLTextStyle Style;
	public final transient ZLTextElement Element;
	public final int XStart;
	public final int XEnd;
	public final int YStart;
	public final int YEnd;

	ZLTextElementArea(int paragraphIndex, int elementIndex, int charIndex, int length,
			boolean addHyphenationSign, boolean changeStyle, ZLTextStyle style,
			ZLTextElement element, int xStart, int xEnd, int yStart, int yEnd) {
		super(paragraphIndex, elementIndex, charIndex);
		Length = length;
		AddHyphenationSign = addHyphenationSign;
		ChangeStyle = changeStyle;
		Style = style;
		Element = element;
		XStart = xStart;
		XEnd = xEnd;
		YStart = yStart;
		YEnd = yEnd;
	}

	boolean contains(int x, int y) {
		return (y >= YStart) && (y <= YEnd) && (x >= XStart) && (x <= XEnd);
	}
}
