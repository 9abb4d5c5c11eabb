/*
 * An Activity whose create and dialog-prepare callbacks pass straight through to the platform
 * defaults, with no behavior of their own.
 */
package com.gardanex.hbookstore;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class ProgressBarActivity extends Activity
{
	private final static int PROGREEEBAR_DIALOG = 0;//表明框类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
}
