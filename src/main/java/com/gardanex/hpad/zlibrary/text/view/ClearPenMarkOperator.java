/*
 * Reversible step for removing a batch of pen marks: DO hands the stored list to the reader's
 * internalClearPenMark, and UNDO adds the same list back. Only the list constructor fills
 * penMarklist. The other two constructors leave it empty, so their DO and UNDO do nothing.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.ireader.library.PenMark;

import java.util.ArrayList;
import java.util.List;

public class ClearPenMarkOperator extends Operator{

	protected PenMark mPenMark = null;
	protected PDFPenMark pdfPenMark = null;
	protected List<PenMark> penMarklist = new ArrayList<PenMark>(256);
	
	public ClearPenMarkOperator(IReader iReader,PDFPenMark pdfpenMark)
	{
		super(iReader);
		pdfPenMark = pdfpenMark;
		
	}
	/**
	 * Copies the marks into a list this operator owns, so later edits to the caller's list don't
	 * change what DO and UNDO apply.
	 */
	public ClearPenMarkOperator(IReader iReader, List<PenMark> mPenList) {
		super(iReader);
		this.penMarklist.addAll(mPenList);
	}

	public ClearPenMarkOperator(IReader iReader, PenMark mPen) {
		super(iReader);
		this.mPenMark = mPen;
	}
	@Override
	public void DO() {
		if (mIReader != null && penMarklist != null && penMarklist.size() > 0) {
			mIReader.internalClearPenMark(penMarklist);
		}
	}

	@Override
	public void UNDO() {
		if (mIReader != null && penMarklist != null && penMarklist.size() > 0) {
			mIReader.internalAddPenMark(penMarklist);
		}
	}

}
