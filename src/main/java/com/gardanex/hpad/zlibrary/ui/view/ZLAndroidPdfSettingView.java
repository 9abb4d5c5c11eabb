/*
 * Builds and runs the settings panel shown over a PDF page: addView inflates a portrait or
 * landscape layout into the parent group. initSettingView or initView then binds the buttons,
 * shows the current auto-page interval, and hides mPdfView in favour of the panel. The shared
 * click listener writes each choice into ReaderConstants options and repaints the gray highlight,
 * and onReturnBook animates back to the page. addView must run before either init method, because
 * both look up widgets inside myView. The custom-time label and its text pieces are static, so
 * settext can relabel it without holding an instance.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardanex.AnimationUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.ireader.textbutton.TextButton;
import com.gardanex.hpad.reader.preferences.ClearPenMarkDialog;
import com.gardanex.hpad.reader.preferences.DialogBase;
import com.gardanex.hpad.reader.preferences.PageOtherTimeDialog;
import com.gardanex.hpad.reader.preferences.ResetDialog;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.view.Help;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidActivity;

public class ZLAndroidPdfSettingView {
    TextView backButton_setting;
    TextView time1;
    TextView time2;
    TextView time3;
    TextView time4;
    TextView time5;
    TextView screenRotate_off;
    TextView screenRotate_on;
    /**
     * Static so settext can reach it; it holds the widget found by the latest initSettingView or
     * initView call and stays null until one of them has run, so settext needs one of those calls
     * first.
     */
    static TextView time6;
    TextView resetting;
    TextView clearTextMark;
    TextView about;
    TextView help;
    private ViewGroup myParentView;
    int ttsselection;
    /**
     * Read once, when the class is first loaded, from the current ReaderActivity instance, which
     * must already exist at that moment; it is the prefix of the custom-time label, and
     * unitCharSequence below is its suffix.
     */
    static CharSequence char_defined = ReaderActivity.getInstance().getString(
            R.string.pagetime_5);
    static CharSequence unitCharSequence = ReaderActivity.getInstance().getString(
            R.string.autopageControl_unit);
    /**
     * Keeps its value between init calls; if getIReaderApp returns null it is not refreshed, and
     * its initial 0 matches no case, so the highlight lands on time6.
     */
    int autoPageValue;
    public static boolean isDefineTimeShow_pdf = false;
    public static boolean isResetShow_pdf = false;
    public static boolean isClearPenMarkShow_pdf = false;
    /**
     * The inflated panel; addView replaces it with a fresh inflation each time it runs.
     */
    public View myView;
    /**
     * Joins prefix, number and unit with no separators, so with prefix P and unit U, settext(15)
     * shows "P15U".
     */
    public static void settext(int time) {
        time6.setText(char_defined.toString() + time
                + unitCharSequence.toString());
    }

    /**
     * Only stores the parent; no view exists until addView inflates one.
     */
    public ZLAndroidPdfSettingView(ViewGroup parentView) {
        myParentView = parentView;
    }

    /**
     * Picks and inflates the layout, wires the two rotate buttons, and attaches the panel to the
     * parent at full size; the click listener calls it again after a rotation toggle.
     */
    public void addView() {
        LayoutInflater layoutInflater = (LayoutInflater) myParentView
                .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Detaches the previous panel first, so re-inflating after a rotation toggle does not
        // leave two panels stacked in the parent.
        myParentView.removeView(myView);
        // Display size is consulted only in the auto-rotate branch; a 1280x800 display has
        // widthPixels > heightPixels and gets the horizontal layout, while 800x1280 gets the
        // portrait one.
        DisplayMetrics dm = new DisplayMetrics();
        ReaderActivity.getInstance().getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // With rotation locked, the layout follows ReaderActivity.isSmallResolution rather than
        // the display shape; both branches pass the same screenOrientationflag to
        // setAutoRotationMode.
        if (!ReaderConstants.isAutoRotateScreen.getValue()) {
            ReaderActivity.getInstance().setAutoRotationMode(
                    ZLAndroidActivity.screenOrientationflag);
            if (ReaderActivity.isSmallResolution) {
                myView = layoutInflater.inflate(R.layout.pdfsettingview, null);
            } else {
                myView = layoutInflater.inflate(
                        R.layout.pdfsettingview_horizontal, null);
            }
        } else {
            ReaderActivity.getInstance().setAutoRotationMode(
                    ZLAndroidActivity.screenOrientationflag);
            if (dm.widthPixels > dm.heightPixels) {
                myView = layoutInflater.inflate(R.layout.pdfsettingview_horizontal, null);
            } else {
                myView = layoutInflater.inflate(R.layout.pdfsettingview, null);
            }
        }
        // The null check below lets this run with a layout that lacks these two ids, in which case
        // the rotate controls are simply not wired.
        screenRotate_on = (TextView) myView.findViewById(R.id.screenrotate_on_pdf);
        screenRotate_off = (TextView) myView.findViewById(R.id.screenrotate_off_pdf);
        if (screenRotate_off != null && screenRotate_on != null) {
            screenRotate_on.setText(R.string.screenrotate_on);
            screenRotate_off.setText(R.string.screenrotate_off);
            // Both buttons are reset to the normal background first, so exactly one of them ends
            // up gray, marking the current isAutoRotateScreen state.
            screenRotate_on.setBackgroundResource(R.drawable.textview_bg);
            screenRotate_off.setBackgroundResource(R.drawable.textview_bg);
            if (ReaderConstants.isAutoRotateScreen
                    .getValue()) {
                screenRotate_on
                        .setBackgroundResource(R.drawable.textview_gray);
            } else {
                screenRotate_off
                        .setBackgroundResource(R.drawable.textview_gray);
            }
            screenRotate_on.setOnClickListener(setClickListener);
            screenRotate_off.setOnClickListener(setClickListener);
        }
		// FILL_PARENT on both axes makes the panel cover the whole parent group.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);

        myParentView.addView(myView, params);
    }

    /**
     * Moves mPdfView toward GONE, passing 0 and minus its own width so the offset scales with the
     * view, and fades myView from alpha 0 to 1 toward VISIBLE; the calls use 1000 and 2000.
     */
    public void showPdfSettingView() {
            AnimationUtil.TransformateEffect(ReaderActivity.getInstance().mPdfView, View.GONE, 0, -1 * ReaderActivity.getInstance().mPdfView.getWidth(), 0, 0, 1000);
            AnimationUtil.AlphaAnimationEffect(myView, View.VISIBLE, 0, 1, 2000);
    }

    /**
     * Requires addView to have run. The flag chooses animated or immediate display, then buttons
     * are looked up, labelled, highlighted and given the shared listener. Unlike initView, it
     * handles the rotate buttons and null-checks the optional ones, which makes it the variant the
     * rotate handlers use after re-inflating.
     */
    public void initSettingView(boolean beAnimation) {
        // Used only as a gate: the saved interval is read into autoPageValue just when this is
        // non-null.
        IReader ireader = ZLAndroidStreamSettingView.getIReaderApp();
        ReaderActivity.getInstance().hideToolbar();
        if(beAnimation){
            showPdfSettingView();
        }else {
            ReaderActivity.getInstance().mPdfView.setVisibility(View.GONE);
            myView.setVisibility(View.VISIBLE);
        }

        // These casts need the layout to hold TextButton widgets under these ids, otherwise they
        // throw ClassCastException.
        backButton_setting = (TextButton) (myView
                .findViewById(R.id.backbook));
        time1 = (TextButton) (myView.findViewById(R.id.time1));
        time2 = (TextButton) (myView.findViewById(R.id.time2));
        time3 = (TextButton) (myView.findViewById(R.id.time3));
        time4 = (TextButton) (myView.findViewById(R.id.time4));
        time5 = (TextButton) (myView.findViewById(R.id.time5));
        time6 = (TextButton) (myView.findViewById(R.id.time6));
        screenRotate_on = (TextView) (myView
                .findViewById(R.id.screenrotate_on_pdf));
        screenRotate_off = (TextView) (myView
                .findViewById(R.id.screenrotate_off_pdf));

        resetting = (TextButton) (myView.findViewById(R.id.resetting));
        clearTextMark = (TextView) (myView
                .findViewById(R.id.pdf_penmarkclear));
        about = (TextView) (myView.findViewById(R.id.pdfabout));
        help = (TextView) (myView.findViewById(R.id.pdfHelp));
        time1.setText(R.string.pagetime_0);
        time2.setText(R.string.pagetime_1);
        time3.setText(R.string.pagetime_2);
        time4.setText(R.string.pagetime_3);
        time5.setText(R.string.pagetime_4);
        if (screenRotate_off != null && screenRotate_on != null) {
            screenRotate_on.setText(R.string.screenrotate_on);
            screenRotate_off.setText(R.string.screenrotate_off);
        }
        // For a custom time the label is built from the saved user value; with prefix P, unit U
        // and a stored 25 it reads "P25U", otherwise the plain pagetime_5 text is shown.
        if(ReaderConstants.isClicktime6.getValue()){
            CharSequence time6String = new StringBuilder().append(char_defined.toString()).append(String.valueOf(ReaderConstants.user_DefinedAutoPageOption.getValue())).append(unitCharSequence.toString()).toString();
            time6.setText(time6String);
        }else{
            time6.setText(R.string.pagetime_5);
        }
        if (ireader != null) {
            autoPageValue = ReaderConstants.AutoPageOption.getValue();
        }
        // With a custom time chosen, each case falls through to highlight time6
        switch (autoPageValue) {
            // For example, autoPageValue 30 with isClicktime6 false grays time3 and breaks; the
            // same 30 with isClicktime6 true skips every if and falls into default.
            case 10:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time1.setBackgroundResource(R.drawable.textview_gray);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 20:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time2.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 30:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time3.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 35:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time4.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 40:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time5.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            // Also covers any value other than 10, 20, 30, 35 and 40, such as 25 or the initial 0,
            // by graying time6.
            default:
                time6.setBackgroundResource(R.drawable.textview_gray);
                time1.setBackgroundResource(R.drawable.textview_bg);
                time2.setBackgroundResource(R.drawable.textview_bg);
                time3.setBackgroundResource(R.drawable.textview_bg);
                time4.setBackgroundResource(R.drawable.textview_bg);
                time5.setBackgroundResource(R.drawable.textview_bg);
                break;

        }
        // Repeated here because the rotate handlers call this method on a freshly inflated layout,
        // whose buttons start without a highlight.
        if (screenRotate_off != null && screenRotate_on != null) {
            screenRotate_on.setBackgroundResource(R.drawable.textview_bg);
            screenRotate_off.setBackgroundResource(R.drawable.textview_bg);
            if (ReaderConstants.isAutoRotateScreen
                    .getValue()) {
                screenRotate_on
                        .setBackgroundResource(R.drawable.textview_gray);
            } else {
                screenRotate_off
                        .setBackgroundResource(R.drawable.textview_gray);
            }
        }
        // Every button shares one listener that dispatches on the clicked view's id.
        backButton_setting.setOnClickListener(setClickListener);
        time1.setOnClickListener(setClickListener);
        time2.setOnClickListener(setClickListener);
        time3.setOnClickListener(setClickListener);
        time4.setOnClickListener(setClickListener);
        time5.setOnClickListener(setClickListener);
        time6.setOnClickListener(setClickListener);

        if (screenRotate_off != null && screenRotate_on != null) {

            screenRotate_on.setOnClickListener(setClickListener);
            screenRotate_off.setOnClickListener(setClickListener);
        }
        // These four are wired only if the current layout contains them.
        if (resetting != null) {
            resetting.setOnClickListener(setClickListener);
        }
        if (clearTextMark != null) {
            clearTextMark.setOnClickListener(setClickListener);
        }
        if (about != null) {
            about.setOnClickListener(setClickListener);
        }
        if (help != null) {
            help.setOnClickListener(setClickListener);
        }
        // Sets the final visibility directly, whichever branch ran above.
        ReaderActivity.getInstance().mPdfView.setVisibility(View.GONE);
        myView.setVisibility(View.VISIBLE);
    }

    /**
     * Same flow as initSettingView but without the rotate buttons, and without null checks on
     * resetting, clearTextMark, about and help. The layout inflated by addView must therefore
     * contain all four ids, or the listener calls below throw NullPointerException. Like
     * initSettingView, it requires addView to have run first.
     */
    public void initView(boolean beAnimaion) {
        // Used only to decide whether autoPageValue is refreshed from the saved AutoPageOption.
        IReader ireader = ZLAndroidStreamSettingView.getIReaderApp();
        ReaderActivity.getInstance().hideToolbar();
        if(beAnimaion){
            AnimationUtil.TransformateEffect(ReaderActivity.getInstance().mPdfView, View.GONE, 0, -1 * ReaderActivity.getInstance().mPdfView.getWidth(), 0, 0, 1000);
            AnimationUtil.AlphaAnimationEffect(myView, View.VISIBLE, 0, 1, 2000);
        }else {
            ReaderActivity.getInstance().mPdfView.setVisibility(View.GONE);
            myView.setVisibility(View.VISIBLE);
        }

        backButton_setting = (TextButton) (myView
                .findViewById(R.id.backbook));
        time1 = (TextButton) (myView.findViewById(R.id.time1));
        time2 = (TextButton) (myView.findViewById(R.id.time2));
        time3 = (TextButton) (myView.findViewById(R.id.time3));
        time4 = (TextButton) (myView.findViewById(R.id.time4));
        time5 = (TextButton) (myView.findViewById(R.id.time5));
        time6 = (TextButton) (myView.findViewById(R.id.time6));
        resetting = (TextButton) (myView.findViewById(R.id.resetting));
        clearTextMark = (TextView) (myView
                .findViewById(R.id.pdf_penmarkclear));
        about = (TextView) (myView.findViewById(R.id.pdfabout));
        help = (TextView) (myView.findViewById(R.id.pdfHelp));
        time1.setText(R.string.pagetime_0);
        time2.setText(R.string.pagetime_1);
        time3.setText(R.string.pagetime_2);
        time4.setText(R.string.pagetime_3);
        time5.setText(R.string.pagetime_4);
        // Same label rule as initSettingView: prefix, stored user value and unit when a custom
        // time is active.
        if(ReaderConstants.isClicktime6.getValue()){
            CharSequence time6String = new StringBuilder().append(char_defined.toString()).append(String.valueOf(ReaderConstants.user_DefinedAutoPageOption.getValue())).append(unitCharSequence.toString()).toString();
            time6.setText(time6String);
        }else{
            time6.setText(R.string.pagetime_5);
        }
        if (ireader != null) {
            autoPageValue = ReaderConstants.AutoPageOption.getValue();
        }
        // With a custom time chosen, each case falls through to highlight time6
        switch (autoPageValue) {
            // The same case ladder as in initSettingView; a true isClicktime6 carries every case
            // down to default, so time6 is grayed.
            case 10:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time1.setBackgroundResource(R.drawable.textview_gray);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 20:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time2.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 30:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time3.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 35:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time4.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time5.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            case 40:
                if (!ReaderConstants.isClicktime6.getValue()) {
                    time5.setBackgroundResource(R.drawable.textview_gray);
                    time1.setBackgroundResource(R.drawable.textview_bg);
                    time2.setBackgroundResource(R.drawable.textview_bg);
                    time3.setBackgroundResource(R.drawable.textview_bg);
                    time4.setBackgroundResource(R.drawable.textview_bg);
                    time6.setBackgroundResource(R.drawable.textview_bg);
                    break;
                }
            default:
                time6.setBackgroundResource(R.drawable.textview_gray);
                time1.setBackgroundResource(R.drawable.textview_bg);
                time2.setBackgroundResource(R.drawable.textview_bg);
                time3.setBackgroundResource(R.drawable.textview_bg);
                time4.setBackgroundResource(R.drawable.textview_bg);
                time5.setBackgroundResource(R.drawable.textview_bg);
                break;

        }
        backButton_setting.setOnClickListener(setClickListener);
        time1.setOnClickListener(setClickListener);
        time2.setOnClickListener(setClickListener);
        time3.setOnClickListener(setClickListener);
        time4.setOnClickListener(setClickListener);
        time5.setOnClickListener(setClickListener);
        time6.setOnClickListener(setClickListener);

        // Unchecked here, unlike initSettingView.
        resetting.setOnClickListener(setClickListener);
        clearTextMark.setOnClickListener(setClickListener);
        about.setOnClickListener(setClickListener);
        help.setOnClickListener(setClickListener);

        // Final visibility is set directly, regardless of the animation branch.
        ReaderActivity.getInstance().mPdfView.setVisibility(View.GONE);
        myView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses the panel transition: mPdfView is moved from minus its width back to 0 toward
     * VISIBLE, and myView fades from 1 to 0 toward GONE. The panel stays attached to the parent.
     */
    public void onReturnBook() {
            AnimationUtil.TransformateEffect(ReaderActivity.getInstance().mPdfView, View.VISIBLE, -1 * ReaderActivity.getInstance().mPdfView.getWidth(), 0, 0, 0, 1000);
            AnimationUtil.AlphaAnimationEffect(myView, View.GONE, 1, 0, 500);
    }

	/**
	 * Shared handler. Preset buttons store both isClicktime6 and the interval, then repaint so one
	 * interval button is gray. The values 10, 20, 30, 35 and 40 match the switch cases in the init
	 * methods, so reopening the panel highlights the same button.
	 */
	View.OnClickListener setClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backbook:
                    onReturnBook();
				break;
			case R.id.time1:
				// Clearing isClicktime6 matters: while it is true, the init methods highlight
				// time6 whatever AutoPageOption holds.
				ReaderConstants.isClicktime6.setValue(false);
                    ReaderConstants.AutoPageOption.setValue(10);
                time1.setBackgroundResource(R.drawable.textview_gray);
                time2.setBackgroundResource(R.drawable.textview_bg);
                time3.setBackgroundResource(R.drawable.textview_bg);
                time4.setBackgroundResource(R.drawable.textview_bg);
                time5.setBackgroundResource(R.drawable.textview_bg);
                time6.setBackgroundResource(R.drawable.textview_bg);
				break;
			case R.id.time2:
				ReaderConstants.isClicktime6.setValue(false);
                    ReaderConstants.AutoPageOption.setValue(20);
                time1.setBackgroundResource(R.drawable.textview_bg);
                time2.setBackgroundResource(R.drawable.textview_gray);
                time3.setBackgroundResource(R.drawable.textview_bg);
                time4.setBackgroundResource(R.drawable.textview_bg);
                time5.setBackgroundResource(R.drawable.textview_bg);
                time6.setBackgroundResource(R.drawable.textview_bg);
				break;
			case R.id.time3:
				ReaderConstants.isClicktime6.setValue(false);
                    ReaderConstants.AutoPageOption.setValue(30);
                time1.setBackgroundResource(R.drawable.textview_bg);
                time2.setBackgroundResource(R.drawable.textview_bg);
                time3.setBackgroundResource(R.drawable.textview_gray);
                time4.setBackgroundResource(R.drawable.textview_bg);
                time5.setBackgroundResource(R.drawable.textview_bg);
                time6.setBackgroundResource(R.drawable.textview_bg);
				break;
			case R.id.time4:
				ReaderConstants.isClicktime6.setValue(false);
                    ReaderConstants.AutoPageOption.setValue(35);
                time1.setBackgroundResource(R.drawable.textview_bg);
                time2.setBackgroundResource(R.drawable.textview_bg);
                time3.setBackgroundResource(R.drawable.textview_bg);
                time4.setBackgroundResource(R.drawable.textview_gray);
                time5.setBackgroundResource(R.drawable.textview_bg);
                time6.setBackgroundResource(R.drawable.textview_bg);
				break;
			case R.id.time5:
				ReaderConstants.isClicktime6.setValue(false);
                ReaderConstants.AutoPageOption.setValue(40);
                time1.setBackgroundResource(R.drawable.textview_bg);
                time2.setBackgroundResource(R.drawable.textview_bg);
                time3.setBackgroundResource(R.drawable.textview_bg);
                time4.setBackgroundResource(R.drawable.textview_bg);
                time5.setBackgroundResource(R.drawable.textview_gray);
                time6.setBackgroundResource(R.drawable.textview_bg);
				break;
			// Guarded by DialogBase.isDialogShow, so a tap while a dialog is up does nothing.
			// Otherwise it marks a custom time as chosen and opens PageOtherTimeDialog. It grays
			// time6 at once, without changing AutoPageOption here.
			case R.id.time6:
				if (!DialogBase.isDialogShow) {
                        ReaderConstants.isClicktime6.setValue(true);
					ReaderActivity.getInstance().startActivity(
                                new Intent(ReaderActivity.getInstance(), PageOtherTimeDialog.class));
					time1.setBackgroundResource(R.drawable.textview_bg);
					time2.setBackgroundResource(R.drawable.textview_bg);
					time3.setBackgroundResource(R.drawable.textview_bg);
					time4.setBackgroundResource(R.drawable.textview_bg);
					time5.setBackgroundResource(R.drawable.textview_bg);
					time6.setBackgroundResource(R.drawable.textview_gray);
				}
				break;
            // Saves the preference, has the activity reapply orientation, then re-inflates via
            // addView, which picks the layout from the new setting, and rebinds via
            // initSettingView without animation. The background lines after that act on the
            // buttons found in the fresh layout, because both calls reassign the fields.
            case R.id.screenrotate_on_pdf:
                ReaderConstants.isAutoRotateScreen
                        .setValue(true);
                ReaderActivity.getInstance().setScreenOrientation();
                addView();
                initSettingView(false);
                screenRotate_on
                        .setBackgroundResource(R.drawable.textview_gray);
                screenRotate_off
                        .setBackgroundResource(R.drawable.textview_bg);
                break;
            // Mirror of the rotate-on case with the flag cleared; addView then picks the layout
            // from isSmallResolution instead of the display shape.
            case R.id.screenrotate_off_pdf:
                ReaderConstants.isAutoRotateScreen
                        .setValue(false);
                ReaderActivity.getInstance().setScreenOrientation();
                addView();
                initSettingView(false);
                screenRotate_on
                        .setBackgroundResource(R.drawable.textview_bg);
                screenRotate_off
                        .setBackgroundResource(R.drawable.textview_gray);
                break;
			// Opens the reset dialog only when no dialog is flagged as showing.
			case R.id.resetting:
				if (!DialogBase.isDialogShow) {
					ReaderActivity.getInstance().startActivity(
                                new Intent(ReaderActivity.getInstance(), ResetDialog.class));
				}
				break;
			// Same guard as above, for the pen-mark clearing dialog.
			case R.id.pdf_penmarkclear:
				if (!DialogBase.isDialogShow) {
					ReaderActivity.getInstance().startActivity(
                                new Intent(ReaderActivity.getInstance(), ClearPenMarkDialog.class));
				}
				break;
			// Delegated entirely to the activity.
			case R.id.pdfabout:
                    ReaderActivity.getInstance().about();
				break;
			// Passes three help file names, keyed by locale-style keys, as extras to the Help
			// activity; unlike the dialog cases, it is not guarded by isDialogShow.
			case R.id.pdfHelp:
				Bundle bundle = new Bundle();
				bundle.putString("app_help_zn_cn", "help_zh_cn.html");
				bundle.putString("app_help_zn_tw", "help_zh_tw.html");
				bundle.putString("app_help_cn", "help_en.html");
                Intent intent = new Intent(ReaderActivity.getInstance(),
						Help.class);
				intent.putExtras(bundle);
                    ReaderActivity.getInstance().startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
