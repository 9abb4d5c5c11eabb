/*
 * Uses a native CHM library to unpack a book into a hidden folder beside it, build its table of
 * contents and extract pages on request. HWCHM_InitParser must run first: it fills the handle
 * buffer and sets destDirPath, then converts the contents file to XML with TinyXml and reads it
 * into a ContentInfoInner tree. HWCHM_GetContent maps that tree to ContentInfo,
 * HWCHM_ParseSingleHtmlFile writes single pages under destDirPath, and HWCHM_DestroyParser deletes
 * the folder and frees the native state. GetInstance shares one instance, so all callers share
 * these fields.
 */
package com.gardanex.parser.chm;

import com.gardanex.hpad.ireader.Paths;
import com.gardanex.hpad.util.LibPath;
import com.gardanex.hpad.zlibrary.core.html.ZLHtmlEscapeSequence;
import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ChmParser {
	
	static{
		// Loads the native library on first use of the class, so the application instance must
		// already exist to supply a context.
		LibPath.load(ZLAndroidApplication.Instance().getApplicationContext(),"hw_parser_chm");
	}
	
	/**
	 * Passed to every native call except GetContent, carrying the parser state from InitParser to
	 * DestroyParser.
	 */
	protected byte handle[] = new byte[256];
	/**
	 * Extraction folder, e.g. "/sdcard/books/.guide" for "/sdcard/books/guide.chm".
	 */
	protected String destDirPath = null;
	protected String hhcFileName = null;
	protected String origDirPath = null;
	
	/**
	 * Matched without regard to case: "Name" gives an entry's title, "Local" its page file.
	 */
	private String TitleKeyword = "Name";
	private String HtmlFileKeyWord = "Local";
	
	/**
	 * Raw tree from the last init, or null when no contents file was found.
	 */
	protected ContentInfoInner contentInner[] = null;
	private static native int InitParser(String chmFileName, String destDir, byte[] pHandle);
	private static native String FindHhcFileName(byte[] pHandle);
	private static native String[] ParserHtmlFile(byte pHandle[]); 
	private static native int DestroyParser(byte[] pHandle);
	private static native ContentInfoInner[] GetContent(String hhcXmlFile);
	private static native int ParserSglHtmlFile(String origFileName, String destFileName, byte[] pHandle);
	static ZLHtmlEscapeSequence specialString = null;
	
	/**
	 * Created lazily by GetInstance and cleared by destroyInstance, together with specialString.
	 */
	private static ChmParser myParser = null;
	
	public static ChmParser GetInstance(){
		if (myParser == null){
			myParser = new ChmParser();
			specialString = ZLHtmlEscapeSequence.instance();
		}
		return myParser;
	}
	
	public static void destroyInstance(){
		if (myParser != null){
			myParser = null;
			specialString = null;
		}
	}
	
	
	/**
	 * Replaces the text after the last '.', so "/toc.hhc" with "xml" gives "/toc.xml", and returns
	 * null when there is no '.'.
	 */
	private String ReplaceFileExt(String strFileName, String strReplace){
		//find the file extern name
		int nPos = strFileName.lastIndexOf('.');
		String strFile = null;
		if ( nPos != -1){
			strFile = strFileName.substring(0, nPos + 1) + strReplace;
		}else{
			strFile = null;
		}
		
		
		return strFile;
	}
	
	
	/**
	 * Takes the text between the last '/' and the last '.', so "/sdcard/books/guide.chm" gives
	 * "guide". The name needs a '.' after its last '/'.
	 */
	private String GetBookName(String strChmPathAndFileName){
		//take the file name without directory and extension
		int nEnd = strChmPathAndFileName.lastIndexOf('.');
		int nStart = strChmPathAndFileName.lastIndexOf('/');
		String strFile = strChmPathAndFileName.substring(nStart+1, nEnd);
		
		return strFile;
		
	}
	
	/**
	 * Returns -1 only when the native init fails. It returns 0 even without a contents file, in
	 * which case contentInner stays null after the reset.
	 */
	public int HWCHM_InitParser(String strChmFileName){
		contentInner = null;
		// get dest dir original directory 
		int nPos = strChmFileName.lastIndexOf('/');
		// destDirPath is only assigned when the path has a '/'; otherwise the value from an
		// earlier call is kept.
		if (nPos != -1){
			origDirPath = strChmFileName.substring(0, nPos);
			String booknameString = GetBookName(strChmFileName);
			if (booknameString != null){
				destDirPath = origDirPath +"/."+ booknameString;
			}
		}
		
		if (destDirPath != null){
			File fchmDir = new File(destDirPath);
			if (!fchmDir.exists()){
				fchmDir.mkdir();
			}
			//init chm document
			if(InitParser(strChmFileName, destDirPath, handle) != 0)
				return -1;
			//find hhc file
			hhcFileName = FindHhcFileName(handle);
			if (hhcFileName != null){
				// The contents file is HTML, so it is rewritten as XML beside it before GetContent
				// reads the tree. hhcFileName is joined to destDirPath with no separator added.
				String strXmlFilePath = ReplaceFileExt(hhcFileName, "xml");
				if (strXmlFilePath != null){
					strXmlFilePath = destDirPath + strXmlFilePath;
					TinyXml.Convet(destDirPath+hhcFileName, strXmlFilePath);
					contentInner = GetContent(strXmlFilePath);
				}
			}
		}
		return 0;
	}
	
	
	public String[] HWCHM_ParserHtmlFile(){
		return ParserHtmlFile(handle);
	}
	
	/**
	 * Needs destDirPath set by an earlier init. The folder is deleted before the native state is
	 * freed.
	 */
	public int HWCHM_DestroyParser(){
		File fchmDir = new File(destDirPath);
		
		deleteFile(fchmDir);
		
		return DestroyParser(handle);
	}
	
	
	/**
	 * Recursively maps the raw tree in order. Within a node, a later parameter with the same name
	 * overwrites an earlier one. A null input gives null, so leaves get a null subContentInfo.
	 */
	private ContentInfo[] ConvertContent(ContentInfoInner[] contentInDup){
		ContentInfo[] contentList = null;
		if (contentInDup == null){
			contentList = null;
		}
		else{
			int nLen = contentInDup.length;
			contentList = new ContentInfo[nLen];
			for (int i = 0; i < nLen; i++){
				ContentInfo cInfo = new ContentInfo();
				for (int j = 0; j < contentInDup[i].paramList.length; j++){
					if (contentInDup[i].paramList[j].name.equalsIgnoreCase(TitleKeyword)){
						cInfo.title = contentInDup[i].paramList[j].value;
					}else if (contentInDup[i].paramList[j].name.equalsIgnoreCase(HtmlFileKeyWord)){
						// Escape sequences are replaced through specialString, which GetInstance
						// sets.
						cInfo.htmlFile = specialString.replaceChars(contentInDup[i].paramList[j].value);
					}
				}
				
				cInfo.subContentInfo = ConvertContent(contentInDup[i].subContentInfoList);
				contentList[i] = cInfo;
			}
		}
		return contentList;
	}
	
	public ContentInfo[] HWCHM_GetContent(){
		return ConvertContent(contentInner);
	}
	
	/**
	 * Returns the extracted page's path, or null when the name leads outside destDirPath or the
	 * native call fails. E.g. "ch1/intro.htm#sec2" becomes "ch1/intro.htm", is written to
	 * destDirPath + "/ch1/intro.htm" and read from the archive as "/ch1/intro.htm".
	 */
	public String HWCHM_ParseSingleHtmlFile(String strOrigFileName){
		String destFileName = null;
		//delete the href
		int index = strOrigFileName.lastIndexOf('#');
		if (index != -1){
			strOrigFileName = strOrigFileName.substring(0, index);
		}
		destFileName = destDirPath + "/" +strOrigFileName;
		if (!isInsideDir(destDirPath, destFileName)){
			return null;
		}
		strOrigFileName = "/" + strOrigFileName;
		
		int ret = ParserSglHtmlFile(strOrigFileName, destFileName, handle);
		if (ret != 0){
			destFileName = null;
		}
		
		return destFileName;
	}
	
	public String HWCHM_GetDestDirPath(){
		return destDirPath;
	}
	
	/**
	 * Compares canonical paths. The added separator makes base "/a/.guide" reject "/a/.guide2/x"
	 * and the base itself, and any IOException counts as outside.
	 */
	private boolean isInsideDir(String baseDir, String path){
		try {
			String base = new File(String.valueOf(baseDir)).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Deletes children first so each folder is empty when its own delete runs. Returns 1 for a
	 * missing file and 0 otherwise.
	 */
	private int deleteFile(File file) {
		
		if(file.exists()) {
		     if(file.isFile()) {
		          file.delete();
		     }else if(file.isDirectory()) {
		          
		             File files[] =file.listFiles();
		             for(int i=0; files!=null && i<files.length; i++) {
		            	 deleteFile(files[i]);
		             }
		         
		    }
		    file.delete();
		}else {
		     return 1;
		}
		return 0;
		}
	
	/**
	 * Depth-first, extracts every entry that names a page, and does not keep the returned paths.
	 */
	private void parseHtml(ContentInfo[] con){
		int nLen = con.length;
		
		for (int i = 0; i < nLen; i++){
			
			if (con[i].htmlFile != null){
				HWCHM_ParseSingleHtmlFile(con[i].htmlFile);
			}
			
			if (con[i].subContentInfo != null){
				parseHtml(con[i].subContentInfo);
			}
			
		}
	}
	
	/**
	 * Repeats the open, extract and close cycle 512 times and stops at the first failed init.
	 */
	public void TestCHM(String chmFileName){
		Date t1 = new Date();		
		for (int i = 0; i < 512; i++){
			int ret = HWCHM_InitParser(chmFileName);
			if (ret != 0) break;
				
			ContentInfo[] conInfo = HWCHM_GetContent();
			
			if (conInfo != null){
				parseHtml(conInfo);
			}else{
				HWCHM_ParserHtmlFile();
			}
			
			HWCHM_DestroyParser();
	
			Date t2 = new Date();
			long t = (t2.getTime()- t1.getTime())/1000;
		}
	}
	
	/**
	 * Adds every file below strPath whose absolute path contains ".chm", matched case-sensitively.
	 * An exception ends the scan of that folder and keeps the entries already added.
	 */
	public static void getCHMFileList(String strPath, ArrayList<String> filelist) {
		File dir = new File(strPath);
		try{	
		File[] files=dir.listFiles();
		for(File fp:files){
			String fileName = fp.getAbsolutePath();
			if(fp.isDirectory()){
				getCHMFileList(fp.getPath(),filelist);
			}else{
				if (fileName.lastIndexOf(".chm") >= 0)
					filelist.add(fileName);
			}
		}}catch(Exception e){
		}
	} 
	
	/**
	 * Runs TestCHM on each CHM file below the "book" folder of the books directory.
	 */
	public void ParseCHMFiles(){
		ArrayList<String> fontArray = new ArrayList<String>();
		getCHMFileList(Paths.BooksDirectoryOption.getValue() + File.separator + "book", fontArray);
		
		String[] paths = new String[fontArray.size()];
		fontArray.toArray(paths);
		
		for(String name : paths) {
			TestCHM(name);
		}
		
	}
	
}
