/*
 * Full-width space element shared as one instance. It prints as "[quanspace]" for debugging and
 * yields one full-width space character as text.
 */
package com.gardanex.hpad.zlibrary.text.view;

// 全角
public class ZLTextHSpaceQuanElement extends ZLTextElement {
	static final ZLTextElement HSpaceQuan = new ZLTextHSpaceQuanElement();
	private String HSpaceQuanJiao; 
	
	public ZLTextHSpaceQuanElement() {
		HSpaceQuanJiao= new String("[quanspace]");
	}
	@Override
	public String toString() {
		return HSpaceQuanJiao;
	}
	@Override
	public String toTextString() {
		return new String("　");
	}
	@Override
	public boolean reset() {
		return true;
	}
}
