/*
 * Screen for editing the day theme's text, background and link colors. onCreate loads the three
 * colors from the defaultLight profile and shows each on its button and on a sample TextView whose
 * web addresses become links. Tapping a button opens a ColorPanelDialog, and the picked color
 * comes back through mHandler. processMessage uses whichcolor, set before the dialog opens, to
 * apply it to the matching button, the sample and the profile. Only the defaultLight profile is
 * changed.
 */
package com.gardanex.hpad.reader.preferences;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.ColorProfile;
import com.gardanex.hpad.zlibrary.core.util.ZLColor;

public class themeDayActivity extends Activity {

	BorderTextView btnText = null;
	BorderTextView btnBackground = null;
	BorderTextView btnLink = null;

	TextView edt = null;
	private static final int COLOR_TEXT = 1;
	private static final int COLOR_BACKGROUND = 2;
	private static final int COLOR_LINK = 3;
	int currentTextColor = 0;
	int currentBackgroundColor = 0;
	int currentLinkColor = 0;

	/**
	 * Holds COLOR_TEXT, COLOR_BACKGROUND or COLOR_LINK once a button has been tapped; it stays 0
	 * until then, so a message before any tap changes nothing.
	 */
	int whichcolor;

	ColorProfile mDay;

	Configuration config = new Configuration();
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};

	protected void processMessage(Message msg) {
		// 获取颜色板设置的值
		int mColor = msg.arg1;

		// Each branch updates the button, the sample text and the stored option together so the
		// three stay in step.
		if (whichcolor == COLOR_TEXT) {
			btnText.setBackgroundColor(mColor);
			edt.setTextColor(mColor);

			// color
			ZLColor colorValue = new ZLColor(mColor);
			mDay.RegularTextOption.setValue(colorValue);

		} else if (whichcolor == COLOR_BACKGROUND) {
			btnBackground.setBackgroundColor(mColor);
			edt.setBackgroundColor(mColor);

			// color
			ZLColor colorValue = new ZLColor(mColor);
			mDay.BackgroundOption.setValue(colorValue);

		} else if (whichcolor == COLOR_LINK) {
			btnLink.setBackgroundColor(mColor);
			edt.setLinkTextColor(mColor);

			// color
			ZLColor colorValue = new ZLColor(mColor);
			mDay.HyperlinkTextOption.setValue(colorValue);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The requested orientation is forced back to portrait on every configuration change.
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		setAutoRotationMode(config);
	}

	private int myOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	@Override
	protected void onStart() {
		super.onStart();
		// Same numeric value as ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so portrait is requested
		// each time the activity starts.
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themeday);

		edt = (TextView) this.findViewById(R.id.txtView1);

		// Turns web addresses in the sample into links so the link color has visible text to apply
		// to.
		Linkify.addLinks(edt, Linkify.WEB_URLS);

		mDay = ColorProfile.get("defaultLight");

		// Stored colors are OR'ed with 0xff000000 to force full alpha before display; for example,
		// a stored 0x00336699 is shown as 0xff336699.
		currentTextColor = mDay.RegularTextOption.getValue().getIntValue() | 0xff000000;
		btnText = (BorderTextView) findViewById(R.id.textColor);
		btnText.setBackgroundColor(currentTextColor);
		edt.setTextColor(currentTextColor);

		currentBackgroundColor = mDay.BackgroundOption.getValue().getIntValue()| 0xff000000;
		btnBackground = (BorderTextView) findViewById(R.id.backgroundColor);
		btnBackground.setBackgroundColor(currentBackgroundColor);
		edt.setBackgroundColor(currentBackgroundColor);

		currentLinkColor = mDay.HyperlinkTextOption.getValue().getIntValue() | 0xff000000;
		btnLink = (BorderTextView) findViewById(R.id.linkColor);
		btnLink.setBackgroundColor(currentLinkColor);
		edt.setLinkTextColor(currentLinkColor);
		

			View.OnClickListener btnListener = new View.OnClickListener() {
				public void onClick(View v) {
					int color = 0;
					if (v == btnText) {
						color = mDay.RegularTextOption.getValue().getIntValue();
						whichcolor = COLOR_TEXT;
					} else if (v == btnBackground) {
						color = mDay.BackgroundOption.getValue().getIntValue();
						whichcolor = COLOR_BACKGROUND;
					} else if (v == btnLink) {
						color = mDay.HyperlinkTextOption.getValue().getIntValue();
						whichcolor = COLOR_LINK;
					} else {
						// Any other view opens no dialog and leaves whichcolor as it was.
						return;
					}

					// The dialog starts from the stored value without the forced alpha.
					Dialog dialog = new ColorPanelDialog(v.getContext(), color,
							mHandler);
					dialog.show();
				}
			};

			btnText.setOnClickListener(btnListener);
			btnBackground.setOnClickListener(btnListener);
			btnLink.setOnClickListener(btnListener);	

	}
}
