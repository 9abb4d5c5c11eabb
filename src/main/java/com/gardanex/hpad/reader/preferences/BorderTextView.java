package com.gardanex.hpad.reader.preferences;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A colour swatch: its background is the colour, framed by a border so that light colours still
 * stand apart from the screen.
 */
public class BorderTextView extends TextView {
	private final Paint myPaint = new Paint();

	public BorderTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(2);
		myPaint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, myPaint);
	}
}
