/*
 * Drives a native UMD parser and relays its text to a UmdReader. The static initializer loads
 * hw_parser_umd so that the static native methods resolve. doIt calls Parser on the stored path;
 * while it runs, the public start, character and end element handlers forward to the reader, and
 * DestroyUmd is called afterwards. The test methods run only through local flags that are set to
 * false. They show how the natives are queried: call once with a null buffer to learn the length,
 * allocate that much, then call again.
 */
package com.gardanex.parser.umd;

import android.content.Context;
import android.util.Log;

import com.gardanex.hpad.ireader.formats.umd.UmdReader;
import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class UmdParser {
	protected UmdReader umdReader;
	protected String strFilePath;

	public UmdParser(UmdReader reader, String path) {
		// new String(path) throws on a null path, so the null check in doIt only matters for
		// instances from the no-arg constructor.
		strFilePath = new String(path);
		this.umdReader = reader;
	}

	protected UmdParser() {
	}

	static {
		Context appContext = ZLAndroidApplication.Instance().getApplicationContext();
		LibPath.load(appContext, "hw_parser_umd");
	}

	public void doIt() {
		if (strFilePath != null) {
			boolean bTestGetCovers = false;
			if (bTestGetCovers) {
				TestGetCovers();
			}
			
			boolean debug = false;
			Parser(this, strFilePath);
			if (debug) {
				testUmdBook();
				testChapterTitleAndChapter();
				testPage();
			}
			// Any query against the parsed book has to sit before this call, between Parser and
			// DestroyUmd, as the debug block does.
			DestroyUmd();
		}
	}

	private void testUmdBook() {
		String strVersion = GetVersion();
		UmdFileBasicInfo basicInfo = GetFileBasicInfo(); // umd file basic
															// information
		int nType = GetFileType(); // umd file type
		long[] lFileCoverLen = new long[3];
		// In the first pass the buffer is null, and the cover length comes back in
		// lFileCoverLen[0], which sizes the buffer for the second call.
		int nSize = GetFileCoverData(null, lFileCoverLen);

		byte[] bCoverGather = new byte[(int) lFileCoverLen[0]];
		int nRet = GetFileCoverData(bCoverGather, lFileCoverLen);

		File fileCover = null;
		FileOutputStream outStr = null;
		BufferedOutputStream Buff = null;
		try {
			fileCover = new File("\\sdcard\\Cover.jpg");
			outStr = new FileOutputStream(fileCover);
			Buff = new BufferedOutputStream(outStr);
			Buff.write(bCoverGather);
			Buff.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("file cover", "file cover saved!");
		String strTitle = GetFileTitle();
		String strAuthor = GetFileAuthor();
		String strDate = GetFileDate();
		String strGender = GetFileGender();
		String strPublisher = GetFilePublisher();
		String strVender = GetFileVender();
		int nFileContentLen = GetFileContentLen(); // get file content length.
	}

	private void testChapterTitleAndChapter() {
		int nChapCount = GetChapterNumber(); // get book chapter count
		for (int i = 0; i < nChapCount; i++) {
			Title aTitle = GetChapterTitle(i); // get each book chapter title
		}
		int[] lChapterLen = new int[2];
		for (int i = 0; i < nChapCount; i++) {
			// A 0 return means lChapterLen[0] now holds the chapter's char count; only then is a
			// buffer of that size allocated and filled by a second call.
			int nCount = GetChapterText(i, null, lChapterLen); // get chapter
																// content.
			if (nCount == 0) {
				char[] chtBuf = new char[lChapterLen[0]];
				GetChapterText(i, chtBuf, lChapterLen); // get chapter content
			}
		}
		int[] lPageLen = new int[2];
		// GetRegularText follows the same two-pass scheme, and any non-zero return ends the method
		// early.
		int nFileContent = GetRegularText(null, lPageLen); // get content
															// if
															// no
															// chapter
		if (nFileContent != 0) {
			return;
		}
		char[] pageBuf = new char[lPageLen[0]];
		nFileContent = GetRegularText(pageBuf, lPageLen); // get content if no
															// chapter
		if (nFileContent != 0) {
			return;
		}
	}

	private void testPage() {
		// Index 1 of the returned list is applied, so the list must hold at least two pairs or the
		// access throws.
		FontSizeScreenWidth[] FontScreenSizeList = GetFontAndScreenSize(); // get
																			// fontsize
																			// and
																			// screen
																			// width
																			// list
		SetFontAndScreenSize(FontScreenSizeList[1].fontSize,
				FontScreenSizeList[1].screenWidth); // set fontsize and screen
													// width
		int nPageNewWidth = GetPageNumber(); // get page count after setting
												// fontsize and screen width
		int[] lPageLen = new int[2];
		// Reads the last page, index nPageNewWidth - 1, into a fixed 600-char buffer, with length
		// data returned in lPageLen.
		char[] pageBuf = new char[600];
		GetPageText(nPageNewWidth - 1, pageBuf, lPageLen); // get page content
		// Chapter 3 and page 15 are fixed sample indices for the page-range lookup and the reverse
		// chapter lookup.
		int nChapIdx = 3;
		int[] rgPageRange = new int[3];
		GetPageRangeInChapter(nChapIdx, rgPageRange); // get page range
														// of chapter
		int nPageIdx = 15;
		int[] rgChapterIdOfPage = new int[3];
		GetChapterIdxOfPage(nPageIdx, rgChapterIdOfPage); // get chapter index
															// of
															// page
	}

	// the following are callbacks from the native parser into the umd reader
	public void characterDataHandler(char[] ch, int start, int length) {
		umdReader.characterDataHandler(ch, start, length);
		// Logs the length of the whole buffer, not the forwarded length.
		Log.d("call back size", "size:!" + ch.length + "\n");
	}

	public void startElementHandler() {
		umdReader.startElementHandler();
	}

	public void endElementHandler() {
		umdReader.endElementHandler();
	}

	private void TestGetCovers() {
		String fileName1 = "mnt/sdcard/Books/Umd.umd";
		String fileName2 = "mnt/sdcard/Books/qiuyi.umd";
		String[] files = { fileName1, fileName2 };
		// Both cover dimensions are passed as -1, and one byte array comes back per file. Only
		// non-empty arrays are written out, each as cover_ followed by its index and .jpg.
		byte[][] aryCover = GetCovers(-1, -1, files);
		for (int i = 0; i < aryCover.length; i++) {
			if (aryCover[i].length > 0) {
				File fileOut = null;
				FileOutputStream outStr = null;
				BufferedOutputStream Buff = null;
				try {
					String strPicName = "/mnt/sdcard/books/cover_"
							+ Integer.toString(i) + ".jpg";
					fileOut = new File(strPicName);
					outStr = new FileOutputStream(fileOut);
					Buff = new BufferedOutputStream(outStr);
					Buff.write(aryCover[i]);
					Buff.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public String GetTxtVersionInner() {
		return GetVersion();
	}
	
	/**
	 * Creates an instance only to reach the static native GetVersion, which here reports the UMD
	 * library's version despite the method's name.
	 */
	public static String GetTxtParserVersion() {
		UmdParser umd = new UmdParser();
		return umd.GetTxtVersionInner();		
	}
	
    /**
     * Takes this instance, whose public handlers the native parser calls back into during the
     * parse.
     */
    private static native int Parser(UmdParser umd, String strFile);

    private static native void DestroyUmd();

    private static native int GetPageRangeInChapter(int nChapterIdx,
			int[] rgPageRangeRet);

	private static native FontSizeScreenWidth[] GetFontAndScreenSize();

	private static native void SetFontAndScreenSize(int nFontSize,
			int nScreenWidth);

	private static native int GetPageText(int nPageIdx, char[] pageBuf,
			int[] lPageLen);

	private static native int GetChapterIdxOfPage(int nPageIdx,
			int[] rgChapterIndexRet);

	private static native String GetVersion();

	private static native UmdFileBasicInfo GetFileBasicInfo();

	private static native int GetFileType();

	private static native String GetFileTitle();

	private static native String GetFileAuthor();

	private static native String GetFileDate();

	private static native String GetFileGender();

	private static native String GetFilePublisher();

	private static native String GetFileVender();

	private static native int GetFileCoverData(byte[] bCoverGather,
			long[] lFileCoverLen);

	private static native int GetFileContentLen();

	private static native int GetChapterNumber();

	private static native Title GetChapterTitle(int nChapterIndex);

	private static native Title[] GetChapterTitleList();

	private static native int GetChapterText(int nChapterIdx, char[] chtBuf,
			int[] lChapterLen);

	private static native int GetRegularText(char[] pageBuf, int[] lPageLen);

	private static native int GetPageNumber();

	private static native byte[][] GetCovers(int nCoverWidth, int nCoverHeight,
			String[] files);

}
