/*
 * Edits the four page margins of the reader: each EditText is filled from the matching IReader
 * margin option, and a sample TextView's padding previews them. When a field loses focus, its
 * setter clamps the typed number into the option's range and writes it back to the field, the
 * padding and the option. The setter also records the value in margin_modify. On destroy, each
 * focusable field is pushed through its setter once more, then margin_modify is compared with
 * margin_start, the values loaded at creation, to tell ReaderActivity whether a relayout is
 * needed. The screen is held in portrait.
 */
package com.gardanex.hpad.reader.preferences;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardanex.hbookstore.R;
import com.gardanex.hpad.ireader.ireader.IReader;
import com.gardanex.hpad.reader.ui.ReaderActivity;

public class typesetActivity extends Activity {

	TextView tv;
	EditText etUpSpacing, etDownSpacing, etLeftSpacing, etRightSpacing;
	
	/**
	 * 排版调节功能:左右边距、上下边距分别独立调节
	 * */
	// 实现横竖屏切换时进入设置界面时自动切换为竖屏
	Configuration config = new Configuration();
	private int myOrientation = -1;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typeset);
		
		tv = (TextView) findViewById(R.id.tvTypeset);
		etUpSpacing = (EditText) findViewById(R.id.etUpSpacing);
		etUpSpacing.setText("0");
		etUpSpacing.setOnFocusChangeListener(new ETUpSpacingOnFocusChange());
		// margin_start and margin_modify share one index order, matching setPadding: 0 left, 1
		// top, 2 right, 3 bottom.
		int topMargin = ((IReader) IReader.getInstance()).TopMarginOption.getValue();
		margin_start[1]=topMargin;
		etUpSpacing.setText(String.valueOf(topMargin));

		etDownSpacing = (EditText) findViewById(R.id.etDownSpacing);
		etDownSpacing.setText("0");
		etDownSpacing.setOnFocusChangeListener(new ETDownSpacingOnFocusChange());
		int bottomMargin = ((IReader) IReader.getInstance()).BottomMarginOption.getValue();
		etDownSpacing.setText(String.valueOf(bottomMargin));
		margin_start[3]=bottomMargin;

		etLeftSpacing = (EditText) findViewById(R.id.etLeftSpacing);
		etLeftSpacing.setText("0");
		etLeftSpacing.setOnFocusChangeListener(new ETLeftSpacingOnFocusChange());
		int leftMargin = ((IReader) IReader.getInstance()).LeftMarginOption.getValue();
		etLeftSpacing.setText(String.valueOf(leftMargin));
		margin_start[0]=leftMargin;

		etRightSpacing = (EditText) findViewById(R.id.etRightSpacing);
		etRightSpacing.setText("0");
		etRightSpacing.setOnFocusChangeListener(new ETRightSpacingOnFocusChange());
		int rightMargin = ((IReader) IReader.getInstance()).RightMarginOption.getValue();
		etRightSpacing.setText(String.valueOf(rightMargin));
		margin_start[2]=rightMargin;

		// The preview padding starts from the stored margins, and each setter later replaces just
		// its own side.
		tv.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);

	}
	
	class ETUpSpacingOnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Selecting all on focus lets a new number replace the old one; losing focus is the
			// point at which the edit is validated and saved.
			if (hasFocus) {
				etUpSpacing.selectAll();
			} else {
				setMaggingTop();
			}
		}
	}

	class ETDownSpacingOnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etDownSpacing.selectAll();
			} else {
				setMaggingBottom();
			}
		}
	}

	class ETLeftSpacingOnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etLeftSpacing.selectAll();
			} else {
				setMaggingLeft();
			}
		}
	}

	class ETRightSpacingOnFocusChange implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				etRightSpacing.selectAll();
			} else {
				setMaggingRight();
			}
		}
	}

	/**
	 * These flags only pick the range in processNumberFormat and are not array indices; e.g. TOP
	 * is 3 but the top margin sits at index 1.
	 */
	private static final int LEFT = 1, RIGHT = 2, TOP = 3, BOTTOM = 4;
	/**
	 * Both arrays are static, so they outlive a single instance. margin_modify is written only by
	 * the setters, and a side never pushed through its setter keeps whatever it last held,
	 * starting at 0.
	 */
	static int[] margin_start = new int[4];
	static int[] margin_modify = new int[4];
	
	// 界面关闭时重新排版
	@Override
	protected void onDestroy() {
		//若用户修改了边距但未切换焦点，则需执行修改操作,使排版正常执行
		if (etUpSpacing.isFocusable()) {
			setMaggingTop();
		}
		if (etDownSpacing.isFocusable()) {
			setMaggingBottom();
		}
		if (etLeftSpacing.isFocusable()) {
			setMaggingLeft();
		}
		if (etRightSpacing.isFocusable()) {
			setMaggingRight();
		}
		
		// Equal arrays mean every margin ended where it started, so no relayout is forced; e.g.
		// start {10,20,10,20} against modify {10,25,10,20} differs at index 1 and requests one.
		if(isequals(margin_start,margin_modify)){
			// This needs ReaderActivity.Instance to be non-null when the screen closes.
			ReaderActivity.Instance.setBeRelayoutFromSetting(false);
		}
		else{
			//强制重新排版
			ReaderActivity.Instance.setBeRelayoutFromSetting(true);
		}
		
		super.onDestroy();
	}
	
	/**
	 * 判断数组完全相等
	 * */
	public boolean isequals(int[] margin_start,int[] margin_modify){
		// Loops over margin_start's length only, so an empty array counts as equal and the second
		// array must be at least as long.
		for(int i=0;i<margin_start.length;i++){
			//有一个数不相等则数组不相等
			if(margin_start[i]!=margin_modify[i]){
				return false;
			}
		}
		return true;
	}

	/**
	 * 处理设置页的数据输入，限定数字格式
	 * 
	 * @param tar
	 *            EditText：目标输入框
	 * @param flag
	 *            int：标志是哪个边距（左、右、上、下）
	 */
	private int processNumberFormat(EditText tar, int flag) {
		int value;
		try {
			// Trimmed text is parsed as a decimal int, so " 12 " gives 12. Empty text, letters or
			// a number too large for int throw and fall to 0, which skips the clamp below.
			value = Integer.parseInt(tar.getText().toString().trim());
			int mMax = 0, mMin = 0;
			switch (flag) {
			case LEFT:
				mMax =((IReader)IReader.getInstance()).LeftMarginOption.MaxValue;
				mMin =((IReader)IReader.getInstance()).LeftMarginOption.MinValue;
				break;
			case RIGHT:
				mMax =((IReader)IReader.getInstance()).RightMarginOption.MaxValue;
				mMin =((IReader)IReader.getInstance()).RightMarginOption.MinValue;
				break;
			case TOP:
				mMax =((IReader)IReader.getInstance()).TopMarginOption.MaxValue;
				mMin =((IReader)IReader.getInstance()).TopMarginOption.MinValue;;
				break;
			case BOTTOM:
				mMax =((IReader)IReader.getInstance()).BottomMarginOption.MaxValue;
				mMin =((IReader)IReader.getInstance()).BottomMarginOption.MinValue;;
				break;
			}
			// 如果剔除了非数字之后还是数字，则再判断是否在规定范围内
			if (value > mMax) {
				value = mMax;
			} else if (value < mMin) {
				value = mMin;
			}
		} catch (NumberFormatException e) {
			// 若不是数字直接归零
			value = 0;
		}
		// 对改动后的数字进行重新赋值
		tar.setText("" + value);
		return value;
	}

	/**
	 * 修改并清除焦点时去执行该方法
	 */
	private void setMaggingTop() {
		// The same value goes to the preview padding, the IReader option and margin_modify, so the
		// field, preview and stored setting stay in step.
		int value = processNumberFormat(etUpSpacing, TOP);
		tv.setPadding(tv.getPaddingLeft(), value, tv.getPaddingRight(),tv.getPaddingBottom());
		
		((IReader)IReader.getInstance()).TopMarginOption.setValue(value);
		margin_modify[1]=value;
	}

	private void setMaggingBottom() {
		int value = processNumberFormat(etDownSpacing, BOTTOM);
		tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(),
				tv.getPaddingRight(), value);
		((IReader)IReader.getInstance()).BottomMarginOption.setValue(value);
		margin_modify[3]=value;
	}

	private void setMaggingLeft() {
		int value = processNumberFormat(etLeftSpacing, LEFT);
		tv.setPadding(value, tv.getPaddingTop(), tv.getPaddingRight(),
				tv.getPaddingBottom());
		((IReader)IReader.getInstance()).LeftMarginOption.setValue(value);
		margin_modify[0]=value;
	}

	private void setMaggingRight() {
		int value = processNumberFormat(etRightSpacing, RIGHT);
		tv.setPadding(tv.getPaddingLeft(), tv.getPaddingTop(), value,
				tv.getPaddingBottom());
		((IReader)IReader.getInstance()).RightMarginOption.setValue(value);
		margin_modify[2]=value;
	}

}
