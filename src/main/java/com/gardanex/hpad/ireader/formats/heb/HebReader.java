package com.gardanex.hpad.ireader.formats.heb;

import com.gardanex.hpad.ireader.Paths;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookPage;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.ireader.bookmodel.FormatedBookReader;
import com.gardanex.hpad.ireader.bookmodel.HebBook;
import com.gardanex.parser.heb.HebParser;

import java.io.File;

/**
 * Reads a HEB book: pages of pictures, each of which may carry a sub-book (an EPUB that the heb
 * view writes out and opens).
 */
public class HebReader extends BookReader implements FormatedBookReader {
	public HebReader(BookModel model) {
		super(model);
	}

	@Override
	public boolean readBook() {
		final int[] info = new int[3];
		if (HebParser.OpenBook(getBookModel().Book_2.File.getPhysicalFile().getPath(), info) != 0) {
			return false;
		}
		setMainTextModel();
		pushKind((byte) 0);
		insertEndOfSectionParagraph();
		// info holds the page count, width and height
		getBookModel().mImageBook = new HebBook(getBookModel(), info[0], info[1], info[2]);
		return true;
	}

	public boolean fillPage(BookPage page, int nIdx, int width, int height, boolean isRFPage) {
		if (!(page instanceof HebBook.HebPage)) {
			return false;
		}
		final HebBook.HebPage hebPage = (HebBook.HebPage) page;
		final byte[] image = HebParser.GetPageImage(nIdx);
		boolean isSuccess = false;
		if (image != null) {
			hebPage.enter();
			try {
				// setPage reports no result: the page is valid when its picture's size was read
				hebPage.setPage(image);
				isSuccess = hebPage.isValid();
			} finally {
				hebPage.leave();
			}
		}
		if (isSuccess && HebParser.HasEpubFile(nIdx)) {
			final File epub = new File(Paths.cacheDirectory(), "heb" + nIdx + ".epub");
			epub.getParentFile().mkdirs();
			hebPage.mEpubFilePath = epub.getPath();
		}
		return isSuccess;
	}
}
