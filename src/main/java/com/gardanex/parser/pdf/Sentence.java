/*
 * Holds one sentence of page text with its on-page rectangles.
 */
package com.gardanex.parser.pdf;

import android.graphics.Rect;

public class Sentence {
	Rect rects[];
	String sentence;
	void TestContentAdd(){
	}
}
