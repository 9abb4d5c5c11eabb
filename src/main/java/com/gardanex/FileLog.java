/*
 * Lazily created single instance that opens a fixed log file and writes each Log call's text,
 * flushing after every write. recycle closes the stream and clears the instance, so the next
 * getInstance opens the file again.
 */
package com.gardanex;

import java.io.File;
import java.io.FileOutputStream;

final class FileLog
{
	protected static FileLog mInstanceFileLog = null;	
	protected static String mLogPath = "/mnt/sdcard/ireader.log";//save to sdcard
	protected FileOutputStream mFileOut = null;
	protected FileLog() 
	{
		mInstanceFileLog = this;
		try 
		{
			// Append is false, so each new instance truncates the file; if opening fails, mFileOut
			// stays null and Log returns false.
			mFileOut = new FileOutputStream(new File(mLogPath), false);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	public static FileLog getInstance()
	{
		if (mInstanceFileLog == null)				
			new FileLog();
	
		return mInstanceFileLog; 
	}
	public boolean Log(String info)
	{
		boolean isSuccess = false;		
		if (mFileOut != null) 
		{
			try 
			{
				// Uses the platform default charset and adds no newline, so callers must supply
				// their own line breaks.
				mFileOut.write(info.getBytes());
				mFileOut.flush();
				isSuccess = true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
			
		return isSuccess;
	}
	
	public void recycle()
	{
		if (mFileOut != null) 
		{
			try 
			{
				mFileOut.close();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}					
			mFileOut = null;
		}			
		mInstanceFileLog = null;				
	}	
	@Override
	protected void finalize()
	{
		recycle();
	}	
}
