/*
 * Represents a mark in a book's text as a paragraph index, a character offset and a length, and
 * works out which laid-out page holds it and a short excerpt of the text there. Both lookups read
 * the current text view and its page start positions from the IReader singleton, so they give
 * page-based results only after layout has produced pages. getPageIndex walks those page starts,
 * using getPageFirstWord and getParaFirstWordIndex to find each page's first word offset and
 * beBetweenArrange to test whether the mark lies between two of them. getText builds on that page
 * number, and getPageIndexBack and getContextText keep the two results in fields.
 */
package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.zlibrary.text.view.ZLTextElement;
import com.gardanex.hpad.zlibrary.text.view.ZLTextFixedPosition;
import com.gardanex.hpad.zlibrary.text.view.ZLTextParagraphCursor;
import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;
import com.gardanex.hpad.zlibrary.text.view.ZLTextView;
import com.gardanex.hpad.zlibrary.text.view.ZLTextWord;

import java.util.List;

/**
 * Marks order by paragraph first, then offset; Length and book ID play no part, so marks at the
 * same place in different books compare as equal.
 */
public class ZLTextMark implements Comparable<ZLTextMark> {
    public final int ParagraphIndex;
    public final int Offset;

    public final int Length;
    private final int mBooID;
    /**
     * Cached 1-based page number; -1 means not yet computed.
     */
    private int pageindex = -1;
    /**
     * Cached excerpt; the string "-1" and null both mean it is computed on the next call.
     */
    private String text = "-1";
    public ZLTextMark(int bookID,int paragraphIndex, int offset, int length) {
    	mBooID = bookID;
        ParagraphIndex = paragraphIndex;
        Offset = offset;
        Length = length;
    }

    public int compareTo(ZLTextMark mark) {
        // Sign follows paragraph, then offset; e.g. (3,10) against (3,4) gives 6.
        int diff = ParagraphIndex - mark.ParagraphIndex;
        if (diff == 0) {
            diff = Offset - mark.Offset;
        }
        return diff;
    }

    public String toString() {
        return "" + ParagraphIndex + " " + Offset + " " + Length;
    }

    public int getBookID() {
        return mBooID;
    }

    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    public int getOffset() {
        return Offset;
    }

    /**
     * Computed once: getPageIndex never returns -1, so later calls return the stored value even if
     * the layout has since changed.
     */
    public int getPageIndexBack() {
        if (pageindex == -1) {
            pageindex = getPageIndex();
        }
        return pageindex;
    }

    /**
     * getText returns null when there are no pages, which leaves text null so the next call tries
     * again.
     */
    public String getContextText() {
        if (text == null || text.equals("-1")) {
            text = getText();
        }
        return text;
    }

