package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.zlibrary.core.util.ZLColor;
import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;
import com.gardanex.hpad.zlibrary.core.view.ZLView;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleCollection;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleDecoration;

/**
 * Measuring and drawing of text elements in the view's paint context, under the current text
 * style. The reader's view gives the margins and colours. In landscape the view shows two pages
 * side by side, each half the width.
 */
public abstract class ZLTextViewBase extends ZLView {
	private ZLTextStyle myTextStyle;
	private int myWordHeight = -1;
	private char[] myWordPartArray = new char[20];

	protected ZLTextViewBase(ZLPaintContext context) {
		super(context);
	}

	public abstract int getLeftMargin();

	public abstract int getRightMargin();

	public abstract int getTopMargin();

	public abstract int getBottomMargin();

	public abstract ZLColor getBackgroundColor();

	public abstract ZLColor getSelectedBackgroundColor();

	public abstract ZLColor getHighlightingColor();

	/**
	 * Width of one page's text in the given context.
	 */
	public abstract int getTextAreaWidth(ZLPaintContext context);

	public int getTextAreaWidth() {
		return getTextAreaWidth(Context);
	}

	/**
	 * Width of one page's text when the view is (or is not) in landscape.
	 */
	public int getTextAreaWidth(boolean landscape) {
		return (landscape ? Context.getWidth() / 2 : Context.getWidth()) - getLeftMargin() - getRightMargin();
	}

	/**
	 * Width of the view within its margins, halves not taken.
	 */
	public int getAreaWidth() {
		return Context.getWidth() - getLeftMargin() - getRightMargin();
	}

	public int getTextAreaHeight() {
		return Context.getHeight() - getTopMargin() - getBottomMargin();
	}

	public int getWidth() {
		return Context.getWidth();
	}

	public int getHeight() {
		return Context.getHeight();
	}

	/**
	 * Last x of text: of the whole view, or of its right half in landscape.
	 */
	public int getRightLine() {
		return Context.getWidth() - getRightMargin() - 1;
	}

	/**
	 * Last x of text of the left half in landscape.
	 */
	public int getRightLineForLeftPart() {
		return Context.getWidth() / 2 - getRightMargin() - 1;
	}

	/**
	 * First x of text of the right half in landscape.
	 */
	public int getLeftMarginForRightPart() {
		return Context.getWidth() / 2 + getLeftMargin();
	}

	public int getBottomLine() {
		return Context.getHeight() - getBottomMargin() - 1;
	}

	final ZLTextStyle getTextStyle() {
		return myTextStyle;
	}

	/**
	 * The font is always set on the shared context; a change of style also drops the cached word
	 * height. Null is ignored.
	 */
	final void setTextStyle(ZLTextStyle style) {
		if (style != null) {
			if (myTextStyle != style) {
				myTextStyle = style;
				myWordHeight = -1;
			}
			Context.setFont(style.getFontFamily(), style.getFontSize(), style.isBold(),
					style.isItalic(), style.isUnderline());
		}
	}

	final void resetTextStyle() {
		setTextStyle(ZLTextStyleCollection.Instance().getBaseStyle());
	}

	/**
	 * A start control decorates the current style; an end control returns to its Base.
	 */
	final void applyControl(ZLTextControlElement control) {
		if (control.IsStart) {
			final ZLTextStyleDecoration decoration =
					ZLTextStyleCollection.Instance().getDecoration(control.Kind);
			if (control instanceof ZLTextHyperlinkControlElement) {
				setTextStyle(decoration.createDecoratedStyle(myTextStyle,
						((ZLTextHyperlinkControlElement) control).Hyperlink));
			} else {
				setTextStyle(decoration.createDecoratedStyle(myTextStyle));
			}
		} else {
			setTextStyle(myTextStyle.Base);
		}
	}

	final int getWordHeight() {
		if (myWordHeight == -1) {
			myWordHeight = Context.getStringHeight() * myTextStyle.getLineSpacePercent() / 100
					+ myTextStyle.getVerticalShift();
		}
		return myWordHeight;
	}

