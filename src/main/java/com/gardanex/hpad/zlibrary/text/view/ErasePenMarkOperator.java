/*
 * Reversible step for erasing one pen mark, the inverse of the add operator: DO has the reader
 * erase the mark, and UNDO adds it back. Both need a reader and a PenMark. An instance built from
 * a PDFPenMark leaves mPenMark null, so DO and UNDO do nothing.
 */
package com.gardanex.hpad.zlibrary.text.view;

import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.library.PDFPenMark;
import com.gardanex.hpad.ireader.library.PenMark;

public class ErasePenMarkOperator extends Operator{

	protected PenMark mPenMark = null;
	protected PDFPenMark pdfPenMark = null;
	public ErasePenMarkOperator(IReader iReader,PDFPenMark penmark)
	{
		super(iReader);
		this.pdfPenMark = penmark;
	}
	public ErasePenMarkOperator(IReader iReader, PenMark mPen) {
		super(iReader);
		this.mPenMark = mPen;
	}
	@Override
	public void DO() {
		if (mIReader != null && mPenMark != null) {
			mIReader.internalErasePenMark(mPenMark);
		}
	}

	@Override
	public void UNDO() {
		if (mIReader != null && mPenMark != null) {
			mIReader.internalAddPenMark(mPenMark);
		}
	}

}
