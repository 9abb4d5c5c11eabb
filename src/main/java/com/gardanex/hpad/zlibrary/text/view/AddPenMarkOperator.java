/*
 * Reversible step for adding one pen mark: DO has the reader add it, and UNDO has the reader erase
 * the same mark. Both need a reader and a PenMark. Built from a PDFPenMark, the operator stores
 * only pdfPenMark, so its DO and UNDO do nothing.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.ireader.library.PenMark;

public class AddPenMarkOperator extends Operator{

	protected PenMark mPenMark = null;
	protected PDFPenMark pdfPenMark = null;
	public AddPenMarkOperator(IReader iReader,PDFPenMark pdfpenmark)
	{
		super(iReader);
		this.pdfPenMark = pdfpenmark;
	}
	
	public AddPenMarkOperator(IReader iReader, PenMark mPen) {
		super(iReader);
		this.mPenMark = mPen;
	}

	@Override
	public void DO() {
		if (mIReader != null && mPenMark != null) {
			mIReader.internalAddPenMark(mPenMark);
		}
	}

	@Override
	public void UNDO() {
		if (mIReader != null && mPenMark != null) {
			mIReader.internalErasePenMark(mPenMark);
		}
	}

}
