package com.gardanex.hpad.ireader.textbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The text button of the reader's panels and toolbars, placed in layouts.
 */
public class TextButton extends Button {
	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
