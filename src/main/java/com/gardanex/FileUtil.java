/*
 * Helpers for deleting folders, taking file extensions, listing font files recursively, and
 * picking the shared Typeface. setTypeface loads a font file when it exists; otherwise it uses a
 * built-in family name and, if the stored choice is not one of the accepted names, resets the
 * stored font settings to the default font.
 */
package com.gardanex;

import android.graphics.Typeface;

import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.File;
import java.util.ArrayList;

public final class FileUtil {
	public static Typeface mTypeface = null;
	FileUtil()
	{
		
	}
	
	/**
	 * When isFile is true, subdirectories are emptied recursively first; when false, delete is
	 * called on them directly, which java.io.File refuses for a non-empty directory. Only the
	 * result of deleting bookPic itself is returned.
	 */
	public	static boolean DeleteFolder(File bookPic,boolean isFile){
		boolean isSuccess;
		if(bookPic.exists()){
			File[]files	= bookPic.listFiles();
			for(int i=0;files!=null&&i<files.length;i++){
				if(files[i].isDirectory()&&isFile)
					DeleteFolder(files[i],isFile);
				else
					files[i].delete();
			}
		}
		isSuccess=bookPic.delete();
		return isSuccess;
	}

	public static String getExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// Example: "book.epub" gives "epub", while "noext" and "archive." give null, because
			// the dot must exist and must not be the last character.
			if ((dot >-1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return null;
	}
	
	public static void getFontFileList(String path,ArrayList<String> fontArray)
	{
		File tpfile=new File(path);
		try {
		    // listFiles returns null for a path that is not a readable directory; the exception
		    // this raises is caught, so fontArray is left unchanged.
		    for (File file : tpfile.listFiles()) {
		    	String filepath = file.getAbsolutePath();
				if(file.isDirectory())
				{
					getFontFileList(file.getPath(),fontArray);
				}
				else
				{
					fontArray.add(filepath);
				}
	        }
		}
		catch(Exception e){
		}
	}
	
	public static Boolean isFontFileExist(String filePath,String fontName)
	{
		File file = new File(filePath,fontName);
		if(file.exists())
		{			
			return true;
		}
		else
		{			
			return false; 
		}
	}
	public static Typeface getTypeface()
	{
		return mTypeface;
	}
	 
	/**
	 * Existence is checked in the menuName directory, but the file is loaded from
	 * getPdfFontsPath() plus menuItemText. If loading throws, a default-family typeface is
	 * returned without being stored in mTypeface.
	 */
	public static synchronized  Typeface setTypeface(String menuName,String menuItemText)
	{
		String defaltFontName=ZLAndroidApplication.Instance().getDefaltFontName();
		if(isFontFileExist(menuName, menuItemText))
		{
			try
			{
				mTypeface = Typeface.createFromFile(ReaderConstants.getPdfFontsPath() + menuItemText);			 
				return mTypeface;							    			
			}
			catch (Exception e)
			{
				return Typeface.create(defaltFontName, 0);
			}						
		}
		else
		{				
			// The stored font name is kept only if it equals the default name or one of three
			// family names; style 0 is Typeface.NORMAL.
			if(ReaderConstants.currentItemString.getValue().equals(defaltFontName)||
				ReaderConstants.currentItemString.getValue().equals("MONOSPACE")||
				ReaderConstants.currentItemString.getValue().equals(
					"SANS_SERIF")||
				ReaderConstants.currentItemString.getValue().equals("SERIF"))
			{
				 mTypeface = Typeface.create(ReaderConstants.currentItemString.getValue(), 0);
				 return mTypeface;
			}
			else				
			{
				// Any other stored name resets both the font name and FontOption (to 0) before the
				// default typeface is built.
				ReaderConstants.currentItemString.setValue(defaltFontName);
				ReaderConstants.FontOption.setValue(0);
				mTypeface = Typeface.create(ReaderConstants.currentItemString.getValue(), 0);
				
				return mTypeface;

			}
		}
		
	}

	
	/**
	 * Maps a display name to its ttf name through two parallel arrays that share an index; if
	 * dialogTitle equals FontName_string[2], the result is FontName_ttfstring[2], and with no
	 * match the input is returned unchanged.
	 */
	public static  String getFontttf(String dialogTitle)
	{
        String filePath=dialogTitle;
		for(int i=0;i<ReaderConstants.FontName_string.length;i++)
		{
			if(dialogTitle.equals(ReaderConstants.FontName_string[i]))
			{
				filePath=ReaderConstants.FontName_ttfstring[i];
				break;
			}
		}
		return filePath;

	}

}
