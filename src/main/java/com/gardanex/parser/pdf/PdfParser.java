/*
 * Wraps a native PDF library behind one lazily created instance whose public HWPDF_ methods
 * forward to static native methods. Most of those calls also receive the instance's handle buffer,
 * so environment setup, the opened document and the page, render and search calls all share
 * whatever native code keeps there. initPdfFont and TestGetCovers show the setup sequence:
 * InitEnvironment with an InitInfo, then GetFontNameList and SetDefFont, before a document is
 * opened with InitParser or ParseEncryptedDocument. Searches work in pairs, a first or last match
 * followed by repeated next or previous calls, which HWPDF_GetSearchResult runs until no more
 * matches come back.
 */
package com.gardanex.parser.pdf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.gardanex.ReaderConstants;
import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PdfParser {
	/**
	 * GetInstance creates this on first use and destroyInstance sets it back to null, after which
	 * the next GetInstance builds a new object with a fresh, zeroed handle buffer.
	 */
	private static PdfParser myParser = null;

	/**
	 * Passed by reference to each native call that takes a handle; the Java code here only hands
	 * it on, so any bytes native code writes during InitEnvironment or InitParser are what later
	 * calls on this instance receive.
	 */
	protected byte[] handle = new byte[256];

	private static native int TestInterface(String strSrcPath);

	/**
	 * 外部接口函数：初始化PDF 解析库的全局环境
	 */
	private static native int InitEnvironment(InitInfo info, byte[] handle);

	/**
	 * 外部接口函数：清理PDF 解析库的全局环境
	 */
	private static native void CleanEnvironment(byte[] handle);


	/**
	 * Takes no handle; the returned array may hold null entries, which initPdfFont skips when
	 * choosing default fonts.
	 */
	private static native String[] GetFontNameList();

	/**
	 * 外部接口函数：设置缺省字体名　
	 */
	private static native int SetDefFont(String defFontName, int fixed);

	/**
	 * 外部接口函数：设置简体中文缺省字体名　
	 */
	private static native int SetSimplifiedChineseDefFont(String defFontName,
			int fixed);

	/**
	 * 外部接口函数：设置繁体中文缺省字体名　
	 */
	private static native int SetTraditionalChineseDefFont(String defFontName,
			int fixed);

	/**
	 * 外部接口函数：设置日文缺省字体名　
	 */
	private static native int SetJapaneseDefFont(String defFontName, int fixed);

	/**
	 * 外部接口函数：设置韩文缺省字体名　
	 */
	private static native int SetKoreanDefFont(String defFontName, int fixed);

	/**
	 * 外部接口函数：初始化PDF 文档解析器并得到句柄
	 */
	private static native int InitParser(String strSrcPath, byte[] handle);

	/**
	 * 外部接口函数：解析加密PDF 文档
	 */
	private static native int ParseEncryptedDocument(String strSrcPath,
			String strPassWord, byte[] handle);

	/**
	 * 外部接口函数：销毁PDF 文档解析器
	 */
	private static native int DestroyParser(byte[] handle);

	/**
	 * 外部接口函数：得到PDF 文档总页数
	 */
	private static native int GetPageCount(byte[] handle);

	/**
	 * 外部接口函数：得到指定页的大小
	 */
	private static native int GetPageSize(int pageIdx, int[] pageSize,
			byte[] handle);

	/**
	 * 外部接口函数：渲染指定页并保存到文件
	 */
	private static native int ParsePageJPG(int nPageIdx, int nWidth,
			int nHeight, String strDstFilePath, byte[] handle);

	/**
	 * 外部接口函数：渲染页到bitmap上
	 */
	private static native int ParsePageBitmap(Object bitmap, int pageIdx,
			byte[] handle);

	/**
	 * 外部接口函数：设置PDF 文档页边距
	 */
	private static native int SetMargin(int nLeft, int nTop, int nRight,
			int nBottum, byte[] handle);

	/**
	 * 外部接口函数：设置裁边范围
	 */
	private static native int SetResectingRange(int nWidth, int nHeight,
			byte[] handle);

	/**
	 * 外部接口函数：查找指定PDF文档页中第一个满足条件的文字,返回文本矩形数组
	 */
	private static native Rect[] SearchFirstInPage(String search, int nPageIndex,
			int matchCase, int wholeWord, Rect deviceRect, byte[] handle);
	/**
	 * 外部接口函数：查找指定PDF文档页中最后一个满足条件的文字,返回文本矩形数组
	 */
	private static native Rect[] SearchLastInPage(String search, int nPageIndex,
			int matchCase, int wholeWord, Rect deviceRect, byte[] handle);
	/**
	 * 外部接口函数：查找当前PDF文档页中上一个满足条件的文字,返回文本矩形数组
	 */
	private static native Rect[] SearchPrevInPage(Rect deviceRect, byte[] handle);

	/**
	 * 外部接口函数：查找当前PDF文档页中下一个满足条件的文字,返回文本矩形数组
	 */
	private static native Rect[] SearchNextInPage(Rect deviceRect, byte[] handle);

	/**
	 * 外部接口函数：读取PDF 文档的封面,返回文档数对应的位图的数组
	 * @param nWidth,   封面位图的宽。
	 * @param nHeight,  封面位图的高。
	 * @param fileName, PDF 文件路径数组
	 * @param handle,   PDF 解析引擎的句柄
	 */
	private static native byte[][] GetCovers(int nWidth, int nHeight,
			String[] fileName, byte[] handle);

	/**
	 * 外部接口函数：读取PDF 文档的目录结构
	 */
	private static native Object[] GetContentInfo(byte[] handle);

	/**
	 * 外部接口函数：由目录结构，得到页码
	 */
	private static native int GetPageIdxOfBookMark(int mark, byte[] handle);

	/**
	 * 外部接口函数：得到PDF 文档版本
	 */
	private static native String GetVersion();

	/**
	 * 外部接口函数: 取得页中部分文本（返回文本及文本所在rect）
	 */

	private static native Sentence GetPagePartText(int pageIdx, int index, Rect rRect, byte[] handle);

	/**
	 * 外部接口函数: 取得整页文本
	 */

	private static native Sentence GetPageText(int pageIdx, Rect rRect, byte[] handle);

	/**
	 * 外部接口函数: 取得页中文本字节数
	 */

	private static native int GetPageChCount(int pageIdx, byte[] handle);

	/**
	 * Private so that instances come only from GetInstance.
	 */
	private PdfParser() {
	}

	/**
	 * Checks and assigns without any locking, returning the same object on every call until
	 * destroyInstance clears it.
	 */
	public static PdfParser GetInstance() {
		if (myParser == null) {
			myParser = new PdfParser();
		}
		return myParser;
	}

	/**
	 * Only drops the reference; it calls neither DestroyParser nor CleanEnvironment, so those must
	 * run first if the native side is to be released before a new instance starts with an empty
	 * handle.
	 */
	public static void destroyInstance() {
		if (myParser != null) {
			myParser = null;
		}
	}


	static {
		// Runs once when the class is first loaded, before any native method can be called, and
		// requires ZLAndroidApplication.Instance() to return the application by then.
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(),
				"hw_parser_pdf");
	}

	/**
	 * Returns the native code unchanged; initPdfFont treats any non-zero result as failure.
	 */
	public int HWPDF_InitEnvironment(InitInfo info) {
		return InitEnvironment(info, handle);
	}

	public void HWPDF_CleanEnvironment() {
		CleanEnvironment(handle);
	}


	public String[] HWPDF_GetFontNameList() {
		return GetFontNameList();

	}

	/**
	 * Passes fixed_font as 0 or 1 and reports success only for a positive native result, so a
	 * return of 0 counts as failure here even though InitEnvironment uses 0 for success.
	 */
	public boolean HWPDF_SetDefFont(String defFontName, boolean fixed_font) {
		int fixed = 0 ;
		if(fixed_font) {
			fixed = 1;
		}
		if (SetDefFont(defFontName, fixed) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same 0/1 mapping and positive-means-success rule as HWPDF_SetDefFont, applied to the
	 * simplified Chinese default font.
	 */
	public boolean HWPDF_SetSimplifiedChineseDefFont(String defFontName,
			boolean fixed_font) {
		int fixed = 0;
		if(fixed_font) {
			fixed = 1;
		}
		if (SetSimplifiedChineseDefFont(defFontName, fixed) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same rule, for the traditional Chinese default font.
	 */
	public boolean HWPDF_SetTraditionalChineseDefFont(String defFontName,
			boolean fixed_font) {
		int fixed = 0 ;
		if(fixed_font) {
			fixed = 1;
		}
		if (SetTraditionalChineseDefFont(defFontName, fixed) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same rule, for the Japanese default font.
	 */
	public boolean HWPDF_SetJapanessDefFont(String defFontName,
			boolean fixed_font) {
		int fixed = 0 ;
		if(fixed_font) {
			fixed = 1;
		}
		if (SetJapaneseDefFont(defFontName, fixed) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Same rule, for the Korean default font.
	 */
	public boolean HWPDF_SetKoreanDefFont(String defFontName, boolean fixed_font) {
		int fixed = 0 ;
		if(fixed_font) {
			fixed = 1;
		}
		if (SetKoreanDefFont(defFontName, fixed) <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Opens the document at strSrcPath against this instance's handle; the page count, rendering,
	 * search and TOC calls that follow all use that same handle.
	 */
	public int HWPDF_InitParser(String strSrcPath) {
		return InitParser(strSrcPath, handle);
	}

	/**
	 * Opens a document with a password in place of HWPDF_InitParser, using the same handle.
	 */
	public int HWPDF_ParseEncryptedDocument(String strSrcPath,
			String strPassWord) {
		return ParseEncryptedDocument(strSrcPath, strPassWord, handle);
	}

	/**
	 * Works on the document tied to the handle; the environment from HWPDF_InitEnvironment is
	 * cleaned separately by HWPDF_CleanEnvironment.
	 */
	public int HWPDF_DestroyParser() {
		return DestroyParser(handle);
	}


	/**
	 * TestApis only logs a count of 0 or less and carries on.
	 */
	public int HWPDF_GetPageCount() {
		return GetPageCount(handle);
	}


	public int HWPDF_TestInterface(String strSrcPath) {
		return TestInterface(strSrcPath);
	}

	/**
	 * pageSize is passed straight through so native code can write the size into the caller's
	 * array; the int result is the native return code.
	 */
	public int HWPDF_GetPageSize(int pageIdx, int[] pageSize) {
		return GetPageSize(pageIdx, pageSize, handle);
	}

	/**
	 * Renders a page to a file path; the callers here take a return of 0 as success.
	 */
	public int HWPDF_ParsePageJPG(int nPageIdx, int nWidth, int nHeight,
			String strDstFilePath) {
		return ParsePageJPG(nPageIdx, nWidth, nHeight, strDstFilePath, handle);
	}

	/**
	 * Overload that renders into a bitmap rather than a file; the parameter is typed Object, so
	 * nothing checks at compile time that a Bitmap is passed, and testBitmap passes a 600x800
	 * ARGB_8888 one.
	 */
	public int HWPDF_ParsePageJPG(Object bitmap, int pageIdx) {
		return ParsePageBitmap(bitmap, pageIdx, handle);
	}

	public int HWPDF_SetMargin(int nLeft, int nTop, int nRight, int nBottum) {
		return SetMargin(nLeft, nTop, nRight, nBottum, handle);
	}

	public int HWPDF_SetResectingRange(int nWidth, int nHeight) {
		return SetResectingRange(nWidth, nHeight, handle);
	}

	/**
	 * Starts a search on one page; matchCase and wholeWord are separate int flags, and TestApis
	 * passes 1 and 0.
	 */
	public Rect[] HWPDF_SearchFirstInPage(String search, int nPageIndex,
			int matchCase, int wholeWord, Rect deviceRect) {
		return SearchFirstInPage(search, nPageIndex, matchCase, wholeWord, deviceRect, handle);
	}
	public Rect[] HWPDF_SearchLastInPage(String search, int nPageIndex,
			int matchCase, int wholeWord, Rect deviceRect) {
		return SearchLastInPage(search, nPageIndex, matchCase, wholeWord, deviceRect, handle);
	}

	/**
	 * Takes no search term or page: it continues from the search that the last first or last call
	 * started on this handle.
	 */
	public Rect[] HWPDF_SearchPrevInPage(Rect deviceRect) {
		return SearchPrevInPage(deviceRect, handle);
	}

	public Rect[] HWPDF_SearchNextInPage(Rect deviceRect) {
		return SearchNextInPage(deviceRect, handle);
	}

	/**
	 * Returns one byte array per path in fileName; TestGetCovers writes only entries longer than
	 * one byte to JPG files.
	 */
	public byte[][] HWPDF_GetCovers(int nWidth, int nHeight, String[] fileName) {
		return GetCovers(nWidth, nHeight, fileName, handle);
	}

	/**
	 * The cast succeeds only if native code built an actual ContentInfo[] array; an Object[]
	 * holding ContentInfo elements would throw ClassCastException.
	 */
	public ContentInfo[] HWPDF_GenerateTOC() {
		return (ContentInfo[]) GetContentInfo(handle);
	}

	/**
	 * Maps a bookmark value from the content tree to a page index.
	 */
	public int HWPDF_GetPageIdxByBk(int mark) {
		return GetPageIdxOfBookMark(mark, handle);
	}

	/**
	 * Fills caller-owned content and pos from the whole-page text and returns the text length
	 * minus one, or -1 on failure.
	 */
	public int HWPDF_GetPageContent(int pageIdx, StringBuffer content,
			List<Rect> pos, Rect rRect) {
		// Starts at -1 so the result is length minus one: three characters of text give 2, while
		// empty text gives -1, the same as the failure value.
		int remainder = -1 ;
		Sentence data = GetPageText(pageIdx, rRect, handle);
		try {
			// content is emptied before appending, while pos is not, so rectangles from earlier
			// calls stay unless the caller clears the list first.
			content.delete(0, content.length());
			content.append(data.sentence);
			// Each native Rect is copied into a new Rect, so the list holds objects this method
			// created.
			for (int i = 0; i < data.rects.length; i++) {
				pos.add(new Rect(data.rects[i].left, data.rects[i].top,
						data.rects[i].right, data.rects[i].bottom));
			}

			remainder += data.sentence.length();
			return remainder;

		} catch (Exception e) {
			// Any exception, such as a null result from native code, clears pos and returns -1;
			// content may already have been emptied or filled by then.
			pos.clear();
			return remainder;
		}

	}

	/**
	 * Collects every match rectangle on one page: a first search (or, with bReverse, a last one),
	 * then repeated next (or previous) calls until native code returns null or an empty array.
	 */
	public List<Rect> HWPDF_GetSearchResult(int page, String searchWord, Rect rect, int nMatchCase, int nWholeWord, boolean bReverse ) {
		List<Rect> result = new ArrayList<Rect>();
		Rect[] tempResult;
		if(!bReverse) {
			tempResult = SearchFirstInPage(searchWord, page, nMatchCase, nWholeWord, rect, handle);
		}else {
			tempResult = SearchLastInPage(searchWord, page, nMatchCase, nWholeWord, rect, handle);
		}
		// Each round appends copies of that round's rectangles; matches of 2 and then 1 rectangle
		// followed by null leave the list with 3 entries.
		while(tempResult != null && tempResult.length > 0) {
			Log.d("Pdf Search", "First Search Found!");
			try {
				for (int i = 0; i < tempResult.length; i++) {
					result.add(new Rect(tempResult[i].left, tempResult[i].top,
							tempResult[i].right, tempResult[i].bottom));
					}
			} catch (Exception e) {
				// A failed copy discards everything collected so far, but the loop still goes on
				// with the next search call.
				result.clear();
			}
			if(!bReverse) {
				tempResult = SearchNextInPage(rect, handle);
			}else {
				tempResult = SearchPrevInPage(rect, handle);
			}
		}
		// An empty result is returned as null, so callers must check for null rather than for an
		// empty list.
		if(result.size() == 0){
			result = null;
		}

		return result;
	}


	public String HWPDF_GetPdfParserVersion() {
		return GetVersion();
	}

    /**
     * Opens strFilePath, logs when the page count is 0 or less, then runs blocks guarded by local
     * flags set to false (cover extraction, and rendering plus search on the first pages) and
     * finally builds the table of contents.
     */
    private void TestApis(String strFilePath) {
	    InitParser(strFilePath, handle);
		int nPageCount = GetPageCount(handle);
		if (nPageCount <= 0) {
		    Log.d("nPageCount:", "PageCount <= 0!\n");
		}

		boolean bIsTestGetCovers = false;
		if (bIsTestGetCovers) {
		    TestGetCovers();
		}

		boolean isDebuging = false;

		if(isDebuging) {

			int width = 602;
			int height = 800;
			Rect deviceRect = new Rect(0, 0, width, height);
			// Math.min caps rendering at 10 pages; the search runs only on page 0 and only when
			// its render returned 0.
			for (int i = 0; i < Math.min(nPageCount, 10); i++)
			{
					if (ParsePageJPG(i, width, height, "/mnt/sdcard/books/book/1.jpg", handle) == 0) {
						if (i == 0) {
							String search = "ADOBE\0";
							SearchFirstInPage(search, i, 1, 0, deviceRect, handle);
						}
					}
			}	
		}

		HWPDF_GenerateTOC();
   }


   /**
    * Sets up the environment from a fixed InitInfo, installs the first two listed fonts as normal
    * and fixed defaults, then extracts 75x102 covers for one file and writes each to its own
    * numbered JPG.
    */
   private void TestGetCovers() {
		 byte[][] byteCovers = null;

	    String fileName1 = new String("mnt/sdcard/Books/book/402_06SJ102-139_ps_p0006.pdf");
	    String[] fileName = {fileName1};
   	    String fontPath1 = new String("/system/fonts/FZLTH.ttf");
		String[] fontPath = {fontPath1};
		InitInfo initinfo = new InitInfo();
		initinfo.cmapsPath = "/system/res/pdf/cmaps";
		initinfo.fontPath = fontPath;
		initinfo.activityPath = "/mnt/sdcard/books/book/activationInfo.txt";

			InitEnvironment(initinfo,handle);
	    String [] fontList = GetFontNameList();
	    // Indexes 0 and 1 directly, so the font list must hold at least two entries here.
	    SetDefFont(fontList[0], 0);
	    SetDefFont(fontList[1], 1);

	    byteCovers = HWPDF_GetCovers(75, 102, fileName);
	    for(int i = 0; i < byteCovers.length; i++) {
	       // Entries of length 0 or 1 are skipped and produce no file.
	       if (byteCovers[i].length > 1) {
             try {
                 String strPicName = "/mnt/sdcard/books/cover_" + Integer.toString(i) + ".jpg";
                 FileOutputStream outStr = new FileOutputStream(new File(strPicName));
                 BufferedOutputStream Buff = new BufferedOutputStream(outStr);
                 Buff.write(byteCovers[i]);
                 Buff.close();
             } catch (IOException ex) {
                 ex.printStackTrace();
             }
	        }
	    }
	}

   /**
    * Sets up the environment with the reader's font directory and chooses default fonts; returns
    * true only if InitEnvironment returns 0 and every SetDefFont call succeeds.
    */
   private boolean initPdfFont() {
	   PdfParser parser = PdfParser.GetInstance();
        String fontPath2 = new String(ReaderConstants.getPdfFontsPath() + "/FZLTH.ttf");
	    String[] fontPath = {fontPath2};
		InitInfo initinfo = new InitInfo();
		initinfo.cmapsPath = "/system/res/pdf/cmaps";
		initinfo.fontPath = fontPath;
		initinfo.activityPath = "/mnt/sdcard/books/book/activationInfo.txt";

		int ret = InitEnvironment(initinfo, handle);
		if(ret != 0) {
			return false;
		}

		// pick the first two non-null fonts as normal and fixed default fonts
		String[] fontNameList = parser.HWPDF_GetFontNameList();
		java.lang.String firstFont = null , SecondFont = null;
		int count = 0;
		// For {null, "A", null, "B", "C"} the loop stops at index 3 with firstFont "A" and
		// SecondFont "B".
		for (int i = 0; i < fontNameList.length; i++) {
			if (fontNameList[i] != null) {
				count++;
				if (count == 1) {
					firstFont = fontNameList[i];
				} else if (count == 2) {
					SecondFont = fontNameList[i];
					break;
				}

			}
		}

		// Two names give separate normal and fixed defaults, and the first failing SetDefFont
		// short-circuits the second.
		if (count == 2) {
			if (parser.HWPDF_SetDefFont(firstFont, false)
					&& parser.HWPDF_SetDefFont(SecondFont, true)) {
				return true;
			} else {
				return false;
			}
		} else if (count == 1) {
			// A single usable font serves as both the normal and the fixed default.
			if (parser.HWPDF_SetDefFont(firstFont, false)
					&& parser.HWPDF_SetDefFont(firstFont, true)) {
				return true;
			} else {
				return false;
			}
		} else {
			// No non-null names leaves the defaults unset and reports failure.
			return false;
		}

   }

   /**
    * Counterpart to initPdfFont, releasing the environment that call set up.
    */
   private void destroyPdfFont() {
		HWPDF_CleanEnvironment();
	}



   /**
    * Times two rendering paths over all pages, 100 rounds each: first into a fresh bitmap, then to
    * a file per page, logging each phase in whole minutes.
    */
   private void testBitmap(int nPageCount ) {
		int times = 100;
		Date start = new Date();
		for (int j = 0; j < times; j++) {
		    for(int i = 0; i < nPageCount; i++) {
		    	Log.d("Bitmap:", j + "!\n");
		    	Log.d("Bitmap:", "page " + i + "!\n");
		    	// A new 600x800 ARGB_8888 bitmap is made for every page and recycled after a
		    	// successful render, so rounds do not keep earlier pixel buffers.
		    	Bitmap jpgBitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888); 
		    	int rettemp = HWPDF_ParsePageJPG(jpgBitmap, i);
		    	// A non-zero result ends only the page loop of that round; the next round starts
		    	// again at page 0.
		    	if(rettemp != 0) {
		    		break;
		    	}
		    	if(!jpgBitmap.isRecycled()) {
		    		jpgBitmap.recycle();
		    	}
		    }
		    
		}
 
		Date end = new Date();
		// Integer division by 60000 ms truncates to whole minutes: 90,000 ms logs 1, and anything
		// under 60,000 ms logs 0.
		long time = (end.getTime() - start.getTime())/60000;
		Log.d("Bitmap:", "HWPDF_ParsePageBitMap use " + time + " mins!\n");

		for (int j = 0; j < times; j++) {
		    for(int i = 0; i < nPageCount; i++) {
		    	Log.d("Bitmap:", j + "!\n");
    	   	    Log.d("Bitmap:", "page " + i + "!\n");
		        int nRet = HWPDF_ParsePageJPG(i, 600, 800, "/mnt/sdcard/books/" + i + ".bmp" );
		        if(nRet != 0) {
		    		int s =	nRet + 1;
		    	}
		    }
		}
		Date end2 = new Date();
		long time2 = (end2.getTime() - end.getTime())/60000;
		Log.d("Bitmap:", "HWPDF_ParsePageBitMap use " + time + " mins!\n");
		Log.d("Bitmap:",  "HWPDF_ParsePageJPG use " + time2 + " mins!\n");


	}
   
   /**
    * Does nothing for a null bitmap; otherwise replaces any existing file and writes the bitmap as
    * PNG, where the quality value 100 has no effect because PNG is lossless.
    */
   private static void saveBitmapToFile(Bitmap  bmp, String file) throws IOException{
	   if(bmp != null){   
		  File myCaptureFile = new File(file);   
		  if(myCaptureFile.exists()){
			  myCaptureFile.delete();
		  }
  		  myCaptureFile.createNewFile();   
  		  BufferedOutputStream bos = new BufferedOutputStream(new 
                           FileOutputStream(myCaptureFile));   
    	  bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);   
    	  bos.flush();   
    	  bos.close();   
	   }   
 }
}
