/*
 * Builds and drives the reader's settings screen inside a host container, and applies its choices
 * when the user goes back to the book. addSettingView inflates the layout into the parent,
 * initSettingView hides the page view, shows the settings and syncs every control with the stored
 * ReaderConstants options, and onReturnBook writes the font size and font family back and brings
 * the page view back. One shared click listener stores each change at once: auto page interval,
 * day or night profile, page turn animation and page sound. The font size is kept on the seek bar
 * as an offset of 16, and both entry and exit write it into the base text style.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardanex.AnimationUtil;
import com.gardanex.FileUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.preferences.DialogBase;
import com.gardanex.hpad.reader.preferences.PageOtherTimeDialog;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.reader.ui.SBListenter;
import com.gardanex.hpad.zlibrary.core.application.ZLApplication;
import com.gardanex.hpad.zlibrary.core.options.ZLIntegerRangeOption;
import com.gardanex.hpad.zlibrary.text.view.style.ZLTextStyleCollection;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.util.ArrayList;

/**
 * Each instance serves one parent container. addSettingView must run before initSettingView, and
 * initSettingView before onReturnBook or settext, because those later calls read views that the
 * earlier ones look up.
 */
public class ZLAndroidStreamSettingView {

	/**
	 * Container the settings layout is added to and removed from. It is fixed by the constructor.
	 */
	private ViewGroup myParentView = null;
	/**
	 * The inflated settings layout. It is replaced on each addSettingView call, and the earlier
	 * one is removed from the parent first.
	 */
	public View myView = null;
	/**
	 * Snapshot of ReaderConstants.FontOption taken when the screen opens. onReturnBook compares
	 * against it to decide whether the font family must be reapplied.
	 */
	private int currentViewFontOption;
	private ArrayAdapter<String> adapter;
	public SeekBar seekBar;
	/**
	 * Base font size read when the screen opened. It is only set when the app is an IReader, so
	 * otherwise it keeps 0 or an older value.
	 */
	public int textSize;
	/**
	 * Auto page interval read on opening. initSettingView writes it as the text of time6.
	 */
	public int time;
	
	public int tts;
	Spinner fontSpinner;
	public static int seekBarProgress;
	/**
	 * Static, so it is shared by every instance and ends up holding the view from the latest
	 * initUI_State call.
	 */
	public static TextView txtView;
	/**
	 * Static so the static settext can reach time6. time6 is the custom interval button, and the
	 * other eight are fixed presets.
	 */
	public static Button time1,time2,time3,time4,time5,time6,time7,time8,time9;
	static CharSequence char_defined,unitCharSequence;
	Button nightPattern,backButton1;
	Button dayPattern,backButton;

	Button animation_on,animation_off;
	Button sound_on,sound_off;
	TextButton about,help,resetting,penmark_clear,tts_language;
	TextButton autorotate_on,autorotate_off;
	TextButton dictionary1,dictionary2,dictionary3,dictionary4,dictionary5;
	
	public ZLAndroidStreamSettingView(ViewGroup parentView) {
		myParentView = parentView;
	}

	/**
	 * Shows the given interval on the custom button. It needs initUI_State to have run at least
	 * once, since time6 is only assigned there.
	 */
	public static void settext(int time){
		ZLAndroidStreamSettingView.time6.setText(String.valueOf(time));
	}
	
