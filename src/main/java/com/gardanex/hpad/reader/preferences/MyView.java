package com.gardanex.hpad.reader.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The sample text of the comment colours: the selection shows the mark colour, and a pen stroke
 * under each line shows intColor, the pen colour.
 */
public class MyView extends EditText {
	public int intColor;
	private final Paint myPaint = new Paint();

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myPaint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		myPaint.setColor(intColor);
		for (int i = 0; i < getLineCount(); i++) {
			final float y = getLineBounds(i, null) + 4;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, myPaint);
		}
	}
}
