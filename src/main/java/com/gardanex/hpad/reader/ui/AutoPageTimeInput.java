/*
 * Offers a single-choice dialog of six preset auto-page times plus a final "other" entry that
 * opens a custom-time dialog. Picking a preset stores it in mTimes. show does not block, so
 * doModel returns mTimes as it stands at that moment. A choice made in the dialog is therefore
 * only returned by a later call, and the first call returns 0.
 */
package com.gardanex.hpad.reader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gardanex.hbookstore.R;

public class AutoPageTimeInput {
	protected Context mContext = null;
	protected int mTimes = 0;

	public AutoPageTimeInput(Context context) {
		super();
		mContext = context;
	}

	public int doModel() {
		final int times[] = { 10, 20, 30, 35, 40, 45 };
		// One extra slot holds the "other" label after the presets. Each preset label is the
		// number followed by the unit string, e.g. 10 then the unit.
		StringBuffer titles[] = new StringBuffer[times.length + 1];
		for (int l = 0; l < times.length; l++) {
			titles[l] = new StringBuffer(times[l] + ReaderActivity.Instance.getString(R.string.autopageControl_unit));
		}
		titles[times.length] = new StringBuffer(ReaderActivity.Instance.getString(R.string.autopageControl_other));
		new AlertDialog.Builder(mContext)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.autopageControl_title)
				.setSingleChoiceItems(titles, -1,
						new DialogInterface.OnClickListener() {

							// A preset entry stores its time; the final "other" entry opens the
							// custom time entry dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Indices 0 to 5 map to the presets. Index 6, the "other" entry,
								// falls through to the custom dialog and leaves mTimes unchanged.
								if (whichButton >= 0 && whichButton < times.length) {
									mTimes = times[whichButton];
									return;
								}
								LayoutInflater factory = LayoutInflater.from(mContext);
								final View textEntryView = factory.inflate(R.layout.autopageinput, null);
								TextView tv = (TextView)textEntryView.findViewById(R.id.autopageinput_description);
								if (tv != null) {
									tv.setText(R.string.autopageControl_title);
								}
								// The custom dialog only shows the inflated view; it has no
								// buttons of its own.
								new AlertDialog.Builder(mContext)
										.setIcon(R.drawable.alert_dialog_icon)
										.setTitle(
												R.string.autopageControl_customTime)
										.setView(
												textEntryView)
										.create().show();
							}
						})
				.setPositiveButton(R.string.autopageControl_ok,
						new DialogInterface.OnClickListener() {

							// Both buttons have empty handlers, so a click only dismisses the
							// dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {} 

						}).setNegativeButton(R.string.autopageControl_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {} 
						})
				.create().show();
		return mTimes;
	}
}
