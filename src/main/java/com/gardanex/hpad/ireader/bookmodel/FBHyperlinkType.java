/*
 * Byte codes distinguishing no hyperlink, an internal one and an external one.
 */
package com.gardanex.hpad.ireader.bookmodel;

public interface FBHyperlinkType {
	byte NONE = 0;
	byte INTERNAL = 1;
	byte EXTERNAL = 2;
}
