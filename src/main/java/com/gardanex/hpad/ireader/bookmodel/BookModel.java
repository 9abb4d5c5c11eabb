package com.gardanex.hpad.ireader.bookmodel;

import com.gardanex.hpad.ireader.formats.heb.HebReader;
import com.gardanex.hpad.ireader.formats.html.EpubReader;
import com.gardanex.hpad.ireader.formats.html.HtmlReader;
import com.gardanex.hpad.ireader.formats.txt.TxtReader;
import com.gardanex.hpad.ireader.formats.umd.UmdReader;
import com.gardanex.hpad.ireader.library.Book;
import com.gardanex.hpad.zlibrary.text.model.ZLTextModel;
import com.gardanex.parser.chm.ReaderChmParser;
import com.gardanex.parser.htxt.HtxtParser;
import com.gardanex.parser.pdf.ReaderPdfParser;

import java.lang.ref.WeakReference;

/**
 * An open book: its text (file type 0), or its pages (1 heb, 2 pdf), or its chapter list (4 chm),
 * with the table of contents and the reader that made them.
 */
public final class BookModel {
	public final Book Book_2;
	/**
	 * The same book as Book_2.
	 */
	public final Book Book;
	public BookReader mReader;
	public final TOCTree TOCTree = new TOCTree();
	public int mFileType = 0;
	public FormatedBook mImageBook;
	public ZLTextModel BookTextModel;

	private BookModel(Book book) {
		Book_2 = book;
		Book = book;
	}

	public WeakReference<FormatedBook> getFormatedBook() {
		return new WeakReference<FormatedBook>(mImageBook);
	}

	/**
	 * Picks the reader by the file's extension and reads the book; null when it cannot be read.
	 */
	public static BookModel createModel(Book book) {
		final BookModel model = new BookModel(book);
		final String path = book.File.getPath();
		final String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		if (ext.equals("txt")) {
			model.mReader = new TxtReader(model);
		} else if (ext.equals("htxt")) {
			model.mReader = new HtxtParser(model);
		} else if (ext.equals("umd")) {
			model.mReader = new UmdReader(model);
		} else if (ext.equals("epub") || ext.equals("hpub")) {
			model.mReader = new EpubReader(model);
		} else if (ext.equals("htm") || ext.equals("html")) {
			model.mReader = new HtmlReader(model);
		} else if (ext.equals("heb")) {
			model.mFileType = 1;
			model.mReader = new HebReader(model);
		} else if (ext.equals("pdf")) {
			model.mFileType = 2;
			model.mReader = new ReaderPdfParser(model);
		} else if (ext.equals("chm")) {
			model.mFileType = 4;
			model.mReader = new ReaderChmParser(model);
		}
		return model.mReader != null && model.mReader.readBook() ? model : null;
	}

}
