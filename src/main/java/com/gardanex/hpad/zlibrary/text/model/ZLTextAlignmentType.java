/*
 * Byte codes for paragraph alignment: zero means unset, and one to four pick left, right, center
 * and justify.
 */
package com.gardanex.hpad.zlibrary.text.model;

public interface ZLTextAlignmentType {
	public static final byte ALIGN_UNDEFINED = 0;

	public static final byte ALIGN_LEFT = 1;

	public static final byte ALIGN_RIGHT = 2;

	public static final byte ALIGN_CENTER = 3;

	public static final byte ALIGN_JUSTIFY = 4;
}
