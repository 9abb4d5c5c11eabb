/*
 * Lets the user pick the text, background and link colors of the "defaultDark" color profile,
 * showing each one on a swatch and on a sample text view. A click on a swatch records in
 * whichcolor which color is being edited, then opens a ColorPanelDialog that is given mHandler. A
 * message arriving there goes to processMessage, which reads the picked color from arg1 and writes
 * it to the swatch, the sample and the matching profile option. The activity also keeps itself in
 * portrait.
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

public class themeNightActivity extends Activity {
	// 为夜间主题设计界面选取颜色，流程可参考颜色模板的主题颜色选取
	
	BorderTextView btnText = null;
	BorderTextView btnBackground = null;
	BorderTextView btnLink = null;
	TextView edt = null;
	ColorProfile mNight = null;
	private static final int COLOR_TEXT = 4;
	private static final int COLOR_BACKGROUND = 5;
	private static final int COLOR_LINK = 6;
	int currentTextColor = 0;
	int currentBackgroundColor = 0;
	int currentLinkColor = 0;
	/**
	 * Set by the click listener before the dialog opens and read by processMessage, so a picked
	 * color is applied to whichever swatch was clicked last.
	 */
	int whichcolor;

	/**
	 * 取颜色Handler,处理函数确定所取颜色类型
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			processMessage(msg);
		}
	};
	
	/**
	 * Each picked value is stored in the profile as soon as it arrives, so closing the screen
	 * needs no save step. A whichcolor that matches none of the three constants, such as its
	 * initial 0, changes nothing.
	 */
	protected void processMessage(Message msg) {
		int mColor = msg.arg1;
		if (whichcolor == COLOR_TEXT) {
			btnText.setBackgroundColor(mColor);
			edt.setTextColor(mColor);
			ZLColor colorValue=new ZLColor(mColor);
			mNight.RegularTextOption.setValue(colorValue);
		} else if (whichcolor == COLOR_BACKGROUND) {
			btnBackground.setBackgroundColor(mColor);
			edt.setBackgroundColor(mColor);
			ZLColor colorValue=new ZLColor(mColor);
			mNight.BackgroundOption.setValue(colorValue);
		} else if (whichcolor == COLOR_LINK) {
			btnLink.setBackgroundColor(mColor);
			edt.setLinkTextColor(mColor);
			ZLColor colorValue=new ZLColor(mColor);
			mNight.HyperlinkTextOption.setValue(colorValue);
		}
	}

	// 实现横竖屏切换时进入模板时自动切换为竖屏
	Configuration config = new Configuration();
	private int myOrientation = -1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is forced to portrait before the switch, so any configuration change
		// requests portrait again.
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		setAutoRotationMode(config);
	}

	@Override
	protected void onStart() {
		super.onStart();
		myOrientation = Configuration.ORIENTATION_PORTRAIT;
		setRequestedOrientation(myOrientation);
	}

	private void setAutoRotationMode(Configuration config) {
		switch (config.orientation) {
		case Configuration.ORIENTATION_UNDEFINED:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themenight);
		
		edt = (TextView) findViewById(R.id.tvThemeNight);
		Linkify.addLinks(edt, Linkify.WEB_URLS);
		
		mNight=ColorProfile.get("defaultDark");
		// OR-ing with 0xFF000000 makes the alpha byte opaque, so the swatch and sample are never
		// drawn see-through; e.g. a stored 0x336699 becomes 0xFF336699.
		currentTextColor=mNight.RegularTextOption.getValue().getIntValue() | 0xFF000000;
		btnText = (BorderTextView) findViewById(R.id.textNightColor);
		btnText.setBackgroundColor(currentTextColor);
		edt.setTextColor(currentTextColor);
		
		currentBackgroundColor=mNight.BackgroundOption.getValue().getIntValue() | 0xFF000000;
		btnBackground = (BorderTextView) findViewById(R.id.backgroundNightColor);
		btnBackground.setBackgroundColor(currentBackgroundColor);
		edt.setBackgroundColor(currentBackgroundColor);
		
		currentLinkColor=mNight.HyperlinkTextOption.getValue().getIntValue() | 0xFF000000;
		btnLink = (BorderTextView) findViewById(R.id.linkNightColor);
		btnLink.setBackgroundColor(currentLinkColor);
		edt.setLinkTextColor(currentLinkColor);
		
		/**
		 * 颜色选取部分.
		 */
		View.OnClickListener btnListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int color;
				if (v == btnText) {
					// The color handed to the dialog is read fresh from the profile, so it
					// reflects earlier picks, and it is passed without forcing the alpha byte.
					color = mNight.RegularTextOption.getValue().getIntValue();
					whichcolor = COLOR_TEXT;
				} else if (v == btnBackground) {
					 color = mNight.BackgroundOption.getValue().getIntValue();
					 whichcolor = COLOR_BACKGROUND;
				} else if (v == btnLink) {
					color = mNight.HyperlinkTextOption.getValue().getIntValue();
					whichcolor = COLOR_LINK;
				} else {
					return;
				}
				Dialog dialog = new ColorPanelDialog(v.getContext(), color, mHandler);
				dialog.show();// 调用对话框
			}
		};
		btnText.setOnClickListener(btnListener);
		btnBackground.setOnClickListener(btnListener);
		btnLink.setOnClickListener(btnListener);
	}
}
