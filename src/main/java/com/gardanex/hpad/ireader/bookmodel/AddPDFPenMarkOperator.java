/*
 * Undoable command that adds one PDF pen mark through the reader on DO and erases that same mark
 * on UNDO; either step does nothing if the reader or the mark is null.
 */
package com.gardanex.hpad.ireader.bookmodel;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PDFPenMark;

public class AddPDFPenMarkOperator extends com.gardanex.hpad.zlibrary.text.view.Operator{
    protected PDFPenMark pdfPenMark = null;

    public AddPDFPenMarkOperator(IReader ireader, PDFPenMark pdfpenmark)
    {
    	super(ireader);
        pdfPenMark  = pdfpenmark ;
    }
    
    
    public void DO() {
        if (mIReader != null && pdfPenMark != null)
        {
        	mIReader.internalAddPDFPenMark(pdfPenMark);
        }        
    }

    public void UNDO(){
        if (mIReader != null && pdfPenMark != null)
        {
        	mIReader.internalErasePDFPenMark(pdfPenMark);
        }
    }
}
