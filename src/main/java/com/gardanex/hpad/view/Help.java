/*
 * Shows a locale-specific HTML help page from the app's assets in a WebView that fills the
 * activity. The folder is chosen from the configuration locale's country code alone: CN and any
 * unlisted country use help/zh-CN, TW uses help/zh-TW, and US uses help/en-US. So en_GB, for
 * example, gets the Simplified Chinese page.
 */
package com.gardanex.hpad.view;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.IOException;

public class Help extends Activity {
    private WebView wv = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String filename = null;
		wv = new WebView(this);

		Configuration config = this.getResources().getConfiguration();
		String language = config.locale.getCountry();
		AssetManager mgr =this.getAssets();
		
		// The comparison is case-sensitive against the upper-case codes that Locale returns.
		if(language.equals("CN")){
	        try {
	        	String[] list = mgr.list("help/zh-CN");     		
	        	
	        	int i =0;
	        	for(i=0; i<list.length; i++)
	        	{
	        		// When several entries end in .html or .htm, the last one in listing order
	        		// wins. If none match, or if listing throws, filename stays null.
	        		if(list[i].endsWith(".html")|| list[i].endsWith(".htm"))
	        		filename = list[i];
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
			}
	        wv.loadUrl("file:///android_asset/help/zh-CN/"+filename);
		}else if(language.equals("TW")){
	        try {
	        	String[] list = mgr.list("help/zh-TW");     		
	        	
	        	int i =0;
	        	for(i=0; i<list.length; i++)
	        	{
	        		if(list[i].endsWith(".html")|| list[i].endsWith(".htm"))
	        		filename = list[i];
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
			}
	        wv.loadUrl("file:///android_asset/help/zh-TW/"+filename);
		}else if(language.equals("US")){
	        try {
	        	String[] list = mgr.list("help/en-US");     		
	        	
	        	int i =0;
	        	for(i=0; i<list.length; i++)
	        	{
	        		if(list[i].endsWith(".html")|| list[i].endsWith(".htm"))
	        		filename = list[i];
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
			}
	        wv.loadUrl("file:///android_asset/help/en-US/"+filename);
		}else{

	        try {
	        	String[] list = mgr.list("help/zh-CN");     		
	        	
	        	int i =0;
	        	for(i=0; i<list.length; i++)
	        	{
	        		if(list[i].endsWith(".html")|| list[i].endsWith(".htm"))
	        		filename = list[i];
	        	}
	        } catch (IOException e) {
	            e.printStackTrace();
			}
	        wv.loadUrl("file:///android_asset/help/zh-CN/"+filename);
		}
	        // All four branches reach this line, so the WebView is the activity's only view.
	        setContentView(wv);

	}
}
