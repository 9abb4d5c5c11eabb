/*
 * Describes how one text kind changes the style around it, read from a style element's attributes
 * in the collection's constructor. createDecoratedStyle wraps a style in a DecoratedStyle, which
 * asks Base for each value on every call and adds this decoration's change. Nested spans therefore
 * stack: base size 20, inside a -2 span, inside a +4 span, gives 22.
 */
package com.gardanex.hpad.zlibrary.text.view.style;

import com.gardanex.hpad.zlibrary.text.view.ZLTextHyperlink;
import com.gardanex.hpad.zlibrary.text.view.ZLTextStyle;

import org.xmlpull.v1.XmlPullParser;

/**
 * What a kind of text changes in the style around it: the font size by a delta, bold, italic,
 * underline (only switched on), the alignment (0 keeps it) and the added spaces and indents.
 */
public final class ZLTextStyleDecoration {
	private final int myFontSizeDelta;
	private final boolean myBold;
	private final boolean myItalic;
	private final boolean myUnderline;
	private final byte myAlignment;
	private final int mySpaceBefore;
	private final int mySpaceAfter;
	private final int myLeftIndent;
	private final int myFirstLineIndentDelta;
	private final int myVerticalShift;

	/**
	 * Read from the attributes of a style element; null gives the decoration that changes nothing.
	 */
	ZLTextStyleDecoration(XmlPullParser attributes) {
		// A missing attribute reads as "0" and so gives 0; a value that is not a number throws
		// NumberFormatException.
		myFontSizeDelta = intAttribute(attributes, "fontSizeDelta");
		// Only the exact text "true" turns the flag on; any other value or a missing attribute
		// leaves it off.
		myBold = "true".equals(attribute(attributes, "bold", null));
		myItalic = "true".equals(attribute(attributes, "italic", null));
		myUnderline = "true".equals(attribute(attributes, "underline", null));
		// The parsed int is narrowed to a byte, keeping only its low 8 bits.
		myAlignment = (byte) intAttribute(attributes, "alignment");
		mySpaceBefore = intAttribute(attributes, "spaceBefore");
		mySpaceAfter = intAttribute(attributes, "spaceAfter");
		myLeftIndent = intAttribute(attributes, "leftIndent");
		myFirstLineIndentDelta = intAttribute(attributes, "firstLineIndentDelta");
		myVerticalShift = intAttribute(attributes, "verticalShift");
	}

	private static String attribute(XmlPullParser attributes, String name, String defaultValue) {
		final String value = attributes != null ? attributes.getAttributeValue(null, name) : null;
		return value != null ? value : defaultValue;
	}

	private static int intAttribute(XmlPullParser attributes, String name) {
		return Integer.parseInt(attribute(attributes, name, "0"));
	}

	/**
	 * Keeps the base's hyperlink, so text inside a link span stays part of that link.
	 */
	public ZLTextStyle createDecoratedStyle(ZLTextStyle base) {
		return new DecoratedStyle(base, base.Hyperlink);
	}

	public ZLTextStyle createDecoratedStyle(ZLTextStyle base, ZLTextHyperlink hyperlink) {
		return new DecoratedStyle(base, hyperlink);
	}

	/**
	 * An inner class, so every decorated style reads the fields of the decoration that made it.
	 */
	private final class DecoratedStyle extends ZLTextStyle {
		DecoratedStyle(ZLTextStyle base, ZLTextHyperlink hyperlink) {
			super(base, hyperlink);
		}

		public String getFontFamily() {
			return Base.getFontFamily();
		}

		public int getFontSize() {
			return Base.getFontSize() + myFontSizeDelta;
		}

		public boolean isBold() {
			// A flag can be switched on here but never switched off once Base has it.
			return myBold || Base.isBold();
		}

		public boolean isItalic() {
			return myItalic || Base.isItalic();
		}

		public boolean isUnderline() {
			return myUnderline || Base.isUnderline();
		}

		public int getLineSpacePercent() {
			return Base.getLineSpacePercent();
		}

		public int getVerticalShift() {
			return Base.getVerticalShift() + myVerticalShift;
		}

		/**
		 * 0 means no alignment of its own, so the Base alignment is used.
		 */
		public byte getAlignment() {
			return myAlignment != 0 ? myAlignment : Base.getAlignment();
		}

		public int getLeftIndent() {
			return Base.getLeftIndent() + myLeftIndent;
		}

		/**
		 * The right indent has no decoration value and passes through unchanged.
		 */
		public int getRightIndent() {
			return Base.getRightIndent();
		}

		public int getFirstLineIndentDelta() {
			return Base.getFirstLineIndentDelta() + myFirstLineIndentDelta;
		}

		/**
		 * Spacing is not added to Base; it takes this decoration's own value, which is 0 when the
		 * attribute is missing.
		 */
		public int getSpaceBefore() {
			return mySpaceBefore;
		}

		public int getSpaceAfter() {
			return mySpaceAfter;
		}
	}
}