    /**
     * Returns the 1-based number of the page holding the mark, or 0 with no pages, by narrowing
     * the page range by paragraph and then comparing the mark with the first word offsets of
     * adjacent page starts.
     */
    public int getPageIndex(int index) {

        IReader ireader = (IReader)IReader.getInstance();
        ZLTextView textView = ireader.getTextView();
        List<ZLTextPosition> pages = textView.mLayout.getPages();
        if (pages != null && pages.size() > 0) {
            int idxFor = 0;
            int pageSize = pages.size();
            int start = 0;
            int end = pageSize - 1;

            ZLTextPosition position;

            // After this loop start is the last page beginning in an earlier paragraph and end is
            // the first page beginning in a later one; pages beginning in the mark's own paragraph
            // move neither bound. E.g. page paragraphs 0,2,2,5 with the mark in paragraph 2 give
            // start 0 and end 3.
            for (idxFor = 0; idxFor < pages.size();
                 idxFor++) {
                position = pages.get(idxFor);
                if (ParagraphIndex < position.getParagraphIndex()) {

                    end = idxFor;
                    break;
                } else if (ParagraphIndex == position.getParagraphIndex()) {
                } else {
                    start = idxFor;
                }
            }

            // Each step treats pages idx and idx+1 as the half-open range from the first word of
            // idx to the first word of idx+1, and reports idx + 1, the 1-based number of page idx.
            for (int idx = start; idx < end; idx++) {
                final ZLTextPosition curPagePosition = pages.get(idx);
                int currentParaIndex = curPagePosition.getParagraphIndex();
                final ZLTextPosition nextPagePosition = pages.get(idx
                        + 1);
                int nextParaIndex = nextPagePosition.getParagraphIndex();

                final ZLTextParagraphCursor currentCursor = textView
                        .getParagraphCursor(currentParaIndex);
                int paraghLength = currentCursor.getParagraphLength();
                int wordIndex;
                // Skips non-word elements so the offset compared is that of a real word.
                for (wordIndex = curPagePosition.getElementIndex(); wordIndex < paraghLength; wordIndex++) {
                    ZLTextElement element = currentCursor.getElement(wordIndex);
                    if (element instanceof ZLTextWord) {
                        break;
                    }
                }
                int currentOffset = -1;
                if (currentCursor.getElement(wordIndex) != null) {
                    currentOffset = ((ZLTextWord) currentCursor
                            .getElement(wordIndex)).getOffSet();
                }

                final ZLTextParagraphCursor nextCursor;
                if (nextParaIndex == currentParaIndex) {
                    nextCursor = currentCursor;
                } else {
                    nextCursor = textView.getParagraphCursor(nextParaIndex);
                }
                int paraghLengthnext = nextCursor.getParagraphLength();
                int wordIndexnext;
                for (wordIndexnext = nextPagePosition
                        .getElementIndex(); wordIndexnext < paraghLengthnext; wordIndexnext++) {
                    ZLTextElement element = nextCursor
                            .getElement(wordIndexnext);
                    if (element instanceof ZLTextWord) {
                        break;
                    }

                }
                int nextOffset = -1;
                if (nextCursor.getElement(wordIndexnext) != null) {
                    nextOffset = ((ZLTextWord) nextCursor
                            .getElement(wordIndexnext)).getOffSet();
                }

                // The four cases match beBetweenArrange: where a paragraph equals a bound, offsets
                // decide, and a paragraph strictly between the bounds matches outright.
                if (ParagraphIndex == currentParaIndex
                        && ParagraphIndex == nextParaIndex) {
                    if (Offset >= currentOffset && Offset < nextOffset) {
                        return idx + 1;
                    }
                } else if (ParagraphIndex == currentParaIndex
                        && ParagraphIndex < nextParaIndex) {
                    if (Offset >= currentOffset) {
                        return idx + 1;
                    }
                } else if (ParagraphIndex > currentParaIndex
                        && ParagraphIndex == nextParaIndex) {
                    if (Offset < nextOffset) {
                        return idx + 1;
                    }
                } else if (ParagraphIndex > currentParaIndex
                        && ParagraphIndex < nextParaIndex) {
                    return idx + 1;
                }

            }
            // If no index found , return the lastIndex.
            return end + 1;
        }
        return 0;
    }

    /**
     * Returns the index of the first ZLTextWord at or after wordIdx in the cursor's paragraph, or
     * the paragraph length if there is none; e.g. elements [non-word, word] searched from 0 give
     * 1.
     */
    public int getParaFirstWordIndex(int wordIdx,
                                          ZLTextParagraphCursor cursor) {

        int paraghLength = cursor.getParagraphLength();
        int wordIndex;
        for (wordIndex = wordIdx; wordIndex < paraghLength; wordIndex++) {
            ZLTextElement element = cursor.getElement(wordIndex);
            if (element instanceof ZLTextWord) {
                break;
            }
        }
        return wordIndex;
    }

    /**
     * Starts at the page's start element and moves through later paragraphs, from element 0, until
     * a word turns up. Returns null when no paragraph up to the last has one, or when the word
     * found lies at or past the next page's start, meaning this page shows no word; on the last
     * page any word found counts.
     */
    private PageIndexAndOffset getPageFirstWord(int pageIndex,
                                                List<ZLTextPosition> LayoutPages) {
        ZLTextPosition curPagePosition = LayoutPages.get(pageIndex);
        int curPageParaIndex = curPagePosition.getParagraphIndex();
        IReader ireader = (IReader)IReader.getInstance();
        ZLTextView textView = ireader.getTextView();
        ZLTextParagraphCursor curParagraphCursor = textView
                .getParagraphCursor(curPageParaIndex);
        int paraghLength = curParagraphCursor.getParagraphLength();
        int StartWordIndex = curPagePosition.getElementIndex();
        while (true) {
            PageIndexAndOffset offset;
            int wordIndex = getParaFirstWordIndex(StartWordIndex,
                    curParagraphCursor);

            if (wordIndex < paraghLength) {
                ZLTextWord word = (ZLTextWord) curParagraphCursor
                        .getElement(wordIndex);
                final ZLTextPosition firstWordPos = new ZLTextFixedPosition(
                        curParagraphCursor.getParagraphIndex(), wordIndex, 0);

                if (pageIndex == LayoutPages.size() - 1) {
                    offset = new PageIndexAndOffset(word.getOffSet(),
                            curParagraphCursor.getParagraphIndex(), pageIndex);
                    return offset;
                }
                ZLTextPosition nextPagePosition = LayoutPages
                        .get(pageIndex + 1);
                if (firstWordPos.compareTo(nextPagePosition) < 0) {
                    offset = new PageIndexAndOffset(word.getOffSet(),
                            curParagraphCursor.getParagraphIndex(), pageIndex);
                } else {
                    offset = null;
                }
                return offset;
            }
            // The search ends at the last paragraph, so the loop always terminates.
            if (curPageParaIndex < textView.getParaNumbers() - 1) {
                curParagraphCursor = textView
                        .getParagraphCursor(curPageParaIndex + 1);
                paraghLength = curParagraphCursor.getParagraphLength();

                curPageParaIndex++;
                StartWordIndex = 0;
                continue;
            }
            offset = null;
            return offset;
        }
    }

