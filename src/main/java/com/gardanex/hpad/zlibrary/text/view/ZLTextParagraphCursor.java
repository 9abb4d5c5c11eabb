/*
 * Builds and lays out one paragraph of a text model. On construction a Processor turns the
 * paragraph's entries into a flat list of elements: single-character words, collapsed spaces, line
 * breaks, images, style controls and fixed spaces. Saved text marks are then painted onto the
 * overlapping words. Cursors are shared through ZLTextParagraphCursorCache, keyed by model and
 * paragraph number. recalculateLayout and getLine call processTextLine, which walks the elements,
 * measures them with the shared ZLPaintContext and returns ZLTextLineInfo records. Measuring
 * relies on mutable state set along the way: the current style in mTextStyle, the font on the
 * context, and the cached word height.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.Trace;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.image.ZLImage;
import com.gardanex.hpad.zlibrary.core.image.ZLImageData;
import com.gardanex.hpad.zlibrary.core.image.ZLImageManager;
import com.gardanex.hpad.zlibrary.core.library.ZLibrary;
import com.gardanex.hpad.zlibrary.core.view.ZLPaintContext;
import com.gardanex.hpad.zlibrary.text.hyphenation.ZLTextHyphenationInfo;
import com.gardanex.hpad.zlibrary.text.hyphenation.ZLTextHyphenator;
import com.gardanex.hpad.zlibrary.text.model.ZLImageEntry;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMark;
import com.gardanex.hpad.zlibrary.text.model.ZLTextMarkCache;
import com.gardanex.hpad.zlibrary.text.model.ZLTextModel;
import com.gardanex.hpad.zlibrary.text.model.ZLTextParagraph;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleCollection;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ZLTextParagraphCursor {

    /**
     * States of the whitespace scanner in Processor.processTextEntry. They record what kind of
     * separator is pending until the next non-space character arrives.
     */
    private static final int Enter = 2;
    private static final int NO_SPACE = 0;

    private static final int SPACE = 1;

    private static final int QUANSPACE = 3;

    public final ZLTextModel Model;
    public final int Index;
    /**
     * One byte code per produced element, built only for TXT books. setElementCode fills it in
     * order and silently drops codes once it is null or full.
     */
    public byte[] mElementsCode = null;
    /**
     * Next free slot in mElementsCode. reset and clear both set it back to zero.
     */
    public int mElementCodeIndex = 0;
    /**
     * Elements of this paragraph in reading order. Layout, marks and callers address them by their
     * index in this list.
     */
    private final List<ZLTextElement> myElements = new ArrayList<ZLTextElement>();
    /**
     * Style used by every width and height measurement. It is replaced by setTextStyle as control
     * elements are met, so results depend on the order of calls.
     */
    public ZLTextStyle mTextStyle;
    protected IReader myReader;
    /**
     * Cached height of a word line in the current style; -1 means it is not computed yet.
     * setTextStyle resets it whenever the style object changes.
     */
    private int mWordHeight = -1;
    /**
     * Lines produced by recalculateLayout. Every access in this class locks the list itself.
     */
    protected final List<ZLTextLineInfo> mLineInfos = new ArrayList<ZLTextLineInfo>();

    /**
     * Created on first use by getLineCache. It holds lines computed by getLine(ZLTextWordCursor).
     */
    private ZLTextLineInfoCache mInstanceCache = null;

    /**
     * Scratch buffer for measuring a word prefix with a hyphen appended. It grows when a longer
     * part is needed and is reused between calls.
     */
    private char[] myWordPartArray = new char[20];

    private ZLTextParagraphCursor(ZLTextModel textModel, int paragraphNumber) {
        Model = textModel;
        // Out-of-range paragraph numbers are clamped to the last paragraph. With 10 paragraphs, a
        // request for 12 gives Index 9.
        Index = Math.min(paragraphNumber, Model.getParagraphsNumber() - 1);
        fill();
        // Marks are applied after fill, because they are attached to the words that fill creates.
        updateTextMark(ZLTextMarkCache.getInstance().getMarks(Model.getBookID()));
    }

    /**
     * Appends one code when the array exists and still has room; otherwise the code is ignored.
     */
    private final void setElementCode(byte code){
        if(mElementsCode != null && mElementCodeIndex < mElementsCode.length){
            mElementsCode[mElementCodeIndex++] = code;
        }
    }

    private ZLTextLineInfoCache getLineCache() {
        if (mInstanceCache == null)
            mInstanceCache = new ZLTextLineInfoCache();
        return mInstanceCache;
    }

    /**
     * Returns the cached cursor for this model and number, or builds and caches a new one. The
     * cache key is the requested number, not the clamped Index.
     */
    public static ZLTextParagraphCursor cursor(ZLTextModel textModel, int paragraphNumber) {
        ZLTextParagraphCursor cursor = ZLTextParagraphCursorCache.getInstance().get(textModel, paragraphNumber);
        if (cursor == null) {
            cursor = new ZLTextParagraphCursor(textModel, paragraphNumber);
            ZLTextParagraphCursorCache.getInstance().put(textModel, paragraphNumber, cursor);
        }
        return cursor;
    }

    /**
     * Hands the complete mark list to every cached cursor through the cache. The boolean result
     * comes from the cache.
     */
    public static boolean updateTextMarks() {
        return ZLTextParagraphCursorCache.getInstance().updateTextMarks(
                ZLTextMarkCache.getInstance().getMarks());
    }

    /**
     * Empties the cursor cache, so the next cursor() call rebuilds elements from the model.
     */
    public static void relayout() {
        ZLTextParagraphCursorCache.getInstance().clear();
    }

    /**
     * Only paragraphs of kind 0 are broken into elements. Any other kind leaves the list empty, so
     * getParagraphLength returns 0 for it.
     */
    void fill() {
        final ZLTextParagraph paragraph = Model.getParagraph(Index);
        switch (paragraph.getKind()) {
            case 0:
                (new Processor(paragraph, Index, myElements)).fill();
                break;
            default:
                break;
        }
    }

    /**
     * Drops the elements and the code array. Nothing is rebuilt until fill is called again.
     */
    void clear() {
        myElements.clear();
        mElementsCode = null;
        mElementCodeIndex = 0;
    }

    public boolean isFirst() {
        return Index == 0;
    }

    public boolean isLast() {
        // Uses >= rather than ==, so Index values at or past the model's end all count as last.
        return Index + 1 >= Model.getParagraphsNumber();
    }

    public boolean isEndOfSection() {
        return Model.getParagraph(Index).getKind() == 4;
    }

    public int getParagraphLength() {
        return myElements.size();
    }

    public ZLTextParagraphCursor previous() {
        return isFirst() ? null : cursor(Model, Index - 1);
    }

    public ZLTextParagraphCursor next() {
        return isLast() ? null : cursor(Model, Index + 1);
    }

    /**
     * Returns null for a negative or too-large index instead of throwing. Layout loops depend on
     * this null when they peek past either end.
     */
    public ZLTextElement getElement(int index) {
        ZLTextElement pElement = null;
        try {
            pElement = ((index >= 0) && (index < myElements.size())) ? myElements.get(index) : null;
        } catch (IndexOutOfBoundsException e) {
        }
        return pElement;
    }

    ZLTextParagraph getParagraph() {
        return Model.getParagraph(Index);
    }

    public int getParagraphIndex() {
        return Index;
    }

    @Override
    public String toString() {
        return "ZLTextParagraphCursor [" + Index + " (0.." + myElements.size() + ")]";
    }

    @Override
    public boolean equals(Object obj) {
        boolean blRet = false;
        if (obj instanceof ZLTextParagraphCursor) {
            ZLTextParagraphCursor paragraph = (ZLTextParagraphCursor) obj;
            if (getParagraphIndex() == paragraph.getParagraphIndex()) {
                blRet = true;
            } else {
                blRet = false;
            }
        }

        return blRet;
    }

    /**
     * Clears the per-element state through element.reset and discards the TXT code array. It
     * returns true on every path.
     */
    public boolean reset() {
        Iterator<ZLTextElement> itElementIterator = myElements.iterator();
        while (itElementIterator.hasNext()) {
            ZLTextElement element = itElementIterator.next();
            if (element != null) {
                element.reset();
            }
        }
        mElementCodeIndex = 0;
        mElementsCode = null;

        return true;
    }

    /**
     *@param marks 指定段落(this)的文字标记列表
     *
     */
    public final void applyTextMark(List<ZLTextMark> marks) {
        // With an empty list nothing happens at all; word marks are only touched when at least one
        // mark is given.
        if (marks.size() > 0) {
            // The pivot is the smallest possible mark for this paragraph, at offset 0 with length
            // 0. The list must be sorted by compareTo, so this paragraph's marks start at the
            // first entry not below the pivot.
            ZLTextMark pivot = new ZLTextMark(Model.getBookID(),
                    getParagraphIndex(),
                    0,
                    0);
            int fromIndex = 0;
            for (; fromIndex < marks.size() && marks.get(fromIndex).compareTo(pivot) < 0; ++fromIndex);

            int toIndex = fromIndex;
            // Extends the run while the marks still belong to this paragraph. Marks in [fromIndex,
            // toIndex) are the only ones tested against words.
            for (;
                    toIndex != marks.size() &&
                    marks.get(toIndex).ParagraphIndex == getParagraphIndex();
                    ++toIndex);

            // Old marks on the words are always cleared, then the marks that fall in this
            // paragraph, if any, are added.
            Iterator<ZLTextElement> itElementIterator = myElements.iterator();
            while (itElementIterator.hasNext()) {
                ZLTextElement element = itElementIterator.next();
                if (element != null && element instanceof ZLTextWord) {
                    ZLTextWord word = (ZLTextWord) element;
                    word.clearTextMark();
                    for (int i = fromIndex; i < toIndex; ++i) {
                        final ZLTextMark mark = marks.get(i);
                        // mark overlaps this word
                        if (mark.Offset < word.getOffSet() + word.Length &&
                                mark.Offset + mark.Length > word.getOffSet()) {
                            // The mark is clipped to the word, giving a start relative to the word
                            // and an overlap length. Word at offset 10 with length 5 and a mark at
                            // offset 12 with length 10: start max(2,0)=2, length
                            // min(22,15)-max(12,10)=3, so chars 2..4 are marked.
                            word.addMark(
                                    Math.max(mark.Offset - word.getOffSet(), 0),
                                    Math.min(mark.Offset + mark.Length, word.getOffSet() + word.Length) - Math.max(mark.Offset, word.getOffSet()),
                                    4);
                        }
                    }
                }
            }
        }
    }

    /**
     * A null or empty list leaves the words untouched. The result is always true.
     */
    public boolean updateTextMark(List<ZLTextMark> marks) {
        if (marks != null && marks.size() > 0) {
            applyTextMark(marks);
        }

        return true;
    }

    /**
     * Rebuilds mLineInfos from element 0, holding both this cursor's monitor and the list's lock.
     * If the text area is 10 pixels wide or less, the list is left empty.
     */
    public final synchronized boolean recalculateLayout() {
        Trace.DBGMSG(1,
                "ZLTextParagraphCursorLayout::recalculateLayout:%d\n", getParagraphIndex());
        boolean isSuccess = true;
        synchronized (mLineInfos) {
            mLineInfos.clear();
            final ZLPaintContext context = ZLibrary.Instance()
                    .getPaintContext();
            // reset also discards mElementsCode. For TXT books the codes built during fill do not
            // survive a relayout.
            reset();
            if (getTextAreaWidth(context) > 10) {
                final ZLTextWordCursor endCursor = new ZLTextWordCursor();
                final ZLTextWordCursor startCursor = new ZLTextWordCursor();
                startCursor.setCursor(this);
                startCursor.moveTo(0, 0);
                endCursor.setCursor(startCursor);

                resetTextStyle(context);
                // Controls that come before the start word are applied first, so the first line
                // begins in the right style.
                int wordIndex = startCursor.getElementIndex();
                // apply the control elements before the start word
                applyControls(context, this, 0, wordIndex);
                ZLTextLineInfo info = new ZLTextLineInfo(this,
                        wordIndex,
                        startCursor.getCharIndex(),
                        getTextStyle());
                final int endIndex = info.ParagraphCursorLength;
                // Each line starts where the previous one ended. The loop stops once a line's
                // EndElementIndex reaches the paragraph length.
                while (info.EndElementIndex != endIndex) {
                    info = processTextLine(this,
                            info.EndElementIndex,
                            info.EndCharIndex,
                            endIndex,
                            context);
                    startCursor.moveTo(info.EndElementIndex, info.EndCharIndex);
                    mLineInfos.add(info);
                }

                // Leaves the cursor in the base style, so later measurements do not inherit the
                // style of the last control.
                resetTextStyle(context);
                endCursor.setCursor(startCursor);
            }
        }
        Trace.DBGMSG(1,
                "ZLTextParagraphCursorLayout::recalculateLayout:LineCount %d\n", mLineInfos.size());
        return isSuccess;
    }

    /**
     * Fits as many elements as possible, starting at (startIndex, startCharIndex), into the text
     * area width. Breaks are allowed only at chosen points. An overflowing word is hyphenated when
     * a prefix fits. The returned info holds the end position, width, height, descent, space count
     * and indents. The method changes mTextStyle and the context font as it goes.
     */
    private ZLTextLineInfo processTextLine(ZLTextParagraphCursor paragraphCursor,
            int startIndex, int startCharIndex, int endIndex, ZLPaintContext context) {
        final ZLTextLineInfo info = new ZLTextLineInfo(paragraphCursor,
                startIndex,
                startCharIndex,
                getTextStyle());
        IReader myReader = (IReader) IReader.getInstance();
        int currentElementIndex = startIndex;
        int currentCharIndex = startCharIndex;

        // A line counts as first only when it starts at the very beginning of the paragraph.
        final boolean isFirstLine = startIndex == 0 && startCharIndex == 0;

        if (info.StartStyle == null) {
            resetTextStyle(context);
        }

        int cur_index = 0;
        // On the first line, leading control elements are applied and skipped. cur_index counts
        // those that open a style. RealStart then points at the first non-control element.
        if (isFirstLine) {
            resetTextStyle(context);
            ZLTextElement element = paragraphCursor.getElement(currentElementIndex);
            while (element instanceof ZLTextControlElement) {
                applyControl(context, (ZLTextControlElement) element);
                if (((ZLTextControlElement) element).IsStart) {
                    cur_index++;
                }
                ++currentElementIndex;
                currentCharIndex = 0;
                if (currentElementIndex == endIndex) {
                    break;
                }
                element = paragraphCursor.getElement(currentElementIndex);
            }

            info.StartStyle = getTextStyle();
            info.RealStartElementIndex = currentElementIndex;
            info.RealStartCharIndex = currentCharIndex;
            // Paragraph starts in TXT books get an extra indent of two font sizes.
            if (myReader.isTXT_Book()) {
                info.LeftIndent += getTextStyle().getFontSize() * 2;
            }

        }
        info.LeftIndent += getTextStyle().getLeftIndent();
        // On a first line with fewer than two leading start controls, LeftIndent is overwritten,
        // dropping any indents added before. With font size 20 and one start control, LeftIndent
        // becomes 40.
        if (isFirstLine && cur_index >= 2) {
            info.LeftIndent += getTextStyle().getFirstLineIndentDelta();
        } else if (isFirstLine && cur_index < 2) {
            info.LeftIndent = getTextStyle().getFontSize() * 2;
        }

        // A line that starts right after a line-break element is a new text line inside the
        // paragraph. It gets the same two-font-size indent.
        if (!isFirstLine) {
            if (currentElementIndex != 0) {
                int temp_int = currentElementIndex - 1;
                ZLTextElement temp_ele = paragraphCursor.getElement(temp_int);
                paragraphCursor.getElement(currentElementIndex);
                if (temp_ele == ZLTextHSpaceElement.HEnter) {
                    info.LeftIndent += getTextStyle().getFontSize() * 2;
                }
            }
        }

        info.Width = info.LeftIndent;
        // RealStartElementIndex comes from the ZLTextLineInfo constructor unless the first-line
        // branch set it. Reaching endIndex here means only controls were left, and the line is
        // empty.
        if (info.RealStartElementIndex != endIndex) {
            int newWidth = info.Width;
            int newHeight = info.Height;
            int newDescent = info.Descent;
            // The right indent of the current style shrinks the usable width. The left indent is
            // already in info.Width.
            int maxWidth = getTextAreaWidth(context) - getTextStyle().getRightIndent();

            boolean wordOccurred = false;
            boolean isVisible = false;
            int lastSpaceWidth = 0;
            int internalSpaceCounter = 0;
            boolean removeLastSpace = false;
            for (; ; ) {
                ZLTextElement element = paragraphCursor.getElement(currentElementIndex);
                // A line break ends the line at once. EndElementIndex, last set at the break point
                // just before it, is advanced past the break. For word i followed by a break at
                // i+1, the line ends at i+2.
                if (element == ZLTextHSpaceElement.HEnter) {
                    info.EndElementIndex++;
                    info.EndCharIndex = 0;
                    return info;
                }
                // Width uses the style active before this element's control is applied. Height and
                // descent keep the maximum seen on the line.
                newWidth += getElementWidth(context, element, currentCharIndex);
                final int eltHeight = getElementHeight(context, element);
                if (newHeight < eltHeight) {
                    newHeight = eltHeight;
                }
                final int eltDescent = getElementDescent(context, element);
                if (newDescent < eltDescent) {
                    newDescent = eltDescent;
                }
                // A space after a word adds one space width and counts as an internal space.
                // Spaces that repeat or come first add nothing here. A full-width space element
                // also gets its own width from getElementWidth.
                if (element == ZLTextHSpaceQuanElement.HSpaceQuan) {
                    if (wordOccurred) {
                        wordOccurred = false;

                        internalSpaceCounter++;
                        lastSpaceWidth = context.getSpaceWidth();
                        newWidth += lastSpaceWidth;
                    }
                } else if (element == ZLTextHSpaceElement.HSpace) {
                    if (wordOccurred) {
                        wordOccurred = false;
                        internalSpaceCounter++;
                        lastSpaceWidth = context.getSpaceWidth();
                        newWidth += lastSpaceWidth;
                    }
                } else if (element instanceof ZLTextWord) {
                    wordOccurred = true;
                    isVisible = true;
                } else if (element instanceof ZLTextControlElement) {
                    applyControl(context, (ZLTextControlElement) element);
                } else if (element instanceof ZLTextImageElement) {
                    wordOccurred = true;
                    isVisible = true;
                }

                // An overflow ends the line only when a break point has already been recorded.
                // Otherwise an element wider than the line is kept, so the line always advances.
                if (newWidth > maxWidth) {
                    if (info.EndElementIndex != startIndex) {
                        break;
                    }
                }

                final ZLTextElement previousElement = element;

                ++currentElementIndex;
                currentCharIndex = 0;


                // A break point follows each element whose successor is not an image, not a
                // control, and not a word that follows a non-word. So breaks fall before spaces
                // and between adjacent words, and a space stays with the word before it.
                boolean beLastElement = (currentElementIndex == endIndex);

                if (!beLastElement) {
                    element = paragraphCursor.getElement(currentElementIndex);
                    beLastElement = !(element instanceof ZLTextWord &&
                            !(previousElement instanceof ZLTextWord)) &&
                            !(element instanceof ZLTextImageElement) &&
                            !(element instanceof ZLTextControlElement);
                }
                // Commits the line up to this break point. Later elements are only trial additions
                // until the next break point commits them.
                if (beLastElement) {
                    info.IsVisible = isVisible;
                    info.Width = newWidth;
                    if (info.Height < newHeight) {
                        info.Height = newHeight;
                    }
                    if (info.Descent < newDescent) {
                        info.Descent = newDescent;
                    }
                    info.EndElementIndex = currentElementIndex;
                    info.EndCharIndex = currentCharIndex;
                    info.SpaceCounter = internalSpaceCounter;
                    // True when the committed line ends in a counted space. That space's width and
                    // count are removed below. For "ab cd" the break after "ab" is committed with
                    // no trailing space.
                    removeLastSpace = !wordOccurred && (internalSpaceCounter > 0);
                }

                if (currentElementIndex == endIndex) {
                    break;
                }
            }

            // When the loop stopped early on an overflowing word, that word's width is taken back
            // out and a hyphenated prefix is looked for. This is done only for words over 3
            // characters with more than two spaces of room left.
            if (currentElementIndex != endIndex) {
                final ZLTextElement element = paragraphCursor.getElement(currentElementIndex);
                if (element instanceof ZLTextWord) {
                    final ZLTextWord word = (ZLTextWord) element;
                    newWidth -= getWordWidth(context, word, currentCharIndex);
                    int spaceLeft = maxWidth - newWidth;
                    if ((word.Length > 3) && (spaceLeft > 2 * context.getSpaceWidth())) {

                        final ZLTextHyphenationInfo info2 =
                                ZLTextHyphenator.Instance().getInfo(word);
                        // Tries positions from the end backwards, so the longest prefix that fits
                        // wins. A hyphen is added to the measurement unless the prefix already
                        // ends with '-'.
                        int hyphenationPosition = word.Length - 1;
                        int subwordWidth = 0;
                        while (hyphenationPosition > 0) {
                            if (info2.isHyphenationPossible(hyphenationPosition)) {
                                // For an 8-character word and 50 pixels of room, positions 7, 6
                                // and so on are tried until a permitted one measures 50 or less.
                                subwordWidth = getWordWidth(
                                        context,
                                        word,
                                        0,
                                        hyphenationPosition,
                                        word.Data[word.Offset + hyphenationPosition - 1] != '-'
                                        );
                                if (subwordWidth <= spaceLeft) {
                                    break;
                                }
                            }
                            --hyphenationPosition;
                        }
                        // The line now ends inside the word. The next line starts at EndCharIndex
                        // in the same element.
                        if (hyphenationPosition > 0) {
                            info.IsVisible = true;
                            info.Width = newWidth + subwordWidth;
                            if (info.Height < newHeight) {
                                info.Height = newHeight;
                            }
                            if (info.Descent < newDescent) {
                                info.Descent = newDescent;
                            }
                            info.EndElementIndex = currentElementIndex;
                            info.EndCharIndex = hyphenationPosition;
                            info.SpaceCounter = internalSpaceCounter;
                            removeLastSpace = false;
                        }
                    }
                }
            }

            // Drops the trailing space committed at the last break point.
            if (removeLastSpace) {
                info.Width -= lastSpaceWidth;
                info.SpaceCounter--;
            }

            // Space before the paragraph is added to the first line's height, using the style that
            // was active when its content began.
            if (isFirstLine) {
                info.Height += info.StartStyle.getSpaceBefore();
            }

            // The last line of the paragraph carries the spacing after it, taken from the style
            // active at its end.
            if (info.isEndOfParagraph()) {
                info.VSpaceAfter = getTextStyle().getSpaceAfter();
            }
        } else {
            // An empty line ends where its real content would start, which after leading controls
            // is the paragraph end.
            info.EndElementIndex = info.RealStartElementIndex;
            info.EndCharIndex = info.RealStartCharIndex;
        }
        return info;
    }

    final ZLTextStyle getTextStyle() {
        return mTextStyle;
    }

    final void setTextStyle(ZLPaintContext context, final ZLTextStyle style) {
        if (style != null) {
            // The font is always set on the shared context. A change of the style object also
            // drops the cached word height. A null style is ignored.
            if (mTextStyle != style) {
                mTextStyle = style;
                mWordHeight = -1;
            }
            context.setFont(style.getFontFamily(), style
                    .getFontSize(), style.isBold(), style.isItalic(),
                    style.isUnderline());
        }
    }

    /**
     * Returns to the base style of the style collection and sets its font on the context.
     */
    final void resetTextStyle(ZLPaintContext context) {
        setTextStyle(context, ZLTextStyleCollection.Instance().getBaseStyle());
    }

    /**
     * A start control stacks its decoration on the current style; hyperlinks also pass their link.
     * An end control returns to the current style's Base. Controls must nest for the styles to
     * unwind correctly.
     */
    void applyControl(ZLPaintContext context, ZLTextControlElement control) {
        if (control.IsStart) {
            final ZLTextStyleDecoration decoration =
                    ZLTextStyleCollection.Instance().getDecoration(control.Kind);
            if (control instanceof ZLTextHyperlinkControlElement) {
                setTextStyle(context, decoration.createDecoratedStyle(
                        mTextStyle, ((ZLTextHyperlinkControlElement) control).Hyperlink));
            } else {
                setTextStyle(context, decoration.createDecoratedStyle(mTextStyle));
            }
        } else {
            // If Base is null, setTextStyle leaves the style unchanged.
            setTextStyle(context, mTextStyle.Base);
        }
    }

    /**
     * Applies every control in [startIndex, endIndex) in order, skipping other elements.
     * startIndex must not exceed endIndex.
     */
    void applyControls(ZLPaintContext context, ZLTextParagraphCursor cursor,
            int startIndex, int endIndex) {
        while (startIndex != endIndex) {
            final ZLTextElement element = cursor.getElement(startIndex);
            if (element instanceof ZLTextControlElement) {
                applyControl(context, (ZLTextControlElement) element);
            }
            ++startIndex;
        }
    }

    /**
     * Intrinsic width of one element in the current style. A word is measured from charIndex on,
     * so a split word counts only its remaining part.
     */
    final int getElementWidth(ZLPaintContext context, ZLTextElement element, int charIndex) {
        if (element instanceof ZLTextWord) {
            return getWordWidth(context, (ZLTextWord) element, charIndex);
        } else if (element instanceof ZLTextImageElement) {
            return context.imageWidth(((ZLTextImageElement) element).ImageData);
        } else if (element == ZLTextIndentElement.IndentElement) {
            return mTextStyle.getFirstLineIndentDelta();
        } else if (element instanceof ZLTextFixedHSpaceElement) {
            return context.getSpaceWidth() * ((ZLTextFixedHSpaceElement) element).Length;
        } else if (element instanceof ZLTextHSpaceQuanElement) {

            return context.getSpaceWidth();
        }

        // Any other element (spaces, line breaks, controls) has no intrinsic width.
        // processTextLine adds inter-word space widths itself.
        return 0;
    }

    /**
     * Words use the cached line height of the current style. Other non-image elements add no
     * height.
     */
    final int getElementHeight(ZLPaintContext context, ZLTextElement element) {
        if (element instanceof ZLTextWord) {
            return getWordHeight(context);
        } else if (element instanceof ZLTextImageElement) {
            // Images get extra room equal to the line-spacing excess, at least 3. Text height 20
            // at 120% adds 4; at 100% the excess is 0, so 3 is added.
            return context.imageHeight(((ZLTextImageElement) element).ImageData) +
                    Math.max(context.getStringHeight() * (mTextStyle.getLineSpacePercent() - 100)
                            / 100, 3);
        }
        return 0;
    }

    final int getElementDescent(ZLPaintContext context, ZLTextElement element) {
        if (element instanceof ZLTextWord) {
            return context.getDescent();
        } else {
            return 0;
        }
    }

    /**
     * Start 0 uses the word's own width. Any other start measures the tail from that character to
     * the end.
     */
    final int getWordWidth(ZLPaintContext context, ZLTextWord word, int start) {
        return (start == 0)
                ? word.getWidth(context)
                : context.getStringWidth(word.Data, word.Offset + start, word.Length - start);
    }

    /**
     * Measures exactly length characters starting at start, with no hyphen.
     */
    final int getWordWidth(ZLPaintContext context, ZLTextWord word, int start, int length) {
        return context.getStringWidth(word.Data, word.Offset + start, length);
    }

    /**
     * Returns 0 for a null word. length -1 means "to the end of the word"; with start 0 that takes
     * the word's own width.
     */
    final int getWordWidth(ZLPaintContext context,
            ZLTextWord word, int start, int length, boolean addHyphenationSign) {
        int returnWidth = 0;
        if (word != null) {
            if (length == -1) {
                if (start == 0) {
                    return word.getWidth(context);
                }
                length = word.Length - start;
            }

            if (!addHyphenationSign) {
                returnWidth = context.getStringWidth(word.Data, word.Offset + start, length);
            } else {
                // Copies the part into the shared buffer and appends '-'. For length 25 the
                // 20-char buffer is replaced by a 26-char one and kept.
                char[] part = myWordPartArray;
                if (length + 1 > part.length) {
                    part = new char[length + 1];
                    myWordPartArray = part;
                }
                System.arraycopy(word.Data, word.Offset + start, part, 0, length);
                part[length] = '-';
                returnWidth = context.getStringWidth(part, 0, length + 1);
            }
        }
        return returnWidth;
    }

    /**
     * Width of a selected area from its start up to toCharIndex. The area's style is set first, so
     * the measurement uses its font; mTextStyle keeps it afterwards.
     */
    int getAreaLength(ZLPaintContext context,
            ZLTextParagraphCursor paragraph, ZLTextElementArea area, int toCharIndex) {
        setTextStyle(context, area.Style);
        final ZLTextWord word = (ZLTextWord) paragraph.getElement(area.ElementIndex);
        int length = toCharIndex - area.CharIndex;
        boolean selectHyphenationSign = false;
        // Reaching the area's end clamps to its length and includes the hyphen if the area has
        // one. With CharIndex 3 and Length 5: toCharIndex 6 measures 3 chars without a hyphen;
        // toCharIndex 10 measures all 5, with a hyphen if AddHyphenationSign is set.
        if (length >= area.Length) {
            selectHyphenationSign = area.AddHyphenationSign;
            length = area.Length;
        }
        return (length > 0)
                ? getWordWidth(context, word, area.CharIndex, length, selectHyphenationSign)
                : 0;
    }

    /**
     * Height is text height scaled by the line-spacing percent, plus the vertical shift, using
     * integer division. Height 20, 150% and shift 2 give 32.
     */
    final int getWordHeight(ZLPaintContext context) {
        if (mWordHeight == -1) {
            final ZLTextStyle textStyle = mTextStyle;
            mWordHeight = context.getStringHeight() *
                    textStyle.getLineSpacePercent() / 100 + textStyle.getVerticalShift();
        }
        return mWordHeight;
    }

    /**
     * Screen height minus the reader's top and bottom margins.
     */
    int getTextAreaHeight(ZLPaintContext context) {
        return context.getHeight() - getTopMargin() - getBottomMargin();
    }

    /**
     * In landscape only half the context width is used before margins are subtracted. Width 1280
     * with margins 20 and 20 gives 600.
     */
    int getTextAreaWidth(ZLPaintContext context) {
        if (ReaderActivity.getInstance().beLandScreen())
            return context.getWidth() / 2 - getLeftMargin() - getRightMargin();
        else
            return context.getWidth() - getLeftMargin() - getRightMargin();
    }

    /**
     * Margins are read on every call from the reader's options, so option changes apply at the
     * next layout.
     */
    public int getLeftMargin() {
        return ((IReader) IReader.getInstance()).LeftMarginOption.getValue();
    }

    public int getRightMargin() {
        return ((IReader) IReader.getInstance()).RightMarginOption.getValue();
    }

    public int getTopMargin() {
        return ((IReader) IReader.getInstance()).TopMarginOption.getValue();
    }

    public int getBottomMargin() {
        return ((IReader) IReader.getInstance()).BottomMarginOption.getValue();
    }

    /**
     * Looks up, by equals, the stored line matching info. Returns null when info is null or there
     * is no match.
     */
    public ZLTextLineInfo getLineInfo(ZLTextLineInfo info) {
        ZLTextLineInfo info2 = null;
        if (info != null) {
            synchronized (mLineInfos) {
                Iterator<ZLTextLineInfo> itFindInfos = mLineInfos.iterator();
                while (itFindInfos.hasNext()) {
                    final ZLTextLineInfo tmp = itFindInfos.next();
                    if (tmp != null && info.equals(tmp)) {
                        info2 = tmp;
                        break;
                    }
                }
            }
        }
        return info2;
    }

    /**
     * Returns the live list, not a copy. A caller that iterates should lock the list, since
     * recalculateLayout clears and refills it under that lock.
     */
    public synchronized List<ZLTextLineInfo> getLines() {
        synchronized (mLineInfos) {
            return mLineInfos;
        }
    }

    /**
     * Lines are cached by start word and paragraph index. On a miss the line is laid out with this
     * cursor's elements, so result must point into this paragraph.
     */
    public ZLTextLineInfo getLine(ZLTextWordCursor result) {
        ZLTextLineInfo info = null;
        final ZLPaintContext context = ZLibrary.Instance()
                .getPaintContext();
        if (result != null) {
            info = getLineCache().get(result, result.getParagraphIndex());
            if (info == null) {
                final int endIndex = result.getParagraphCursor().getParagraphLength();
                info = processTextLine(this,
                        result.getElementIndex(),
                        result.getCharIndex(),
                        endIndex,
                        context);
                // Stores under the info's own start word and paragraph, which is the key the
                // lookup above uses.
                getLineCache().put(info.getStartWord(), info.getParagraphIndex(), info);
            }
        }
        return info;
    }

    /**
     * Same layout as getLine(ZLTextWordCursor), but with the given context and without the line
     * cache.
     */
    public ZLTextLineInfo getLine(ZLTextWordCursor result, ZLPaintContext context) {
        ZLTextLineInfo info = null;
        if (result != null) {
            final int endIndex = result.getParagraphCursor().getParagraphLength();
            info = processTextLine(this,
                    result.getElementIndex(),
                    result.getCharIndex(),
                    endIndex,
                    context);
        }
        return info;
    }

    /**
     * Only writes a debug trace when the cursor is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Trace.DBGMSG(2, "ZLTextParagraphCursor.finalize %d", getParagraphIndex());
    }

    /**
     * Fills the caller's info in place, using a fixed view width and word height instead of the
     * text area and style metrics.
     */
    public void getLine_For_TXT(ZLTextWordCursor result, ZLPaintContext context,
            int view_width, int word_height, ZLTextLineInfo info) {
        if (result != null) {
            final int endIndex = result.getParagraphCursor().getParagraphLength();
            processTextLine_For_TXT(this, info, result.getElementIndex(), result.getCharIndex(),
                    endIndex, context, view_width, word_height);
        }

    }

    /**
     * Line filling for TXT books, in the same shape as processTextLine. The differences are these.
     * The info is reused, the base style is restored on every line, and first lines always get two
     * font sizes of indent but no style indents. Every element counts the fixed word_height.
     * Images add no width. Leading controls are not consumed.
     */
    private void processTextLine_For_TXT(ZLTextParagraphCursor paragraphCursor,
            ZLTextLineInfo infofal, int startIndex, int startCharIndex, int endIndex,
            ZLPaintContext context, int view_width, int word_height) {
        final ZLTextLineInfo info = infofal;
        // setLineInfo re-initialises the reused object, including the RealStart fields that are
        // read below on later lines.
        info.setLineInfo(paragraphCursor, startIndex, startCharIndex, getTextStyle());

        int currentElementIndex = startIndex;
        int currentCharIndex = startCharIndex;
        final boolean isFirstLine = startIndex == 0 && startCharIndex == 0;

        // The style is reset on each line, so a control that opened on an earlier line is not in
        // effect here unless it appears again.
        resetTextStyle(context);
        if (isFirstLine) {
            info.StartStyle = getTextStyle();
            info.RealStartElementIndex = currentElementIndex;
            info.RealStartCharIndex = currentCharIndex;
            info.LeftIndent += getTextStyle().getFontSize() * 2;
        }

        if (!isFirstLine) {
            if (currentElementIndex != 0) {
                int temp_int = currentElementIndex - 1;
                ZLTextElement temp_ele = paragraphCursor.getElement(temp_int);
                if (temp_ele == ZLTextHSpaceElement.HEnter) {
                    info.LeftIndent += getTextStyle().getFontSize() * 2;
                }
            }
        }
        info.Width = info.LeftIndent;
        if (info.RealStartElementIndex != endIndex) {
            int newWidth = info.Width;
            int newHeight = info.Height;
            int newDescent = info.Descent;
            // The caller's view width replaces getTextAreaWidth; right indents are not subtracted.
            final int maxWidth = view_width;
            boolean wordOccurred = false;
            boolean isVisible = false;
            int lastSpaceWidth = 0;
            int internalSpaceCounter = 0;
            boolean removeLastSpace = false;
            for (; ;) {
                int eWidth = 0;
                final ZLTextElement element = paragraphCursor.getElement(currentElementIndex);
                if (element == ZLTextHSpaceElement.HEnter) {
                    info.EndElementIndex++;
                    info.EndCharIndex = 0;
                    return;
                }

                // Widths are computed here rather than through getElementWidth, so image elements
                // contribute 0 width.
                if (element instanceof ZLTextWord) {
                    final ZLTextWord word = (ZLTextWord) element;
                    eWidth = word.getWidth(context);
                } else if (element instanceof ZLTextHSpaceQuanElement) {
                    eWidth = context.getSpaceWidth();
                } else if (element == ZLTextIndentElement.IndentElement) {
                    eWidth = mTextStyle.getFirstLineIndentDelta();
                } else if (element instanceof ZLTextFixedHSpaceElement) {
                    eWidth =
                            context.getSpaceWidth() * ((ZLTextFixedHSpaceElement) element).Length;
                }

                newWidth += eWidth;
                // Every element, including spaces and controls, raises the line height to
                // word_height.
                if (newHeight < word_height) {
                    newHeight = word_height;
                }
                final int eltDescent = getElementDescent(context, element);
                if (newDescent < eltDescent) {
                    newDescent = eltDescent;
                }

                if (element instanceof ZLTextWord) {
                    wordOccurred = true;
                    isVisible = true;
                } else if (element == ZLTextHSpaceElement.HSpace) {
                    if (wordOccurred) {
                        wordOccurred = false;
                        internalSpaceCounter++;
                        lastSpaceWidth = context.getSpaceWidth();
                        newWidth += lastSpaceWidth;
                    }
                } else if (element == ZLTextHSpaceQuanElement.HSpaceQuan) {
                    if (wordOccurred) {
                        wordOccurred = false;
                        internalSpaceCounter++;
                        lastSpaceWidth = context.getSpaceWidth();
                        newWidth += lastSpaceWidth;
                    }
                } else if (element instanceof ZLTextControlElement) {
                    applyControl(context, (ZLTextControlElement) element);
                } else if (element instanceof ZLTextImageElement) {
                    wordOccurred = true;
                    isVisible = true;
                }

                if (newWidth > maxWidth) {
                    if (info.EndElementIndex != startIndex) {
                        break;
                    }
                }

                final ZLTextElement previousElement = element;
                ++currentElementIndex;

                currentCharIndex = 0;
                boolean beLastElement = (currentElementIndex == endIndex);
                if (!beLastElement) {
                    ZLTextElement el = paragraphCursor.getElement(currentElementIndex);
                    beLastElement = !(el instanceof ZLTextWord &&
                            !(previousElement instanceof ZLTextWord)) &&
                            !(el instanceof ZLTextImageElement) &&
                            !(el instanceof ZLTextControlElement);
                }
                if (beLastElement) {
                    info.IsVisible = isVisible;
                    info.Width = newWidth;
                    if (info.Height < newHeight) {
                        info.Height = newHeight;
                    }
                    if (info.Descent < newDescent) {
                        info.Descent = newDescent;
                    }
                    info.EndElementIndex = currentElementIndex;
                    info.EndCharIndex = currentCharIndex;
                    info.SpaceCounter = internalSpaceCounter;
                    removeLastSpace = !wordOccurred && (internalSpaceCounter > 0);
                }

                if (currentElementIndex == endIndex) {
                    break;
                }
            }

            // Hyphenation works as in processTextLine, measured against view_width.
            if (currentElementIndex != endIndex) {
                final ZLTextElement element = paragraphCursor.getElement(currentElementIndex);
                if (element instanceof ZLTextWord) {
                    final ZLTextWord word = (ZLTextWord) element;
                    newWidth -= getWordWidth(context, word, currentCharIndex);
                    int spaceLeft = maxWidth - newWidth;
                    if ((word.Length > 3) && (spaceLeft > 2 * context.getSpaceWidth())) {
                        final ZLTextHyphenationInfo info2 =
                                ZLTextHyphenator.Instance().getInfo(word);
                        int hyphenationPosition = word.Length - 1;
                        int subwordWidth = 0;
                        while (hyphenationPosition > 0) {
                            if (info2.isHyphenationPossible(hyphenationPosition)) {
                                subwordWidth = getWordWidth(context, word, 0, hyphenationPosition,
                                        word.Data[word.Offset + hyphenationPosition - 1] != '-');
                                if (subwordWidth <= spaceLeft) {
                                    break;
                                }
                            }
                            --hyphenationPosition;
                        }
                        if (hyphenationPosition > 0) {
                            info.IsVisible = true;
                            info.Width = newWidth + subwordWidth;
                            if (info.Height < newHeight) {
                                info.Height = newHeight;
                            }
                            if (info.Descent < newDescent) {
                                info.Descent = newDescent;
                            }
                            info.EndElementIndex = currentElementIndex;
                            info.EndCharIndex = hyphenationPosition;
                            info.SpaceCounter = internalSpaceCounter;
                            removeLastSpace = false;
                        }
                    }
                }
            }

            if (removeLastSpace) {
                info.Width -= lastSpaceWidth;
                info.SpaceCounter--;
            }

            if (isFirstLine) {
                info.Height += info.StartStyle.getSpaceBefore();
            }

            if (info.isEndOfParagraph()) {
                info.VSpaceAfter = getTextStyle().getSpaceAfter();
            }
        } else {
            info.EndElementIndex = info.RealStartElementIndex;
            info.EndCharIndex = info.RealStartCharIndex;
        }
    }

    /**
     * Turns one paragraph's entries into elements in the cursor's list. As an inner class it
     * writes the outer cursor's mElementsCode through setElementCode.
     */
    private final class Processor {
        private final ZLTextParagraph myParagraph;
        private final List<ZLTextElement> myElements;
        /**
         * Count of text characters seen in earlier text entries of the paragraph. Adding it to a
         * position within the entry gives the paragraph-relative offset stored in each word.
         */
        private int myOffset;

        private Processor(ZLTextParagraph paragraph, int paragraphNumber,
                final List<ZLTextElement> elements) {
            myParagraph = paragraph;
            myElements = elements;
            myOffset = 0;
        }

        /**
         * Walks the entries once, in order, appending to the shared list. Entry types other than
         * those handled below are skipped.
         */
        void fill() {
            final List<ZLTextElement> elements = myElements;
            // Number of control and fixed-space elements since the last text entry. It is passed
            // on so their codes can come first when the code array is created.
            int iControl = 0;
            final ZLTextParagraph.EntryIterator it = myParagraph.iterator();
            while (it.hasNext()) {
                it.next();
                switch (it.getType()) {
                    // Text entries are split into words and separators. The pending control count
                    // restarts afterwards.
                    case 1:
                        processTextEntry(it.getTextData(), it.getTextOffset(), it.getTextLength(),
                                iControl);
                        iControl = 0;
                        break;
                    case 2:
                        // Images whose image or image data is missing produce no element.
                        final ZLImageEntry imageEntry = it.getImageEntry();
                        final ZLImage image = imageEntry.getImage();
                        if (image != null) {
                            final ZLImageData imageData =
                                    ZLImageManager.Instance().getImageData(image);
                            if (imageData != null) {
                                elements.add(new ZLTextImageElement(imageEntry.Id, imageData));
                            }
                        }
                        break;
                    case 3:
                        // A start control with a nonzero hyperlink type becomes a hyperlink
                        // element. The break skips the iControl count, so it gets no code.
                        if (it.getControlIsStart()) {
                            final byte hyperlinkType = it.getHyperlinkType();
                            if (hyperlinkType != 0) {
                                elements.add(new ZLTextHyperlinkControlElement(it.getControlKind(),
                                        hyperlinkType, it.getHyperlinkId()));
                                break;
                            }
                        }
                        elements.add(ZLTextControlElement.get(it.getControlKind(), it
                                .getControlIsStart()));
                        iControl++;
                        break;
                    case 5:
                        // Fixed spaces carry their length in spaces and are counted like controls.
                        elements.add(ZLTextFixedHSpaceElement.getElement(it.getFixedHSpaceLength()));
                        iControl++;
                        break;
                }
            }
        }

        // divide text data into word, space and line break elements
        private void processTextEntry(char[] data, int offset, int length, int iControl) {
            IReader iReader = ((IReader) IReader.getInstance());

            if (length == 0) {
                // do nothing if there is no text data

            } else {
                // Only the first text entry of a TXT book creates the code array. It is sized for
                // this entry's characters plus the controls counted before it. Codes from later
                // entries are kept only while room remains.
                if (iReader.isTXT_Book() && mElementsCode == null) {
                    mElementsCode = new byte[length + iControl];
                    for (int i = 0; i < iControl; i++) {
                        setElementCode(IReader.CONTROL_CODE);
                    }
                }

                final ZLTextElement hSpace = ZLTextHSpaceElement.HSpace;
                final ZLTextElement hEnter = ZLTextHSpaceElement.HEnter;
                final ZLTextElement hQuanSpace = ZLTextHSpaceQuanElement.HSpaceQuan;
                final List<ZLTextElement> elements = myElements;
                char ch = 0;
                // The scanner starts as if inside a word. wordStartIndex marks the start of the
                // pending, not yet emitted, run.
                int spaceState = NO_SPACE;

                int wordStartIndex = 0;
                for (int index = 0; index < length; index++) {
                    final char prev = ch;
                    ch = data[offset + index];
                    // Character.isSpace covers only ASCII blank, tab, newline, form feed and
                    // carriage return. The ideographic space U+3000 goes to the non-space branch.
                    if (Character.isSpace(ch)) {
                        if (index > 0 && spaceState == NO_SPACE) {
                            addWord(data, offset + wordStartIndex, index - wordStartIndex,
                                    myOffset + wordStartIndex);
                        }

                        // In TXT books a newline anywhere in a whitespace run turns the run into a
                        // single line break. Once Enter is set, later blanks cannot turn it back
                        // into a plain space.
                        if (iReader.isTXT_Book() && ch == '\n') {
                            spaceState = Enter;
                        } else if (spaceState != Enter) {
                            spaceState = SPACE;
                        }
                    } else {
                        switch (spaceState) {
                            case NO_SPACE:
                                // Each non-space character closes the run before it, so every
                                // non-space character becomes its own one-character word. In "abc"
                                // the words are "a", "b" and "c".
                                if (index > 0 && index != wordStartIndex) {

                                    // When the character just closed was an ideographic space, a
                                    // full-width space element is emitted instead of a word.
                                    if (prev == '\u3000') {
                                        setElementCode(IReader.QUAN_SPACE_CODE);
                                        elements.add(hQuanSpace);
                                    } else{
                                        addWord(data, offset + wordStartIndex, index
                                                - wordStartIndex, myOffset + wordStartIndex);
                                    }
                                    wordStartIndex = index;
                                }
                                break;
                            // A whole run of blanks collapses into one space element, emitted when
                            // the next non-space character arrives.
                            case SPACE:
                                setElementCode(IReader.SPACE_CODE);
                                elements.add(hSpace);
                                wordStartIndex = index;
                                break;
                            // Several newlines in one run still give a single line-break element.
                            case Enter:

                                if (mElementsCode != null) {
                                    setElementCode(IReader.ENTER_CODE);
                                }

                                elements.add(hEnter);
                                wordStartIndex = index;
                                break;
                            case QUANSPACE:
                                setElementCode(IReader.QUAN_SPACE_CODE);
                                elements.add(hQuanSpace);
                                wordStartIndex = index;
                                break;
                        }
                        spaceState = NO_SPACE;
                    }
                }
                // Flushes what is pending at the end of the entry: the last character, or one
                // trailing space or line-break element.
                switch (spaceState) {

                    case NO_SPACE:

                        if (ch == '\u3000') {
                            setElementCode(IReader.QUAN_SPACE_CODE);
                            elements.add(hQuanSpace);
                        } else {
                            addWord(data, offset + wordStartIndex, length - wordStartIndex,
                                    myOffset + wordStartIndex);
                        }
                        break;
                    case SPACE:
                        setElementCode(IReader.SPACE_CODE);
                        elements.add(hSpace);
                        break;
                    case Enter:
                        setElementCode(IReader.ENTER_CODE);
                        elements.add(hEnter);
                        break;
                    case QUANSPACE:
                        setElementCode(IReader.QUAN_SPACE_CODE);
                        elements.add(hQuanSpace);
                        break;
                }

                // Advances by the full entry length, so words in the next entry get offsets that
                // follow on from this one.
                myOffset += length;
            }
        }

        /**
         * Adds the word with its paragraph-relative offset. Only single-character words record a
         * code.
         */
        private final void addWord(char[] data, int offset, int len, int paragraphOffset) {
            final ZLTextWord word = new ZLTextWord(data, offset, len, paragraphOffset);
            myElements.add(word);
            // A character below 256 is stored as its value cast to byte, so 200 becomes -56.
            // Larger characters all map to CHARACTER_CODE.
            if (len == 1) {
                int code = data[offset];
                if (code < 256) {
                    setElementCode((byte) code);
                } else {
                    setElementCode(IReader.CHARACTER_CODE);
                }
            }
        }

        /**
         * Only writes a debug trace when the processor is collected.
         */
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            Trace.DBGMSG(2, "Processor.finalize");
        }
    }
}