	/**
	 * Inflates the settings layout and fills the parent with it. The back button gets a listener
	 * here so it works before initSettingView wires the rest.
	 */
	public void addSettingView() {
		LayoutInflater inflater = (LayoutInflater) myParentView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Drops the previous layout, so repeated calls never stack two settings views in the
		// parent.
		myParentView.removeView(myView);
		
		myView = inflater.inflate(R.layout.setting, null);
		backButton1 = (Button) myView.findViewById(R.id.backbook);
		if (backButton1 != null) {
			// initSettingView later sets setClickListener on the same view, because backButton
			// looks up the same id. Both routes end in onReturnBook.
			backButton1.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReturnBook();
				}
			});
		}
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		myParentView.addView(myView, params);
	}

	/**
	 * Returns the application singleton only when it is an IReader, and null otherwise. Callers
	 * use null to skip the steps that need a reader.
	 */
	public static IReader getIReaderApp() {
		ZLApplication appInstance = ZLApplication.getInstance();
		appInstance = (appInstance instanceof IReader) ? (IReader) appInstance
				: null;
		return (IReader) appInstance;
	}

	/**
	 * Leaves the settings screen. It saves the font size, reapplies the font family if it changed,
	 * and when the page view is hidden it redraws it, slides it back in and fades this view out.
	 * seekBar must already be set by initUI_State.
	 */
	public void onReturnBook() {
		IReader ireader = getIReaderApp();
		boolean isValueChengedFont= false;
		
		
		Log.d("hwebook", "onReturnBook===seekBar.getProgress()===" + seekBar.getProgress());
		// Undoes the offset used on entry. For example, progress 8 gives size 24, and
		// rectifyFontSize writes that size into the base style straight away.
		int txtSize = rectifyFontSize(seekBar.getProgress() + 16);
		Log.d("hwebook", "onReturnBook==txtSize" + txtSize);
		// The comparison uses the size captured on entry. A size that did not change therefore
		// triggers no relayout, even though the option was written a line above.
		if (txtSize != textSize) {
			if(ireader!=null){
				ReaderConstants.FontSizeOptions.setValue(txtSize);
			}
			ZLTextStyleCollection.Instance().getBaseStyle()
					.FontSizeOption.setValue(txtSize);
			isValueChengedFont = true;
		}
		// The restore steps only run while the page view is hidden, that is while this screen is
		// showing. If the page view is already visible, only the font size is saved.
		if (null != ReaderActivity.getInstance().mStreamView) {
			if (ReaderActivity.getInstance().mStreamView.getVisibility() == View.GONE) {
				
				if (ireader != null) {
					boolean isOtherNeedChange = false;
					// The family is taken from currentItemString, whose value the font controls
					// keep. A change in FontOption since opening is the only trigger for this
					// step.
					if (currentViewFontOption != ReaderConstants.FontOption
							.getValue()) {
						isOtherNeedChange = true;
						ZLTextStyleCollection.Instance().getBaseStyle()
								.FontFamilyOption
								.setValue(ReaderConstants.currentItemString
										.getValue());
					}
					// The relayout and the drop of the cached bitmap are only done on a real
					// change, so an unchanged screen returns to the book without repaginating.
					if (isValueChengedFont || isOtherNeedChange) {
						ireader.requestRelayout(((ZLAndroidBookView) ReaderActivity
								.getInstance().mStreamView).mHandler);
						ReaderActivity.getInstance().mStreamView
								.recycleBitmap();
						ReaderActivity.getInstance().mStreamView.postInvalidate();
					}
				}
				((ZLAndroidStreamBaseView) ReaderActivity.getInstance().mStreamView)
						.drawNextBitmap();
				AnimationUtil.TransformateEffect(
						ReaderActivity.getInstance().mStreamView, View.VISIBLE,
						ReaderActivity.getInstance().mStreamView.getWidth() * -1,
						0, 0, 0, 1000L);
				AnimationUtil.AlphaAnimationEffect(myView, View.GONE, 1, 0,
						500L);
				ReaderActivity.getInstance().refreshStreamBackground();
			}
		}
	}
	
	/**
	 * Sets the preview text to the font file named by currentItemString, looked up in the PDF
	 * fonts path.
	 */
	public void setTextViewTypeface() {
		txtView.setTypeface(FileUtil.setTypeface(
				ReaderConstants.getPdfFontsPath(),
				FileUtil.getFontttf(ReaderConstants.currentItemString.getValue())));
	}

	/**
	 * Animates the page view to GONE, using offsets 0 and minus its width over one second, while
	 * this view fades in over two seconds. initSettingView calls this when it is asked for
	 * animation.
	 */
	public void showSettingView(){
		AnimationUtil.TransformateEffect(ReaderActivity.getInstance().mStreamView, View.GONE, 0, ReaderActivity.getInstance().mStreamView.getWidth() * -1,0,0, 1000);
		AnimationUtil.AlphaAnimationEffect(myView,View.VISIBLE, 0, 1, 2000);
	}
	
	/**
	 * Looks up the controls in the current layout and sets their look from the stored options. It
	 * also captures textSize, time and currentViewFontOption, which onReturnBook and
	 * initSettingView rely on.
	 */
	private void initUI_State(){
		// The placeholder name "Default" is replaced with the app's default font name, so later
		// font lookups get a real name.
		if(ReaderConstants.currentItemString.getValue().equals("Default")){
			ReaderConstants.currentItemString.setValue(ZLAndroidApplication.Instance().getDefaltFontName());
		}
		char_defined = (CharSequence) ReaderActivity.getInstance().getString(
				R.string.pagetime_5);
		unitCharSequence = (CharSequence) ReaderActivity.getInstance()
				.getString(R.string.autopageControl_unit);
		backButton = (Button) myView.findViewById(R.id.backbook);
		txtView = (TextView) myView.findViewById(R.id.txtView);
		seekBar = (SeekBar) myView.findViewById(R.id.SeekB);
		seekBar.setOnSeekBarChangeListener(new SBListenter());
		ZLIntegerRangeOption option = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption;
		// Writes the stored size back unchanged and returns it, for use in the seek bar mapping.
		int txtSize = rectifyFontSize(option.getValue());
		Log.d("hwebook", "txtSize====" + txtSize);
		Log.d("hwebook", "option.MaxValue====" + option.MaxValue);
		// With a maximum of 32 and an offset of 16, the bar covers sizes 16 to 48.
		seekBar.setMax(32);
		// For a stored size of 24, the preview text is sized 6 and the thumb sits at 8. Sizes
		// below 16 give a negative progress.
		txtView.setTextSize(txtSize - 18);
		seekBar.setProgress(txtSize - 16);
		
		dayPattern = (Button) myView.findViewById(R.id.dayPattern);
		nightPattern = (Button) myView.findViewById(R.id.nightPattern);
		animation_on=(Button) myView.findViewById(R.id.paging_animation_on);
		animation_off=(Button) myView.findViewById(R.id.paging_animation_off);
		sound_on=(Button) myView.findViewById(R.id.paging_sound_on);
		sound_off=(Button) myView.findViewById(R.id.paging_sound_off);
		time1 = (Button) myView.findViewById(R.id.time1);
		time2 = (Button) myView.findViewById(R.id.time2);
		time3 = (Button) myView.findViewById(R.id.time3);
		time4 = (Button) myView.findViewById(R.id.time4);
		time5 = (Button) myView.findViewById(R.id.time5);

		time7 = (Button) myView.findViewById(R.id.time7);
		time8 = (Button) myView.findViewById(R.id.time8);
		time9 = (Button) myView.findViewById(R.id.time9);
		time6 = (Button) myView.findViewById(R.id.time6);
		
		// Taken before the reader check, so it is set even when no IReader is present.
		currentViewFontOption = ReaderConstants.FontOption.getValue();
		IReader ireader = getIReaderApp();
		// Without an IReader, none of the interval or profile buttons are touched, and textSize
		// and time keep their earlier values.
		if(ireader != null){
			textSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
			time = ReaderConstants.AutoPageOption.getValue();
			// A custom interval chosen earlier is shown as the custom button's label.
			if(ReaderConstants.isClicktime6.getValue()){
				time6.setText(String.valueOf(ReaderConstants.user_DefinedAutoPageOption.getValue()));
			}
			// Every preset starts unselected. time6's background is not reset here.
			time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
			
			
	        // Only these two profile names set the day or night buttons. Any other name leaves the
	        // layout's default backgrounds.
	        if(ireader.getColorProfileName().equals("defaultLight")){
	        	dayPattern.setBackgroundResource(R.drawable.btn_readkind_day_1);
				nightPattern.setBackgroundResource(R.drawable.btn_readkind_night_0);
	        }else if(ireader.getColorProfileName().equals("defaultDark")){
	        	nightPattern.setBackgroundResource(R.drawable.btn_readkind_night_1);
	        	dayPattern.setBackgroundResource(R.drawable.btn_readkind_day_0);
			}
		    // The preset values map to the buttons as 15→time1, 30→time2, 45→time3, 60→time4,
		    // 90→time5, 120→time7, 150→time8 and 180→time9. When a custom interval is flagged, no
		    // preset is highlighted and the custom label is cleared.
		    switch(ReaderConstants.AutoPageOption.getValue()){
		    case 15:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time1.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		    	break;
		    case 30:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time2.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		        break;
		    case 45:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time3.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		        break;
		    case 60:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time4.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		        break;
		    case 90:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time5.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		        break;
		    case 120:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time7.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		        break;
		    case 150:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time8.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		        break;
		    case 180:
		    	if(ReaderConstants.isClicktime6.getValue()){ 
		    		time6.setText("");
		    	}else{
		    		time9.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
		    	}
		    	break;
		    // A value that matches no preset leaves every preset unselected and clears the custom
		    // label.
		    default:
		    	time6.setText("");
		    	break;
		    }
		}
		
	}
	
	private void initUI_State_back(){
		
	}

	/**
	 * Opens the settings screen, with or without the slide and fade. It then syncs the controls
	 * and attaches setClickListener to each one.
	 */
	public void initSettingView(boolean beAnimation) {
		ReaderActivity.getInstance().hideToolbar();
		if(beAnimation)
		showSettingView();
		else{
			ReaderActivity.getInstance().mStreamView.setVisibility(View.GONE);
			myView.setVisibility(View.VISIBLE);
		}
		// This must run before any listener is set, because it is what looks up the button fields
		// used below.
		initUI_State();
		backButton.setOnClickListener(setClickListener);
		
		dayPattern.setOnClickListener(setClickListener);
		nightPattern.setOnClickListener(setClickListener);
		animation_on.setOnClickListener(setClickListener);
		animation_off.setOnClickListener(setClickListener);
		// The on and off buttons are shown as a pair, and exactly one of them gets the "1"
		// drawable.
		if(ReaderConstants.beTurnOnPageCartoon.getValue()){
			animation_on.setBackgroundResource(R.drawable.btn_open_1);
			animation_off.setBackgroundResource(R.drawable.btn_close_0);
		}else{
			animation_on.setBackgroundResource(R.drawable.btn_open_0);
			animation_off.setBackgroundResource(R.drawable.btn_close_1);
		}
		if(ReaderConstants.PageVoice.getValue()){
			sound_on.setBackgroundResource(R.drawable.btn_open_1);
			sound_off.setBackgroundResource(R.drawable.btn_close_0);
		}else{
			sound_on.setBackgroundResource(R.drawable.btn_open_0);
			sound_off.setBackgroundResource(R.drawable.btn_close_1);
		}
		sound_on.setOnClickListener(setClickListener);
		sound_off.setOnClickListener(setClickListener);
		time1.setOnClickListener(setClickListener);
		time2.setOnClickListener(setClickListener);
		time3.setOnClickListener(setClickListener);
		time4.setOnClickListener(setClickListener);
		time5.setOnClickListener(setClickListener);
		time7.setOnClickListener(setClickListener);
		time8.setOnClickListener(setClickListener);
		time9.setOnClickListener(setClickListener);
		time6.setOnClickListener(setClickListener);
		// Overwrites whatever initUI_State put in time6 with the captured interval. When no
		// IReader was present, that value is the field's earlier content, which is 0 on first use.
		time6.setText(String.valueOf(time));
	}

	
	/**
	 * Shared by every control on the screen, and it dispatches on view id. ireader is resolved
	 * once, when this settings object is constructed, not on each click.
	 */
	private View.OnClickListener setClickListener = new View.OnClickListener() {
		IReader ireader = getIReaderApp();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbook:
				onReturnBook();
				break;
			// Each preset case stores its value, clears the custom flag, highlights its own button
			// and unselects the other eight, time6 included.
			case R.id.time1:
				ReaderConstants.AutoPageOption.setValue(15);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			case R.id.time2:
				ReaderConstants.AutoPageOption.setValue(30);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			case R.id.time3:
				ReaderConstants.AutoPageOption.setValue(45);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			case R.id.time4:
				ReaderConstants.AutoPageOption.setValue(60);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			case R.id.time5:
				ReaderConstants.AutoPageOption.setValue(90);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			// The custom flag is set on every click. The dialog is only started, and the
			// highlights only cleared, when DialogBase reports no dialog showing.
			case R.id.time6:
				ReaderConstants.isClicktime6.setValue(true);
				if(! DialogBase.isDialogShow){
					ReaderActivity.getInstance().startActivity(
							new Intent(ReaderActivity.getInstance(),
									PageOtherTimeDialog.class));
					time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
					time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				}
				break;
			// The activity switches the profile. The two buttons are then swapped to match, in the
			// same pairs that initUI_State uses.
			case R.id.dayPattern:
				ReaderActivity.getInstance().onDay();
				dayPattern.setBackgroundResource(R.drawable.btn_readkind_day_1);
				nightPattern.setBackgroundResource(R.drawable.btn_readkind_night_0);
				break;
			case R.id.nightPattern:
				ReaderActivity.getInstance().onNight();
				dayPattern.setBackgroundResource(R.drawable.btn_readkind_day_0);
				nightPattern.setBackgroundResource(R.drawable.btn_readkind_night_1);
				break;
			case R.id.paging_animation_on:
				ReaderConstants.beTurnOnPageCartoon.setValue(true);
				animation_on.setBackgroundResource(R.drawable.btn_open_1);
				animation_off.setBackgroundResource(R.drawable.btn_close_0);
				break;
			case R.id.paging_animation_off:
				ReaderConstants.beTurnOnPageCartoon.setValue(false);
				animation_on.setBackgroundResource(R.drawable.btn_open_0);
				animation_off.setBackgroundResource(R.drawable.btn_close_1);
				break;
			// The page sound is stored as on only if the app was an IReader when this object was
			// built, but the buttons switch either way.
			case R.id.paging_sound_on:
				if(ireader != null){
					ReaderConstants.PageVoice.setValue(true);
				}
				sound_on.setBackgroundResource(R.drawable.btn_open_1);
				sound_off.setBackgroundResource(R.drawable.btn_close_0);
				break;
			case R.id.paging_sound_off:
				ReaderConstants.PageVoice.setValue(false);
				sound_on.setBackgroundResource(R.drawable.btn_open_0);
				sound_off.setBackgroundResource(R.drawable.btn_close_1);
				break;
			case R.id.time7:
				ReaderConstants.AutoPageOption.setValue(120);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			case R.id.time8:
				ReaderConstants.AutoPageOption.setValue(150);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			case R.id.time9:
				ReaderConstants.AutoPageOption.setValue(180);
				ReaderConstants.isClicktime6.setValue(false);
				time1.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time2.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time3.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time4.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time5.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time7.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time8.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				time9.setBackgroundResource(R.drawable.btn_pagetime_bg_selected);
				time6.setBackgroundResource(R.drawable.btn_pagetime_bg_noselect);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stores the size in the base style's FontSizeOption and returns it unchanged. Both callers
	 * therefore persist the size just by computing it.
	 */
	private int rectifyFontSize(int txtSize) {
		ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(txtSize);
		
		return txtSize;
	}

	/*
	 * get file name
	 */

	private String[] getFontFileName(String fileDir, String[] mPdfFontsStrings) {
		// Builds the list of font display names: the default font first, then each installed font,
		// then three platform typeface names.
		ArrayList<String> fontArrayList = new ArrayList<String>();
		String[] tmpFontName = new String[mPdfFontsStrings.length];
		int fontFilesNum = 0;

		// Index equals the current size, so this and every later add appends.
		fontArrayList.add(fontFilesNum,ZLAndroidApplication.Instance().getDefaltFontName());
		fontFilesNum = fontArrayList.size();
		
		// mPdfFontsStrings and ReaderConstants.FontName_string are read by the same index, so the
		// name list must be at least as long as the file list. If 2 of 4 files exist, the result
		// has 1 + 2 + 3 = 6 entries.
		for (int i = 0; i < mPdfFontsStrings.length; i++) {
			if (FileUtil.isFontFileExist(fileDir, mPdfFontsStrings[i])) {
				tmpFontName[i] = ReaderConstants.FontName_string[i];
				fontArrayList.add(fontFilesNum++, tmpFontName[i]);
			}
		}
		// These names are always appended, whether or not any font file was found.
		fontArrayList.add(fontFilesNum++, "MONOSPACE");//android default
		fontArrayList.add(fontFilesNum++, "SANS_SERIF");//android default
		fontArrayList.add(fontFilesNum, "SERIF");//android default
		
		// An array sized exactly to the list, so there are no trailing null entries.
		String[] fontName = new String[fontArrayList.size()];
		fontArrayList.toArray(fontName);
		return fontName;
	}
}
