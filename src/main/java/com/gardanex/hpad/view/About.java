package com.gardanex.hpad.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class About {
	private Context mContext = null;
	private String mOK = null;
	private String mCR = null;
    public About(Context context) {
        this.mContext = context;
    }
    /**
     * Needs an exact Locale match: zh_CN gives 0, zh_TW gives 1, and anything else, even plain zh
     * or zh_HK, gives 2, which selects English.
     */
    static public int getLocaleLanguage() {
		Locale locale = Locale.getDefault();
		int local = 0;
		if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
			local = 0;
		} else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
			local = 1;
		} else {
			local = 2;
		}
		return local;

    }
    private void getStr(String product, String version, String year){
		int local = About.getLocaleLanguage(); 
		this.mCR = "";
		this.mCR += product + "  Version " + version + "\n"; 
		switch (local) {
		case 1:
			this.mCR+= "示例公司   版權所有\nCopyright 2010-" + year + ".All Rights Reserved.";
			mOK = "確定";
			break;
		case 0:
			this.mCR+= "示例公司  版权所有\nCopyright 2010-" + year + ".All Rights Reserved.";
			mOK = "确定";
			break;
		case 2:
		default:
			this.mCR+= " Copyright (C) 2010-" + year + " Example Corp. All Rights Reserved.";
			mOK = "OK";
			break;
		};	    	
    }
    public void ShowAbout(String product, String version, String year){
    	getStr(product, version, year);
        TextView tv = new TextView(mContext);
        tv.setText(mCR);
        tv.setTextSize(20.0f);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
    	
        // The logo is read as a classpath resource rather than through Android resources, and the
        // stream is closed once the drawable has been decoded.
        InputStream logoStream = getClass().getResourceAsStream("/res/drawable/hwlogo.png");
        Drawable icon;
        try {
            icon = Drawable.createFromStream(logoStream,"src name");
        } finally {
            if (logoStream != null) {
                try {
                    logoStream.close();
                } catch (IOException e) {
                }
            }
        }
    	ImageView mImageView = new ImageView(mContext);
        mImageView.setBackgroundDrawable(icon);
        mImageView.setLayoutParams(new  ViewGroup.LayoutParams(50, 50));
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ScaleType.FIT_XY);
        mImageView.setMaxHeight(50);
        mImageView.setMaxWidth(50);
        
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new  ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ll.setGravity(Gravity.CENTER);
        ll.addView(mImageView);
        ll.addView(tv);
        
        // The positive button's listener is empty, so a click only triggers the dialog's default
        // dismissal.
        new AlertDialog.Builder(mContext)
            .setView(ll)
            .setPositiveButton(mOK, 
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }
}
