/*
 * Reports whether external storage is mounted and writable, its path, and its total and free bytes
 * read through StatFs, and formats byte counts for display. getAvailableStore and getTotalStore
 * test CheckSDCardPrepared before building a StatFs on the path, so they return 0 rather than
 * query storage that is not ready.
 */
package com.gardanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;

public class SDCardCheckUtil {
	
	


	/**
	 * Returns null unless the state is MEDIA_MOUNTED and the directory accepts writes, the same
	 * test CheckSDCardPrepared applies.
	 */
	public static String getExternalStoragePath()
	{
	  String sdcardStates = Environment.getExternalStorageState();
	    
	    if (Environment.MEDIA_MOUNTED.equals(sdcardStates) && Environment.getExternalStorageDirectory().canWrite())
	    {
	    	return Environment.getExternalStorageDirectory().getPath();
	    }
	    else
	    {
	    	return null;
	    }
	    
	}
	
	public static boolean CheckSDCardPrepared()
	{
		boolean isSDCardPrepared = false;
		
	    String sdcardStates = Environment.getExternalStorageState();
	    
	    if (Environment.MEDIA_MOUNTED.equals(sdcardStates) && Environment.getExternalStorageDirectory().canWrite())
	    {
	    	isSDCardPrepared = true;
	    }
	    
	    return isSDCardPrepared;
		
	}
	
	public static long getAvailableStore()
	{
		long lAvailableStore = 0l;
		
		if(!CheckSDCardPrepared())
		{
			return lAvailableStore;
		}
		
		String sDcStorePath = getExternalStoragePath();
		
		StatFs statFs = new StatFs(sDcStorePath);
		long sBlocSiz = statFs.getBlockSize();
		long sAvailaBlock = statFs.getAvailableBlocks();
		
		// Free bytes are available blocks times block size, both held as long, so 1000 blocks of
		// 4096 bytes give 4096000.
		lAvailableStore = sAvailaBlock * sBlocSiz;
		
		return lAvailableStore;
	}
	
	public static long getTotalStore()
	{
		long lTotalStore = 0l;
		
		if(!CheckSDCardPrepared())
		{
			return lTotalStore;
		}
		
		String sDcStorePath = getExternalStoragePath();
		
		StatFs statFs = new StatFs(sDcStorePath);
		long sBlocSiz = statFs.getBlockSize();
		long sTotalBlock = statFs.getBlockCount();
		
		lTotalStore = sTotalBlock * sBlocSiz;
		
		return lTotalStore;
	}

	public static class SDCardListener  extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			   String action = intent.getAction(); 
		       if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {  
		       
		       } 
	
		}
		
	}


	
	
	/**
	 * Picks the largest unit the length reaches, stepping by 1024, and prints two decimals plus a
	 * trailing space, so 1572864 gives "1.50 MB "; anything under 1024, negatives included, uses
	 * the bytes form.
	 */
	public static String GetSizeFormatStr(long bytelength)
	{
		int KB = 1024;
		int MG = KB * KB;
		int GB = MG * KB;
		String display_size ;
		
		if ( bytelength >= GB ) {
			display_size  = String.format("%.2f GB ", (double)bytelength /GB );
		}else if ((bytelength < GB) && (bytelength >= MG)) {
			display_size = String.format("%.2f MB ", (double)bytelength / MG);
		}else if ((bytelength < MG) && (bytelength >= KB)) {
			display_size = String.format("%.2f KB ", (double)bytelength / KB);
		}else {
			display_size = String.format("%.2f bytes ", (double)bytelength);
		}
		
		return display_size;
	}
}
