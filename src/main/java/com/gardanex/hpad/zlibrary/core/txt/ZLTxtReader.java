package com.gardanex.hpad.zlibrary.core.txt;

/**
 * Receives the text of a plain-text book from its parser: each chunk of characters comes
 * between a start and an end call.
 */
public interface ZLTxtReader {
	void startElementHandler();

	void characterDataHandler(char[] ch, int start, int length);

	void endElementHandler();
}
