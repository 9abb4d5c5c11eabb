package com.gardanex.hpad.ireader.formats.umd;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.formats.txt.TxtReader;
import com.gardanex.parser.umd.UmdParser;

/**
 * Reads a UMD book: the native parser calls back start, text and end for each paragraph, as
 * the TXT parser does.
 */
public class UmdReader extends TxtReader {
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
}
