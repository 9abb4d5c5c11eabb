/*
 * Undoable command that clears a batch of PDF pen marks through the reader on DO and adds the same
 * batch back on UNDO.
 */
package com.gardanex.hpad.ireader.bookmodel;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.zlibrary.text.view.Operator;

import java.util.ArrayList;
import java.util.List;

public class ClearPDFPenMarkOperator extends Operator{
    protected PDFPenMark pdfPenMark = null;
	/**
	 * The operator keeps its own list and copies the mark references in at construction, so later
	 * changes to the caller's list do not alter what DO and UNDO act on.
	 */
	protected List<PDFPenMark> pdfPenMarks = new ArrayList<PDFPenMark>(256);

    public ClearPDFPenMarkOperator(IReader ireader, PDFPenMark pdfpenmark)
    {
    	super(ireader);
    	pdfPenMark  = pdfpenmark ;
    	pdfPenMarks.add(pdfpenmark);
    }
    
    public ClearPDFPenMarkOperator(IReader ireader, List<PDFPenMark> pdfpenmarks)
    {
    	super(ireader);
    	pdfPenMarks.addAll(pdfpenmarks);
    }
    
    public void DO() {
        if (mIReader != null && pdfPenMarks != null)
        {
        	mIReader.internalClearPDFPenMark(pdfPenMarks);
        }        
    }

    public void UNDO(){
        if (mIReader != null && pdfPenMarks != null)
        {
        	mIReader.internalAddPDFPenMark(pdfPenMarks);
        }
    }
}
