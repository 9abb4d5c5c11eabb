package com.gardanex.hpad.ireader.formats.txt;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.zlibrary.core.txt.ZLTxtReader;
import com.gardanex.parser.txt.TxtParser;

/**
 * Reads a plain text book through the native TXT parser: each slice it hands over is a paragraph.
 */
public class TxtReader extends BookReader implements ZLTxtReader {
	public TxtReader(BookModel model) {
		super(model);
	}

	@Override
	public boolean readBook() {
		setMainTextModel();
		pushKind((byte) 0);
		new TxtParser(this, getBookModel().Book_2.File.getPhysicalFile().getPath()).doIt();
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
