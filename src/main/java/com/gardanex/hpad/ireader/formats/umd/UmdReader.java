package com.gardanex.hpad.ireader.formats.umd;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.parser.umd.UmdParser;

/**
 * Reads a UMD book: the native parser calls back start, text and end for each paragraph.
 */
public class UmdReader extends BookReader {
	public UmdReader(BookModel model) {
		super(model);
	}

	@Override
	public boolean readBook() {
		setMainTextModel();
		pushKind((byte) 0);
		new UmdParser(this, getBookModel().Book_2.File.getPhysicalFile().getPath()).doIt();
		insertEndOfSectionParagraph();
		return true;
	}

	public void startElementHandler() {
		beginParagraph();
	}

	public void characterDataHandler(char[] ch, int start, int length) {
		addData(ch, start, length);
	}

	public void endElementHandler() {
		endParagraph();
	}
}
