package com.gardanex.hpad.reader.ui;

import android.widget.SeekBar;

import com.gardanex.hpad.zlibrary.ui.view.ZLAndroidStreamSettingView;

/**
 * The font size slider of the setting panel: it keeps the progress and sizes the preview text
 * (font size = progress + 16, preview = size - 18); the size itself is applied on return.
 */
public class SBListenter implements SeekBar.OnSeekBarChangeListener {
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		ZLAndroidStreamSettingView.seekBarProgress = progress;
		ZLAndroidStreamSettingView.txtView.setTextSize(progress + 16 - 18);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
