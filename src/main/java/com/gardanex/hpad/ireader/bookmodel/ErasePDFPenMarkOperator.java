/*
 * Inverse of the add operator: DO erases one PDF pen mark through the reader and UNDO adds it
 * back, and both steps are skipped if the reader or the mark is null.
 */
package com.gardanex.hpad.ireader.bookmodel;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PDFPenMark;

public class ErasePDFPenMarkOperator extends com.gardanex.hpad.zlibrary.text.view.Operator{	
    protected PDFPenMark pdfPenMark = null;

    public ErasePDFPenMarkOperator(IReader ireader, PDFPenMark pdfpenmark)
    {
    	super(ireader);
        pdfPenMark  = pdfpenmark ;
    }
    
    public void DO() {
        if (mIReader != null && pdfPenMark != null)
        {
        	mIReader.internalErasePDFPenMark(pdfPenMark);
        }        
    }

    public void UNDO(){
        if (mIReader != null && pdfPenMark != null)
        {
        	mIReader.internalAddPDFPenMark(pdfPenMark);
        }
    }
}