    /**
     * A page's first word: its character offset, its paragraph, and the 0-based page index it was
     * looked up for.
     */
    class PageIndexAndOffset {
        public PageIndexAndOffset(int o, int paraph, int page) {
            offset = o;
            paraphIndex = paraph;
            PageIndex = page;
        }

        public int offset;
        public int paraphIndex;
        public int PageIndex;
    }

    /**
     * True when the mark lies at or after Pre and before next, comparing paragraphs first and
     * offsets only where the paragraphs are equal. E.g. with Pre (3,10) and next (5,0), mark
     * (4,99) is inside and mark (3,5) is not.
     */
    boolean beBetweenArrange(PageIndexAndOffset Pre,
                             PageIndexAndOffset next) {
        if (ParagraphIndex == Pre.paraphIndex
                && ParagraphIndex == next.paraphIndex) {
            if (Offset >= Pre.offset && Offset < next.offset) {
                return true;
            } else {
                return false;
            }
        } else if (ParagraphIndex == Pre.paraphIndex
                && ParagraphIndex < next.paraphIndex) {
            if (Offset >= Pre.offset) {
                return true;
            } else {
                return false;
            }
        } else if (ParagraphIndex > Pre.paraphIndex
                && ParagraphIndex == next.paraphIndex) {
            if (Offset < next.offset) {
                return true;
            } else {
                return false;
            }
        } else if (ParagraphIndex > Pre.paraphIndex
                && ParagraphIndex < next.paraphIndex) {
            return true;
        }
        return false;
    }

    /**
     * Returns the 1-based number of the page holding the mark, or 0 with no pages. Pages with no
     * word of their own are passed over, so each tested range runs from one page with a word to
     * the next one. E.g. page starts (0,0), (2,5), (4,0) and mark (3,7): start becomes 1, PrePage
     * is page 1's first word, page 2's first word is in paragraph 4, and paragraph 3 lies between,
     * so the result is 2.
     */
    public int getPageIndex() {
        IReader ireader = (IReader)IReader.getInstance();
        ZLTextView textView = ireader.getTextView();
        List<ZLTextPosition> pages = textView.mLayout.getPages();
        if (pages != null && pages.size() > 0) {
            int idxFor = 0;
            int start = 0;

            ZLTextPosition position;

            // Leaves start at the last page beginning in a paragraph before the mark's, or at 0 if
            // the first page already begins at or after it.
            for (idxFor = 0; idxFor < pages.size();
                 idxFor++) {
                position = pages.get(idxFor);
                if (ParagraphIndex <= position.getParagraphIndex()) {
                     break;
                }
                start = idxFor;
            }

            // The last page is the only candidate left.
            if (start == pages.size() - 1) {
                return start + 1;
            }
            PageIndexAndOffset PrePage;
            int curIdx = start;
            // Finds the first page from start that shows a word. Reaching the end here, including
            // when only the last page has one, returns the page count, i.e. the last page.
            do {
                PrePage = getPageFirstWord(curIdx, pages);
                curIdx++;
            } while (curIdx < pages.size() && PrePage == null);

            if (curIdx == pages.size()) {
                return curIdx;
            }
            do {
                PageIndexAndOffset curPage = getPageFirstWord(curIdx, pages);
                if (curPage != null) {
                    if (beBetweenArrange(PrePage, curPage)) {
                        return PrePage.PageIndex + 1;
                    } else {
                        PrePage = curPage;
                    }
                }
                curIdx++;
            } while (curIdx < pages.size());
            // No later page closed the range, so the mark belongs to the last page that had a
            // word.
            return PrePage.PageIndex + 1;
        }
        return 0;
    }

