/*
 * Screen for choosing the pen and highlight colors used for annotations. onCreate reads both
 * colors from the defaultLight profile, paints them on two buttons and a sample MyView, and opens
 * a ColorPanelDialog when a button is tapped. The dialog posts the picked color back through
 * mHandler. processMessage then applies it to the button, the sample, and both the defaultLight
 * and defaultDark profiles. whichcolor, set before the dialog opens, tells processMessage which
 * color the message is for.
 */
package com.gardanex.hpad.reader.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.ColorProfile;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;

public class commentActivity extends Activity {
	MyView myView = null;

	BorderTextView btnPencraft = null;
	BorderTextView btnMark = null;

	ColorProfile mComment = null;
	private static final int COLOR_PENCRAFT = 7;
	private static final int COLOR_MARK = 8;
	int pencraftColor = 0;
	int markColor = 0;
	/**
	 * Set by the button listener just before a dialog opens; processMessage reads it when the
	 * color arrives.
	 */
	int whichcolor;

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The handler is tied to the thread that builds the activity, so picks from the dialog
			// are applied there.
			processMessage(msg);
		}
	};

	protected void processMessage(Message msg) {
		// 获取颜色板设置的值
		int mColor = msg.arg1;

		// The picked color comes in msg.arg1; any whichcolor other than the two targets ignores
		// the message.
		if (whichcolor == COLOR_PENCRAFT) {
			btnPencraft.setBackgroundColor(mColor);
			myView.intColor = mColor;
			myView.refreshDrawableState();

			// color
			ZLColor colorValue = new ZLColor(mColor);
			// The pen color goes to both the light and dark profiles so it stays the same in
			// either theme.
			ColorProfile.get("defaultLight").penMarkOption.setValue(colorValue);
			ColorProfile.get("defaultDark").penMarkOption.setValue(colorValue);

			myView.invalidate();
			
		} else if (whichcolor == COLOR_MARK) {
			btnMark.setBackgroundColor(mColor);
			myView.setHighlightColor(mColor);

			// color
			ZLColor colorValue = new ZLColor(mColor);
			ColorProfile.get("defaultLight").HighlightingOption.setValue(colorValue);
			ColorProfile.get("defaultDark").HighlightingOption.setValue(colorValue);

			myView.invalidate();
		}

	}

	Configuration config = new Configuration();
	private int myOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		// Each configuration change requests portrait again.
		setAutoRotationMode(config);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Configuration.ORIENTATION_PORTRAIT is 1, the same value as
		// ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so this requests portrait.
		myOrientation = Configuration.ORIENTATION_PORTRAIT;
		this.setRequestedOrientation(myOrientation);
	}

	private void setAutoRotationMode(Configuration config) {
		switch (config.orientation) {
		case Configuration.ORIENTATION_UNDEFINED:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);

		mComment = ColorProfile.get("defaultLight");
		// OR with 0xff000000 forces full alpha so the button shows the stored color as opaque.
		pencraftColor = mComment.penMarkOption.getValue().getIntValue() | 0xff000000;
		btnPencraft = (BorderTextView) findViewById(R.id.btnPencraft);
		btnPencraft.setBackgroundColor(pencraftColor);

		markColor = mComment.HighlightingOption.getValue().getIntValue() | 0xff000000;
		btnMark = (BorderTextView) findViewById(R.id.btnMark);
		btnMark.setBackgroundColor(markColor);

		myView = (MyView) findViewById(R.id.etComment);
		myView.setHighlightColor(markColor);
		myView.setSelection(5, 10);

		myView.intColor = pencraftColor;
		myView.refreshDrawableState();

		View.OnClickListener btnListener = new View.OnClickListener() {
			public void onClick(View v) {
				int color = -1;

				if (v == btnPencraft) {
					// pen colors
					color = mComment.penMarkOption.getValue().getIntValue();
					// The dialog starts from the stored value without the alpha mask applied in
					// onCreate.
					whichcolor = COLOR_PENCRAFT;
				} else if (v == btnMark) {
					color = mComment.HighlightingOption.getValue().getIntValue();
					whichcolor = COLOR_MARK;
				}

				Dialog dialog = new ColorPanelDialog(v.getContext(), color, mHandler);
				dialog.show();

			}
		};

		btnPencraft.setOnClickListener(btnListener);
		btnMark.setOnClickListener(btnListener);
		
	}
}
