/*
 * Base of the format readers. setMainTextModel creates the text model and stores it in the book
 * model, and pushKind records kinds. Each beginParagraph, addData, endParagraph cycle then adds
 * one paragraph that starts with controls for every kind pushed so far. setMainTextModel has to
 * run first: before it, beginParagraph and insertEndOfSectionParagraph do nothing.
 */
package com.gardanex.hpad.ireader.bookmodel;

import com.gardanex.hpad.zlibrary.text.model.ZLTextPlainModel;

import java.util.ArrayList;

/**
 * Base of the format readers: readBook() fills the model's text with paragraphs. Each paragraph
 * starts with the kinds pushed so far, as start controls.
 */
public class BookReader {
	private final BookModel myModel;
	private ZLTextPlainModel myTextModel;
	/**
	 * Kinds are only added here, never removed, so every later paragraph repeats all of them.
	 */
	private final ArrayList<Byte> myKindStack = new ArrayList<Byte>();
	/**
	 * Gates addData, so text only lands between beginParagraph and endParagraph.
	 */
	private boolean myParagraphStarted;

	public BookReader(BookModel model) {
		myModel = model;
	}

	protected BookReader() {
		this(null);
	}

	public BookModel getBookModel() {
		return myModel;
	}

	public boolean readBook() {
		// Returning false makes BookModel.createModel treat a reader that does not override this
		// as unable to read the book.
		return false;
	}

	public final void setMainTextModel() {
		// The book's id is narrowed to int for the text model.
		myTextModel = new ZLTextPlainModel(null, myModel.Book_2.getLanguage(), (int) myModel.Book_2.getId());
		myModel.BookTextModel = myTextModel;
	}

	public final void pushKind(byte kind) {
		myKindStack.add(kind);
	}

	public final void beginParagraph() {
		if (myTextModel != null) {
			myTextModel.createParagraph((byte) 0);
			for (byte kind : myKindStack) {
				myTextModel.addControl(kind, true);
			}
			myParagraphStarted = true;
		}
	}

	public final void endParagraph() {
		myParagraphStarted = false;
	}

	public final void addData(char[] data) {
		addData(data, 0, data.length);
	}

	public final void addData(char[] data, int offset, int length) {
		// Text given outside a paragraph, or of zero length, is dropped.
		if (myParagraphStarted && length > 0) {
			myTextModel.addText(data, offset, length);
		}
	}

	public final void insertEndOfSectionParagraph() {
		// No end-of-section marker is added before the first paragraph, so a book with no text
		// gets none.
		if (myTextModel != null && myTextModel.getParagraphsNumber() > 0) {
			myTextModel.createParagraph((byte) 4);
		}
	}
}
