/*
 * Space-like elements shared as two instances, HSpace and HEnter. Both yield a single space as
 * text and differ only in their debug label. The string constructor sets the label "[enter]"
 * whatever its argument.
 */
package com.gardanex.hpad.zlibrary.text.view;

public class ZLTextHSpaceElement extends ZLTextElement {
	static final ZLTextElement HSpace = new ZLTextHSpaceElement();
	static final ZLTextElement HEnter = new ZLTextHSpaceElement("enter");
	private String space; 
	
	public ZLTextHSpaceElement() {
		space= new String("[space]");
	}

	public ZLTextHSpaceElement(String str) {
		space=new String("[enter]");
	}

	@Override
	public String toString() {
		return space;
	}
	@Override
	public String toTextString() {
		return new String(" ");
	}
	@Override
	public boolean reset() {
		return true;
	}
}
