/*
 * Describes one laid-out line: the paragraph cursor it lies in, its start and end as element and
 * character indexes, and its measured width, height, descent, spacing and visibility. A new line
 * starts empty, with start and end at the same position. setLineInfo resets an instance for reuse.
 * Lines order, compare equal and hash by paragraph index, start element and start character. The
 * nested min form keeps only the start position and vertical metrics.
 */
package com.gardanex.hpad.zlibrary.text.view;

final class ZLTextLineInfo implements Comparable<ZLTextLineInfo>{
	
	/**
	 * Compact copy of a line's start position and vertical metrics, ordered by that position.
	 */
	public static class ZLTextLineInfoMin implements Comparable<ZLTextLineInfoMin>{
		
		public ZLTextPosition mPosition;
		public int mHeight;
		public int mDescent;
		public int mVSpaceAfter;
		
		public ZLTextLineInfoMin(ZLTextLineInfo info) {
			// For a line with no paragraph cursor, mPosition stays null and the metrics stay zero.
			if (!info.isNull()) {
				mPosition = new ZLTextFixedPosition(info.ParagraphCursor.getParagraphIndex(), info.StartElementIndex, info.StartCharIndex);
				mHeight = info.Height;
				mDescent = info.Descent;
				mVSpaceAfter = info.VSpaceAfter;
			}
		}

		@Override
		public int compareTo(ZLTextLineInfoMin another) {
			return mPosition.compareTo(another.mPosition);
		}
	}
	
    ZLTextParagraphCursor ParagraphCursor;
    /**
     * Paragraph length captured when the cursor is set; isEndOfParagraph compares against this
     * value rather than asking the cursor again.
     */
    int ParagraphCursorLength;

    int StartElementIndex;
    int StartCharIndex;
    int RealStartElementIndex;
    int RealStartCharIndex;

    int EndElementIndex;
    int EndCharIndex;

    int LeftIndent;
    
    int Width;
    int Height;
    int Descent;
    int VSpaceAfter;

    int SpaceCounter;
    
    ZLTextStyle StartStyle;
    
    boolean IsVisible;

    /**
     * Leaves ParagraphCursor null, so isNull reports true and the position getters return null
     * until setLineInfo is called.
     */
    ZLTextLineInfo() {
        ParagraphCursor=null;
        ParagraphCursorLength=0;

        StartElementIndex=0;
        StartCharIndex=0;
        RealStartElementIndex=0;
        RealStartCharIndex=0;

        EndElementIndex=0;
        EndCharIndex=0;

        StartStyle=null;
    }

    ZLTextLineInfo( ZLTextParagraphCursor paragraphCursor, int elementIndex, int charIndex,  ZLTextStyle style) {
    	ParagraphCursor = paragraphCursor;
		ParagraphCursorLength = paragraphCursor.getParagraphLength();

		StartElementIndex = elementIndex;
		StartCharIndex = charIndex;
		RealStartElementIndex = elementIndex;
		RealStartCharIndex = charIndex;

		EndElementIndex = elementIndex;
		EndCharIndex = charIndex;

		StartStyle = style;
    }
    
    /**
     * True once the end index reaches the paragraph length. For example, a 12-element paragraph
     * whose line ends at element 12 has no elements left after this line.
     */
    boolean isEndOfParagraph() {
        return EndElementIndex == ParagraphCursorLength;
    }

    @Override
    public boolean equals( Object o ) {
        boolean blRet = false;
        if ( o instanceof ZLTextLineInfo ) {
            ZLTextLineInfo info = ( ZLTextLineInfo )o;
            if ( ( ParagraphCursor.getParagraphIndex() == info.ParagraphCursor.getParagraphIndex() )
                    && StartElementIndex == info.StartElementIndex && StartCharIndex == info.StartCharIndex ) blRet = true;
            else
                blRet = false;
        }
        return blRet;
    }
    
    @Override
    public int hashCode( ) {
        // Mixes the start position into the cursor's hash: element 2 and character 3 add 131072 +
        // 600.
        return ParagraphCursor.hashCode() + StartElementIndex * 65536 + StartCharIndex * 200;
    }
    
