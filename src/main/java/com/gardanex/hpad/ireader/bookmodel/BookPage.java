/*
 * Holds one rendered page image in an AndroidImage, filled either from raw RGB bytes with
 * dimensions or from a single byte array, plus a flag for a page with no content. checkSize lets
 * callers decide whether a stored page still fits a requested size, and an empty page always fits.
 */
package com.gardanex.hpad.ireader.bookmodel;

import android.graphics.Bitmap;

import com.gardanex.CriticalObject;
import com.gardanex.Trace;
import com.gardanex.hpad.zlibrary.ui.image.AndroidImage;

public class BookPage extends CriticalObject{
	protected final AndroidImage mImage = new AndroidImage();
	protected boolean emptyPage = false;
	
    public boolean setPage(byte[] rgb, int width, int height){
    	return mImage.set(rgb, width, height);
    }
    
    public boolean setPage(byte[] image){
    	return mImage.set(image);
    }
    
    public byte[] getRawData(){
    	return mImage.getRawData();
    }
    
    protected void finalize(){
    	Trace.DBGMSG(2, "BookPage finalize\n");
    }
    
    public boolean isValid(){
    	return mImage.isValid();
    }
    
	public boolean isEmptyPage() {
		return emptyPage;
	}

	public void setEmptyPage(boolean emptyPage) {
		this.emptyPage = emptyPage;
	}
	
	/**
	 * Both axes must differ by less than 5 pixels, so a 600x800 page passes for 604x796 but not
	 * for 605x800; an invalid, non-empty page never passes.
	 */
	public boolean checkSize(int width, int height){
    	final int DEVIATION = 5;
    	boolean ret = false;
    	if(emptyPage){
    		ret = true;
    	}else if(isValid()){
    		int h = mImage.getHeight();
    		int w = mImage.getWidth();
    		if( Math.abs(h - height)  < DEVIATION  
    				&& Math.abs(w - width)  < DEVIATION){
    			ret = true;
    		}
    	}
    	return ret;
    }
	
	public synchronized Bitmap getBitmap(){
		return mImage.getBitmap();
	}
	
}
