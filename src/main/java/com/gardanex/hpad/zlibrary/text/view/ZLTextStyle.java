package com.gardanex.hpad.zlibrary.text.view;

/**
 * How text is set: font, spacing, alignment and indents. A decorated style refines Base; the base
 * style has none. Text under a link has its Hyperlink.
 */
public abstract class ZLTextStyle {
	public final ZLTextStyle Base;
	public final ZLTextHyperlink Hyperlink;

	protected ZLTextStyle(ZLTextStyle base, ZLTextHyperlink hyperlink) {
		Base = base;
		Hyperlink = hyperlink;
	}

	public abstract String getFontFamily();

	public abstract int getFontSize();

	public abstract boolean isBold();

	public abstract boolean isItalic();

	public abstract boolean isUnderline();

	public abstract int getLineSpacePercent();

	public abstract int getVerticalShift();

	/**
	 * One of ZLTextAlignmentType.
	 */
	public abstract byte getAlignment();

	public abstract int getLeftIndent();

	public abstract int getRightIndent();

	public abstract int getFirstLineIndentDelta();

	public abstract int getSpaceBefore();

	public abstract int getSpaceAfter();
}