    /**
     * Index of the first word at or after wordIdx, moving on to following paragraphs, up to the
     * last, while none is found. The index is relative to whichever paragraph held the word, and
     * that paragraph is not returned.
     */
    public int getTextWordIndex(int wordIdx, ZLTextParagraphCursor cursor) {
        IReader ireader = (IReader)IReader.getInstance();
        ZLTextView textView = ireader.getTextView();
        int paraghLength = cursor.getParagraphLength();
        int wordIndex = wordIdx;
        int index;
        index = getParaFirstWordIndex(wordIndex, cursor);
        // Stops at the last paragraph; an index equal to that paragraph's length then means no
        // word was found.
        while (index >= paraghLength
                && cursor.getParagraphIndex() < textView.getParaNumbers() - 1) {
            cursor = textView.getParagraphCursor(cursor.getParagraphIndex() + 1);
            paraghLength = cursor.getParagraphLength();
            wordIndex = 0;
            index = getParaFirstWordIndex(wordIndex, cursor);
        }
        return index;
    }

    /**
     * Builds an excerpt near the mark. It takes up to eight elements from the first word at or
     * after Offset in the mark's paragraph, joins the word texts without separators and appends
     * "......". Returns null when there are no pages.
     */
    public String getText() {

        StringBuffer text = new StringBuffer();
        text.delete(0,text.length());
        IReader ireader = (IReader)IReader.getInstance();
        ZLTextView textView = ireader.getTextView();
        int curParaRindex = ParagraphIndex;

        ZLTextParagraphCursor cursor = textView.getParagraphCursor(curParaRindex);

        int  PageIndex = getPageIndex();
        List<ZLTextPosition> pages = textView.mLayout.getPages();

        int OffsetTemp = 0;
        int wordIndex = 0;
        int paraghLength = 0;
        // PageIndex is 1-based, so pages.get(PageIndex-1) is the page holding the mark. If that
        // page starts inside the mark's paragraph, the word search begins at its start element;
        // otherwise it begins at the paragraph's first element.
        if (PageIndex != 0) {
            ZLTextPosition position = pages.get(PageIndex-1);
            if (ParagraphIndex == position.getParagraphIndex()) {
                wordIndex = position.getElementIndex();
                paraghLength = cursor.getParagraphLength();
                for (; wordIndex < paraghLength; wordIndex++) {
                    ZLTextElement element = cursor.getElement(wordIndex);
                    if (element instanceof ZLTextWord) {
                        break;
                    }
                }
                OffsetTemp = ((ZLTextWord)(cursor.getElement(wordIndex))).getOffSet();
            }
            else
            {
                wordIndex = 0;
                paraghLength = cursor.getParagraphLength();
                for (; wordIndex < paraghLength; wordIndex++) {
                    ZLTextElement element = cursor.getElement(wordIndex);
                    if (element instanceof ZLTextWord) {
                        break;
                    }
                }
                OffsetTemp = ((ZLTextWord)(cursor.getElement(wordIndex))).getOffSet();
            }
        }
        else {
            return null;
        }

        // Steps forward until the current word's offset reaches Offset; non-word elements keep the
        // last offset, and the paraghLength - 1 bound keeps the next getElement inside the
        // paragraph.
        while (OffsetTemp < Offset && wordIndex < paraghLength - 1) {
            wordIndex++;
            ZLTextElement element = cursor.getElement(wordIndex);
            if (element instanceof ZLTextWord) {
                OffsetTemp = ((ZLTextWord)(cursor.getElement(wordIndex))).getOffSet();
            }
        }

        int count = 0;
        // count includes skipped non-word elements, so fewer than eight words may be added; e.g.
        // alternating word and non-word elements give four words.
        while (wordIndex < paraghLength && count < 8) {
            if (!(cursor.getElement(wordIndex) instanceof ZLTextWord)) {
                wordIndex++;
                count++;
                continue;
            } else {
                text.append(cursor.getElement(wordIndex).toString());
                wordIndex++;
                count++;
            }
        }
        text.append("......");
        return text.toString();
    }

}
