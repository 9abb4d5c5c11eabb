package com.gardanex.hpad.zlibrary.text.view;

/**
 * Paint states kept as plain int constants, so each value must stay distinct.
 */
interface PaintStateEnum {
	// 無内容可繪製
	int NOTHING_TO_PAINT = 0;
	// 準備就緒
	int READY = 1;
	// 開始已知
	int START_IS_KNOWN = 2;
	// 結束已知
	int END_IS_KNOWN = 3;
	// 動態向下滾動
	int TO_SCROLL_FORWARD = 4;
	// 動態向上滾動
	int TO_SCROLL_BACKWARD = 5;
	
}
