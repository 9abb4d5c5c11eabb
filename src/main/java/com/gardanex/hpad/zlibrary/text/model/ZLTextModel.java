/*
 * Defines the paragraph-indexed text model: paragraph count and access, text-length lookups,
 * character storage, search, the text between two positions, highlight and underline marks with
 * their update and clearing, and recycle.
 */
package com.gardanex.hpad.zlibrary.text.model;

import com.gardanex.hpad.zlibrary.text.view.ZLTextPosition;

public interface ZLTextModel {
	public int getParagraphsNumber();
	public ZLTextParagraph getParagraph(int index);
	public int findParagraphByTextLength(int length);
	public int getTextLength(int index);
	public CharStorage getCharStorage();

	public String getId();
	public String getLanguage();
	public int getBookID();

	public int search(final String text, int startIndex, int endIndex, boolean ignoreCase);

	/**
	 * 从start<=offset到end offset中的数据;（即获取当前选中区域的文本）
	 * @param start 起始位置
	 * @param end 结束位置
	 */
	String getString(ZLTextPosition start, ZLTextPosition end);
	
	/** 设置/取消 高亮 */
	public boolean setHighlighting(final ZLTextPosition start, final ZLTextPosition end);
	public boolean setUnderline(final ZLTextPosition start, final ZLTextPosition end);
	public boolean updateTextMarks();
	public void clearAllTextMarks();

	void recycle();
}