	final int getElementWidth(ZLTextElement element, int charIndex) {
		if (element instanceof ZLTextWord) {
			return getWordWidth((ZLTextWord) element, charIndex, -1, false);
		} else if (element instanceof ZLTextImageElement) {
			return Context.imageWidth(((ZLTextImageElement) element).ImageData);
		} else if (element == ZLTextIndentElement.IndentElement) {
			return myTextStyle.getFirstLineIndentDelta();
		} else if (element instanceof ZLTextFixedHSpaceElement) {
			return Context.getSpaceWidth() * ((ZLTextFixedHSpaceElement) element).Length;
		} else if (element instanceof ZLTextHSpaceQuanElement) {
			return Context.getSpaceWidth();
		}
		return 0;
	}

	final int getElementHeight(ZLTextElement element) {
		if (element instanceof ZLTextWord) {
			return getWordHeight();
		} else if (element instanceof ZLTextImageElement) {
			return Context.imageHeight(((ZLTextImageElement) element).ImageData)
					+ Math.max(Context.getStringHeight() * (myTextStyle.getLineSpacePercent() - 100) / 100, 3);
		}
		return 0;
	}

	final int getElementDescent(ZLTextElement element) {
		return (element instanceof ZLTextWord) ? Context.getDescent() : 0;
	}

	/**
	 * Width of length chars of the word from start (-1: to its end), with a hyphen after them if
	 * asked.
	 */
	final int getWordWidth(ZLTextWord word, int start, int length, boolean addHyphenationSign) {
		if (length == -1) {
			if (start == 0 && !addHyphenationSign) {
				return word.getWidth(Context);
			}
			length = word.Length - start;
		}
		if (!addHyphenationSign) {
			return Context.getStringWidth(word.Data, word.Offset + start, length);
		}
		final char[] part = wordPart(word, start, length);
		return Context.getStringWidth(part, 0, length + 1);
	}

	private char[] wordPart(ZLTextWord word, int start, int length) {
		if (length + 1 > myWordPartArray.length) {
			myWordPartArray = new char[length + 1];
		}
		System.arraycopy(word.Data, word.Offset + start, myWordPartArray, 0, length);
		myWordPartArray[length] = '-';
		return myWordPartArray;
	}

	/**
	 * Width of the area's chars up to toCharIndex; the hyphen counts only when the whole area is.
	 */
	final int getAreaLength(ZLTextParagraphCursor paragraph, ZLTextElementArea area, int toCharIndex) {
		setTextStyle(area.Style);
		final ZLTextWord word = (ZLTextWord) paragraph.getElement(area.ElementIndex);
		int length = toCharIndex - area.CharIndex;
		boolean selectHyphenationSign = false;
		if (length >= area.Length) {
			selectHyphenationSign = area.AddHyphenationSign;
			length = area.Length;
		}
		return (length > 0) ? getWordWidth(word, area.CharIndex, length, selectHyphenationSign) : 0;
	}

	/**
	 * Draws length chars of the word from start (-1: to its end) with baseline y. The word's marks
	 * (search hits) are filled in the highlighting colour behind the chars they cover.
	 */
	final void drawWord(int x, int y, ZLTextWord word, int start, int length, boolean addHyphenationSign) {
		if (length == -1) {
			length = word.Length - start;
		}
		for (ZLTextWord.Mark mark = word.getMark(); mark != null; mark = mark.getNext()) {
			final int from = Math.max(mark.Start, start);
			final int to = Math.min(mark.Start + mark.Length, start + length);
			if (from < to) {
				final int x0 = x + Context.getStringWidth(word.Data, word.Offset + start, from - start);
				final int x1 = x0 + Context.getStringWidth(word.Data, word.Offset + from, to - from) - 1;
				Context.setFillColor(getHighlightingColor());
				Context.fillRectangle(x0, y - Context.getStringHeight() + Context.getDescent(), x1,
						y + Context.getDescent());
			}
		}
		if (!addHyphenationSign) {
			Context.drawString(x, y, word.Data, word.Offset + start, length);
		} else {
			Context.drawString(x, y, wordPart(word, start, length), 0, length + 1);
		}
	}
}
