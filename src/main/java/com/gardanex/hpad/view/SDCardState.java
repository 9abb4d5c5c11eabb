/*
 * Answers questions about external storage: its path, whether it is mounted, free and total bytes,
 * a readable size, a low-space check and the mount state. Each public method takes isDisplay; when
 * it is true, the method also shows a centered toast that combines an eSDCardQuery label with an
 * eSDCardState text in the language from About.getLocaleLanguage. For computed values, the method
 * first writes the text into the matching eSDCardState constant with setState, so that shared enum
 * object carries the latest value for every caller.
 */
package com.gardanex.hpad.view;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.widget.Toast;

public class SDCardState {
	private Context mContext = null;
    public SDCardState(Context context) {
        this.mContext = context;
    }
    /**
     * Returns the external storage directory path only in the MEDIA_MOUNTED state; a read-only
     * card or any other state yields null.
     */
    public String getExternalStoragePath(boolean isDisplay)
    {
        String str = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(str))
        {
            return Environment.getExternalStorageDirectory().getPath();
          
        }
    	if (isDisplay) {
    		ShowToast(eSDCardQuery.Path,eSDCardState.MediaPath);
    	}
       return null;      
    }
    /**
     * Uses the same mounted test as getExternalStoragePath, so a read-only card counts as not
     * prepared.
     */
    public boolean CheckSDCardPrepared(boolean isDisplay)
    {
    	 String str = Environment.getExternalStorageState();
        
         if (Environment.MEDIA_MOUNTED.equals(str))
         {             
        	return true;
         }
         if (isDisplay) {
     		ShowToast(eSDCardQuery.Check,eSDCardState.MediaNotMounted);
     	 }
         return false;
    }
    
    /**
     * Returns 0 when storage is not mounted, with no toast even if isDisplay is true. Otherwise
     * free bytes are block size times available blocks, e.g. 4096 * 250,000 = 1,024,000,000. Both
     * factors are held as longs, so the product is computed in long arithmetic.
     */
    public long getAvailableStore(boolean isDisplay)
    {
    	if(!CheckSDCardPrepared(false))
    	{
    		return 0;
    	}
    	String filepath =getExternalStoragePath(false);
    	StatFs statFs = new StatFs(filepath);
    	long blocSize = statFs.getBlockSize();
     	long availaBlock = statFs.getAvailableBlocks();
    	long availableSpare= availaBlock *blocSize;
        if(isDisplay) {

        	String str_tw =""+availableSpare+" 字節"; //zh-TW
        	String str_cn =""+availableSpare+" 字节"; //zh-CN
        	String str_en =""+availableSpare+" "+"bytes"; //en-US
			eSDCardState.AvailableSpace.setState(str_cn, str_tw, str_en);
			ShowToast(eSDCardQuery.Spare,eSDCardState.AvailableSpace);
		}
		
     	return availableSpare;
    }
    
    /**
     * Works like getAvailableStore but multiplies by the total block count; an unmounted card
     * gives 0 with no toast.
     */
    public long getTotalStore(boolean isDisplay)
    {
    	if(!CheckSDCardPrepared(false))
    	{
    		return 0;
    	}
    	String filepath =getExternalStoragePath(false);
    	StatFs statFs = new StatFs(filepath);
    	long blocSize = statFs.getBlockSize();
     	long totalBlocks = statFs.getBlockCount();
    	long totalSpace= totalBlocks *blocSize;
        if(isDisplay) {

        	String str_tw =""+totalSpace+"字節"; //zh-TW
        	String str_cn =""+totalSpace+"字节"; //zh-CN
        	String str_en =""+totalSpace+""+"bytes"; //en-US
			eSDCardState.TotalSpace.setState(str_cn, str_tw, str_en);
			ShowToast(eSDCardQuery.Total,eSDCardState.TotalSpace);
		}
		
     	return totalSpace;
    }
    
    /**
     * Picks the largest unit the size reaches, e.g. 1,610,612,736 gives "1.50 GB " and 1024 gives
     * "1.00 KB ". The decimal separator follows the default locale.
     */
    public String GetSizeFormatStr(long totalSpace ,boolean isDisplay){
    	String display_size="";
    	int KB = 1024;
    	int MG = 1024*1024;
    	// 1024*1024*1024 is 2^30, which still fits in an int; the comparisons with the long
    	// argument promote it.
    	int GB = 1024*1024*1024;
    	if(totalSpace>=GB){
    		display_size = String.format("%.2f GB ", (double) totalSpace / GB);
    	}
    	else if(totalSpace<GB && totalSpace>=MG){
    		display_size = String.format("%.2f MB ", (double) totalSpace / MG);
    	}
    	else if(totalSpace<MG && totalSpace>=KB){
    		display_size = String.format("%.2f KB ", (double) totalSpace / KB);
    	}
    	else{
    		display_size = String.format("%.2f bytes ", (double) totalSpace);
    	}
    	if(isDisplay) {

			eSDCardState.DisplaySize.setState(display_size, display_size, display_size);
    		ShowToast(eSDCardQuery.DisplaySize,eSDCardState.DisplaySize);
    	}
    	return display_size;
    }
    
    /**
     * Returns true when free bytes are at or below the limit, so equal values count as low. An
     * unmounted card reports 0 free bytes, so any limit of 0 or more returns true. The toast shows
     * the limit formatted, e.g. 104857600 as "100.00 MB ".
     */
    public boolean isLowerSpace(long space,boolean isDisplay){
    	long spareSpace = getAvailableStore(false);
    	if(spareSpace<=space){
    		if(isDisplay){
    			String cn = "可用空间小于 "+GetSizeFormatStr(space, false);
    			String tw = "可用空間小於 "+GetSizeFormatStr(space, false);
    			String en = "Available space is lower than "+GetSizeFormatStr(space, false);
    			eSDCardState.LowerSpace.setState(cn, tw, en);
    			ShowToast(eSDCardQuery.LowerSpace,eSDCardState.LowerSpace);
    		}
    		return true;
    	}
    	return false;
    }
    
    public eSDCardState getSDCardState(boolean isDisplay) {
		String str = Environment.getExternalStorageState();
		// Any state string not matched by the chain below stays NOT_DEFINED.
		eSDCardState state = eSDCardState.NOT_DEFINED;
		if (str.equals(Environment.MEDIA_BAD_REMOVAL)) {
			state = eSDCardState.MEDIA_BAD_REMOVAL;
		} else if (str.equals(Environment.MEDIA_CHECKING)) {
			state = eSDCardState.MEDIA_CHECKING;
		} else if (str.equals(Environment.MEDIA_MOUNTED)) {
			state = eSDCardState.MEDIA_MOUNTED;
		} else if (str.equals(Environment.MEDIA_MOUNTED_READ_ONLY )) {
			state = eSDCardState.MEDIA_MOUNTED_READ_ONLY ;
		} else if (str.equals(Environment.MEDIA_NOFS)) {
			state = eSDCardState.MEDIA_NOFS;
		} else if (str.equals(Environment.MEDIA_REMOVED)) {
			state = eSDCardState.MEDIA_REMOVED;
		} else if (str.equals(Environment.MEDIA_SHARED)) {
			state = eSDCardState.MEDIA_SHARED;
		} else if (str.equals(Environment.MEDIA_UNMOUNTABLE)) {
			state = eSDCardState.MEDIA_UNMOUNTABLE;
		} else if (str.equals(Environment.MEDIA_UNMOUNTED)) {
			state = eSDCardState.MEDIA_UNMOUNTED;
		}   
		if (isDisplay) {

			ShowToast(eSDCardQuery.State,state);
		}
		return state;
	}
    //display Toast message
    private void ShowToast(eSDCardQuery query,eSDCardState state){
    	int language = About.getLocaleLanguage();
    	// With index 2, query Total and a TotalSpace text set for 2048 bytes, this reads "get
    	// total space of external storage : 2048bytes.".
    	String words = query.getType(language) +" : "+ state.getState(language)+".";
 	   Toast toast= Toast.makeText(mContext,words, Toast.LENGTH_LONG);
 	   toast.setGravity(Gravity.CENTER,0, 0);
 	   toast.show();
    }
}
