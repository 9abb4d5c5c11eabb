package com.gardanex;

import android.graphics.Point;

/**
 * Point mini compress structure instead of android.graphics.Point
 */
public class PointMini {
	public short x = 0;
	public short y = 0;
	
	public PointMini() {}
	public PointMini(int value) {}
	public PointMini(Point pt) {
		// Casts keep the low 16 bits; coordinates outside -32768..32767 wrap around.
		x = (short)pt.x;
		y = (short)pt.y;
	}
	
	/**
	 * Compress two short data into int data
	 * @return
	 */
	public int toInt() { return (y << 16) | (x & 0xFFFF); }
}
