package com.gardanex.hpad.reader.ui;

import com.gardanex.hpad.ireader.bookmodel.TOCTree;

/**
 * Opens a TOC entry in place of the book text (TOCAdapter.setOnClickListener).
 */
public interface OnTocTreeClickListener {
	boolean onClick(TOCTree tree);
}
