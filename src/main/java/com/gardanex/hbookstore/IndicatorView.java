/*
 * Inflates R.layout.tab_indicator without attaching it to the TabWidget, then sets its title to
 * the given label in black at size 14.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

public class IndicatorView {
	public static View createIndicatorView(Context context,
			TabWidget tabWidget, String labelId) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabIndicator = inflater.inflate(R.layout.tab_indicator,
				tabWidget, false);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.title);
		// labelId is used as the text itself, not as a resource id.
		tv.setText(labelId);
		// The one-argument setTextSize takes scaled pixels.
		tv.setTextSize(14);
		tv.setTextColor(Color.BLACK);
		return tabIndicator;
	}
}
