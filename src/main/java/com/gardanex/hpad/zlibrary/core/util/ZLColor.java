/*
 * Holds an RGB colour as three 0..255 components and converts it to and from a packed int.
 */
package com.gardanex.hpad.zlibrary.core.util;

/**
 * An RGB colour; the int form is 0xRRGGBB.
 */
public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		// Masking keeps the low byte, so 300 becomes 44 and -1 becomes 255.
		Red = (short)(r & 0xFF);
		Green = (short)(g & 0xFF);
		Blue = (short)(b & 0xFF);
	}

	public ZLColor(int intValue) {
		// Shifting then masking picks each byte: 0x123456 gives Red 0x12, Green 0x34 and Blue
		// 0x56.
		this(intValue >> 16, intValue >> 8, intValue);
	}

	public int getIntValue() {
		return (Red << 16) + (Green << 8) + Blue;
	}
}