    @Override
	public String toString() {
    	StringBuffer sb = new StringBuffer();
    	if (ParagraphCursor != null) {
    		// Debug output includes the element at EndElementIndex, unlike toTextString.
    		for (int nIdx = StartElementIndex; nIdx <= EndElementIndex; nIdx++) {
    			ZLTextElement element = ParagraphCursor.getElement(nIdx);
    			if (element != null) {
    				sb.append(element.toString());
    			}
    		}
    	}
        return "ZLTextLineInfo:Paragraph:"+
                 getParagraphIndex() + "-" + StartElementIndex + "-" + StartCharIndex + "~"
                + EndElementIndex + "-" + EndCharIndex
                + sb;
    }
    
    public String toTextString() {
    	StringBuffer sb = new StringBuffer();
    	if (ParagraphCursor != null) {
    		// The end is exclusive here, so the element at EndElementIndex is not part of the
    		// text.
    		for (int nIdx = StartElementIndex; nIdx < EndElementIndex; nIdx++) {
    			ZLTextElement element = ParagraphCursor.getElement(nIdx);
    			if (element != null) {
    				sb.append(element.toTextString());
    			}
    		}
    	}
    	return sb.toString();
    }
    
    public ZLTextPosition getStartPosition() {
    	return ParagraphCursor != null ? new ZLTextFixedPosition(ParagraphCursor.Index, StartElementIndex, StartCharIndex) : null;
    }
    
    public ZLTextPosition getEndPosition() {
    	return ParagraphCursor != null ? new ZLTextFixedPosition(ParagraphCursor.Index, EndElementIndex, EndCharIndex) : null;
    }
    
    public boolean isInLine(ZLTextPosition position) {
    	boolean blIn = false;
    	if (position != null && ParagraphCursor != null) {
    		ZLTextPosition posStart = getStartPosition();
    		ZLTextPosition posEnd = getEndPosition();
    		// Half-open range: a position equal to the start counts as in the line, and one equal
    		// to the end does not.
    		if (posStart != null && posEnd != null && position.compareTo(posStart) >= 0 && position.compareTo(posEnd) < 0){
    			blIn = true;
    		}
    	}
    	return blIn;
    }
    
    public ZLTextWordCursor getStartWord() {
    	ZLTextWordCursor word = null;
    	if (ParagraphCursor != null) {
    		// Builds a fresh cursor on each call, so callers may move it without disturbing this
    		// line.
    		word = new ZLTextWordCursor();
    		word.setCursor(ParagraphCursor);
    		word.moveTo(StartElementIndex, StartCharIndex);
    	}
		return word;
    }
    
    public ZLTextWordCursor getEndWord() {
    	ZLTextWordCursor word = null;
    	if (ParagraphCursor != null) {
    		word = new ZLTextWordCursor();
    		word.setCursor(ParagraphCursor);
    		word.moveTo(EndElementIndex, EndCharIndex);
    	}
		return word;
    }
    
    public boolean isNull() {
    	return ParagraphCursor == null;
    }
    
    public boolean isVisible() {
    	return !isNull() && IsVisible;
    }

    public int getParagraphIndex() {
    	// -1 stands for a line with no paragraph cursor.
    	int nIndex = -1;
    	if (ParagraphCursor != null) {
    		nIndex = ParagraphCursor.Index;
    	}
		return nIndex;
	}

	@Override
	public int compareTo(ZLTextLineInfo another) {
		// Orders by paragraph, then start element, then start character. For example, paragraph 5
		// element 2 against paragraph 5 element 4 gives -2. Lines without a cursor have index -1
		// and sort before lines with non-negative indexes.
		int pDiff = getParagraphIndex() - another.getParagraphIndex();
        if (pDiff == 0) {
            pDiff = StartElementIndex - another.StartElementIndex;
            pDiff = pDiff != 0 ? pDiff : StartCharIndex - another.StartCharIndex;
        }
        return pDiff;
	}

	public void setLineInfo(ZLTextParagraphCursor paragraphCursor, int elementIndex, int charIndex, ZLTextStyle style) {
		ParagraphCursor = paragraphCursor;
		ParagraphCursorLength = paragraphCursor.getParagraphLength();

		StartElementIndex = elementIndex;
		StartCharIndex = charIndex;
		RealStartElementIndex = elementIndex;
		RealStartCharIndex = charIndex;

		EndElementIndex = elementIndex;
		EndCharIndex = charIndex;

		StartStyle = style;

		// Clears the metrics left from the line this instance last held, so reuse starts from an
		// empty, invisible line.
		SpaceCounter = 0;

		LeftIndent = 0;
		Descent = 0;
		Width = 0;
		Height = 0;
		IsVisible = false;
		SpaceCounter = 0;
		VSpaceAfter = 0;
	}
}
