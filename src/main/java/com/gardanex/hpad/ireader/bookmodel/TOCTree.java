package com.gardanex.hpad.ireader.bookmodel;

import com.gardanex.hpad.zlibrary.core.tree.ZLTree;
import com.gardanex.hpad.zlibrary.text.model.ZLTextModel;

/**
 * One entry of a book's table of contents: a title with the paragraph it leads to (or, for PDF,
 * the page), or for CHM the html file of the chapter.
 */
public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;
	private String myHtmlFile;

	public TOCTree() {
		super();
	}

	public TOCTree(TOCTree parent) {
		super(parent);
	}

	public final String getText() {
		return myText;
	}

	public final void setText(String text) {
		myText = text;
	}

	public Reference getReference() {
		return myReference;
	}

	public void setReference(ZLTextModel model, int reference) {
		myReference = new Reference(reference, model);
	}

	public String gethtmlFile() {
		return myHtmlFile;
	}

	public void sethtmlFile(String htmlFile) {
		myHtmlFile = htmlFile;
	}

	public static class Reference {
		public final int ParagraphIndex;
		public final ZLTextModel Model;

		public Reference(final int paragraphIndex, final ZLTextModel model) {
			ParagraphIndex = paragraphIndex;
			Model = model;
		}
	}
}
