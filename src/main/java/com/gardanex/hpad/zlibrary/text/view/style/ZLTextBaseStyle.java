package com.gardanex.hpad.zlibrary.text.view.style;

import com.gardanex.hpad.zlibrary.core.options.ZLIntegerRangeOption;
import com.gardanex.hpad.zlibrary.core.options.ZLStringOption;
import com.gardanex.hpad.zlibrary.text.view.ZLTextStyle;

/**
 * The style of plain text. Font family and size are options the reader sets; the rest comes from
 * the styles data file.
 */
public final class ZLTextBaseStyle extends ZLTextStyle {
	private static final String GROUP = "Style";

	public final ZLStringOption FontFamilyOption;
	public final ZLIntegerRangeOption FontSizeOption;
	private final int myLineSpacePercent;
	private final byte myAlignment;

	ZLTextBaseStyle(String fontFamily, int fontSize, int lineSpacePercent, byte alignment) {
		super(null, null);
		FontFamilyOption = new ZLStringOption(GROUP, "Base:fontFamily", fontFamily);
		FontSizeOption = new ZLIntegerRangeOption(GROUP, "Base:fontSize", 10, 72, fontSize);
		myLineSpacePercent = lineSpacePercent;
		myAlignment = alignment;
	}

	public String getFontFamily() {
		return FontFamilyOption.getValue();
	}

	public int getFontSize() {
		return FontSizeOption.getValue();
	}

	public boolean isBold() {
		return false;
	}

	public boolean isItalic() {
		return false;
	}

	public boolean isUnderline() {
		return false;
	}

	public int getLineSpacePercent() {
		return myLineSpacePercent;
	}

	public int getVerticalShift() {
		return 0;
	}

	public byte getAlignment() {
		return myAlignment;
	}

	public int getLeftIndent() {
		return 0;
	}

	public int getRightIndent() {
		return 0;
	}

	public int getFirstLineIndentDelta() {
		return 0;
	}

	public int getSpaceBefore() {
		return 0;
	}

	public int getSpaceAfter() {
		return 0;
	}

	/**
	 * The values that change a layout, e.g. "Default_20_120": pages laid out under one string fit
	 * any base style with the same string.
	 */
	@Override
	public String toString() {
		return getFontFamily() + "_" + getFontSize() + "_" + myLineSpacePercent;
	}
}
