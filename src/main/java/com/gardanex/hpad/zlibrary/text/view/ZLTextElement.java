/*
 * Base for layout elements: text defaults to toString, and getChar returns character zero.
 */
package com.gardanex.hpad.zlibrary.text.view;

public abstract class ZLTextElement {

	public String toTextString() {
        return toString();
    }

	public char getChar(int nIdx) {

		return (char) 0;
	}

	public abstract boolean reset() ;

}
