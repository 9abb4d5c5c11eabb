/*
 * Gathers reader-wide constants, persisted option objects and helpers for resource paths and a
 * device key file. Some static fields are computed while the class initializes, from external
 * storage and the application context. Each of the three path helpers returns a fixed system
 * directory when it exists, and otherwise a directory under external storage. checkDeviceKeyFile()
 * creates one key file at DEVICE_KEY_PATH and delDeviceKeyFile() removes it, so after a delete the
 * next check writes it again.
 */
package com.gardanex;

import android.content.Context;
import android.os.Environment;

import com.gardanex.hbookstore.DataBaseAdapter;
import com.gardanex.hbookstore.Utils;
import com.gardanex.hpad.hardware.DeviceInfo;
import com.gardanex.hpad.zlibrary.core.options.ZLBooleanOption;
import com.gardanex.hpad.zlibrary.core.options.ZLIntegerRangeOption;
import com.gardanex.hpad.zlibrary.core.options.ZLStringOption;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ReaderConstants {
	/**
	 * Package's name of shelves application
	 */
	public static final String SHELVES_APPLICATION_PACKAGE = "com.gardanex.hpad.shelves";
	
	/**
	 * The shelves application's activity for start and stop
	 */
	public static final String SHELVES_APP_ACTIVITY =
			"com.gardanex.hpad.shelves.activity.ShelvesActivity";

	/** Padding of stream-view's text justify in portrait and landscape */
	public static final int STREAM_PADDING_TOP_PORTRAIT = 10;
	public static final int STREAM_PADDING_TOP_LANDSCAPE = 8;
	/** Padding of stream-view's text justify in portrait and landscape */
	public static final int STREAM_PADDING_BOTTOM_PORTRAIT = 12;
	public static final int STREAM_PADDING_BOTTOM_LANDSCAPE = 9;
	/** Padding of stream-view's text justify in portrait and landscape */
	public static final int STREAM_PADDING_LEFT_PORTRAIT = 0;
	public static final int STREAM_PADDING_LEFT_LANDSCAPE = 20;
	/** Padding of stream-view's text justify in portrait and landscape */
	public static final int STREAM_PADDING_RIGHT_PORTRAIT = 17;
	public static final int STREAM_PADDING_RIGHT_LANDSCAPE = 20;
	public static final int PAGE_ANIM_TIME = 300;

	/** Resource path for the dictionary */
	public static final String SYS_DICTIONARY_LIBS_PATH_PREFIX = "/system/res/dict/";
	/**
	 * This path is computed once when the class loads and never recomputed.
	 */
	public static final String DICTIONARY_LIBS_PATH_PREFIX = Environment.getExternalStorageDirectory().getPath() + "/gardanex/res/dict/";

	/** TTS setting application's package and activity */
	public static final String TTS_SETTING_PACKAGE = "com.aisound";
	public static final String TTS_SETTING_ACTIVITY = "com.aisound.EngineSettings";

	/** Resource path for the PDF */
	public static final String SYS_PDF_CMAPS_RESOURCE_DIR = "/system/res/pdf/cmaps";
	public static final String SYS_PDF_FONTS_RESOURCE_DIR = "/system/fonts/";
	public static final String PDF_FONTS_RESOURCE_DIR = Environment.getExternalStorageDirectory().getPath() + "/gardanex/res/pdf/fonts/";
	public static final String PDF_CMAPS_RESOURCE_DIR = Environment.getExternalStorageDirectory().getPath() + "/gardanex/res/pdf/cmaps";
	
	/**
	 * This value is read only when FontSizeOptions is built; reassigning it later does not change
	 * what that option received.
	 */
	public static int fontReset = 20;
	public static final ZLIntegerRangeOption FontSizeOptions = new ZLIntegerRangeOption("FontSizeOptions", "FontSizeOptions", 10, 32, fontReset);
	public static final ZLStringOption ColorProfileOption = new ZLStringOption("Options", "ColorProfile", "defaultLight");
	public static final ZLIntegerRangeOption AutoPageOption = new ZLIntegerRangeOption("Options", "AutoPage", 3, 300, 40);
	public static final ZLIntegerRangeOption user_DefinedAutoPageOption = new ZLIntegerRangeOption("Options", "userdefinepage", 3, 300, 10);
	public static final ZLIntegerRangeOption TextToSpeechVolumeOption = new ZLIntegerRangeOption("Options", "TextToSpeechVolume", 0, 100, 50);
	public static final ZLIntegerRangeOption TOCPageOption = new ZLIntegerRangeOption("TOC Options", "TOC", 0, 2, 0);
	
	// Options used by the settings activity
	public static final ZLBooleanOption PageVoice = new ZLBooleanOption("Voice" , "PageVoice", false);
	public static final ZLIntegerRangeOption dictionary = new ZLIntegerRangeOption("dictionary option", "dictionary", 0, 4, 0);//词典
	public static final ZLBooleanOption beTurnOnPageCartoon = new ZLBooleanOption("PageCartoon", "PageCartoon", true);
	public static final ZLBooleanOption isClicktime6 = new ZLBooleanOption("definetime" , "definetime", false);
	public static final ZLBooleanOption isAutoRotateScreen = new ZLBooleanOption("autorotate", "autorotate", false);
	public static final ZLIntegerRangeOption FontOption = new ZLIntegerRangeOption("fontoption","option",10,32,20);//字号
	public static final ZLStringOption currentItemString = new ZLStringOption("family", "faimily", "Default");// 获取字体的名字
	// name of local fonts (.ttf)
	public static final String[] FontName_ttfstring = { "FZBWK.ttf", "FZLTH.ttf", "simsun.ttf" };
	public static final String[] FontName_string = { "方正北魏楷书_GBK", "方正兰亭黑_GB18030", "宋体" };
	
	public static final ZLBooleanOption isFirstOpenApp = new ZLBooleanOption("firstopen", "firstopen", true);
	
	/**
	 * For example, if /system/res/dict/ exists it is returned as is; otherwise the
	 * external-storage dict path is returned. Both paths end with '/'.
	 */
	public static String getDictionaryPath(){
		File tmpDir = new File(SYS_DICTIONARY_LIBS_PATH_PREFIX);
		return (tmpDir.exists()) ? SYS_DICTIONARY_LIBS_PATH_PREFIX : DICTIONARY_LIBS_PATH_PREFIX;
	}
	
	/**
	 * Both font paths end with '/', while neither cmaps path does, so callers joining file names
	 * must handle each differently.
	 */
	public static String getPdfFontsPath(){
		File tmpDir = new File(SYS_PDF_FONTS_RESOURCE_DIR);
		return (tmpDir.exists()) ? SYS_PDF_FONTS_RESOURCE_DIR : PDF_FONTS_RESOURCE_DIR;
	}
	
	public static String getPdfCmapsPath(){
		File tmpDir = new File(SYS_PDF_CMAPS_RESOURCE_DIR);
		return (tmpDir.exists()) ? SYS_PDF_CMAPS_RESOURCE_DIR : PDF_CMAPS_RESOURCE_DIR;
	}
	
	/**
	 * Each call builds a new DataBaseAdapter on the application context and returns its
	 * getDeviceId() result.
	 */
	public static String getDeviceID(){
		Context context = ZLAndroidApplication.Instance().getApplicationContext();
		DataBaseAdapter mDbAdapter = new DataBaseAdapter(context);
		return mDbAdapter.getDeviceId();
	}
	public static byte[] getDeviceKey(Context context) {
		// getBytes() without a charset uses the platform default encoding, so the key bytes depend
		// on it.
		return Utils.createDeviceId(context).getBytes();
	}

	public static boolean isA116Device() {
		return DeviceInfo.getDeviceType().equals(DeviceInfo.EDeviceType.A116CBCN);
	}
	
	/**
	 * Requires ZLAndroidApplication.Instance() to be ready when this class loads. The file "temp"
	 * in the files directory.
	 */
	public static final String DEVICE_KEY_PATH = ZLAndroidApplication.Instance().getApplicationContext().getFilesDir() + "/temp";

	/**
	 * The key is written only when no file exists, so an existing file is never rewritten. A null
	 * or empty key writes nothing.
	 */
	public static void checkDeviceKeyFile(Context context) {
		File devicekeyFile = new File(DEVICE_KEY_PATH);
		boolean bFile = devicekeyFile.exists();
		if (!bFile) {
			try {
				byte[] devkey = getDeviceKey(context);
				if (null != devkey && devkey.length > 0) {
					// createNewFile() returns false if the file already exists; the stream below
					// opens and truncates it either way.
					devicekeyFile.createNewFile();
					FileOutputStream inputStream = new FileOutputStream(
							devicekeyFile);
					BufferedOutputStream writer = new BufferedOutputStream(
							inputStream);
					try {
						writer.write(devkey);
						writer.close();
					} finally {
						// Closing the writer already closes this stream. This close still runs if
						// write() throws, and closing a FileOutputStream twice has no effect.
						if (null != inputStream) {
							inputStream.close();
						}
					}
				}
			} catch (Exception e) {
				// Failures are only printed, and the caller gets no signal.
				e.printStackTrace();
			}
		}
	}
	
	public static void delDeviceKeyFile(){
		File devicekeyFile = new File(DEVICE_KEY_PATH);
		boolean bFile = devicekeyFile.exists();
		if (bFile){
			try {
				// The boolean result of delete() is ignored.
				devicekeyFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
