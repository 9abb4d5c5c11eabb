/*
 * Reads a CHM book into a BookModel's TOCTree through the shared ChmParser instance. readBook
 * opens the file and takes its contents tree, or builds a flat list from the native page list when
 * there is none, then copies the result into TOCTree nodes. Pages are extracted later, one at a
 * time, through parseHtmFile, and destroyParser removes the extracted folder. The time of each
 * step is logged.
 */
package com.gardanex.parser.chm;

import android.os.SystemClock;
import android.util.Log;

import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;

public class ReaderChmParser extends BookReader {
	
	private ChmParser mChmParser = null;
	protected String strFilePath = null;
	
	public ReaderChmParser(BookModel model) {
		super(model);
		mChmParser = ChmParser.GetInstance();
	}
	
	private void log(String Info) {
		Log.e("TXT", Info);
	}

	private void log(String Info, long t1, long t2) {
		Log.e("TXT", Info + (t2 - t1));
	}

	public boolean readBook() {
		
		BookModel bookModel = getBookModel();
		if (bookModel  == null){
			return false;
		}
		strFilePath = new String(bookModel.Book_2.File.getPhysicalFile().getPath());
		log(strFilePath);

    	log("HWCHM_InitParser--->Start");
    	// currentThreadTimeMillis counts this thread's running time, not wall-clock time.
    	long t1 = SystemClock.currentThreadTimeMillis();
    	int ret = mChmParser.HWCHM_InitParser(strFilePath);
		long t2 = SystemClock.currentThreadTimeMillis();
		log("HWCHM_InitParser--->end:", t1, t2);
		if (ret != 0){
			return false;
		}
		
		log("HWCHM_GetContent--->Start");
		t1 = SystemClock.currentThreadTimeMillis();
		ContentInfo[] conInfo = mChmParser.HWCHM_GetContent();
		t2 = SystemClock.currentThreadTimeMillis();
		log("HWCHM_GetContent--->end:", t1, t2);

		// When there is no contents file, each extracted page becomes a flat top-level entry.
		if (conInfo == null){
	    	log("HWCHM_ParserHtmlFile--->Start");
	    	
	    	t1 = SystemClock.currentThreadTimeMillis();
			String pathArray[] = mChmParser.HWCHM_ParserHtmlFile();
			t2 = SystemClock.currentThreadTimeMillis();
			log("HWCHM_ParserHtmlFile--->end:", t1, t2);
	    	log("pathArray.length = " + (pathArray == null ? 0 : pathArray.length));
			String folder = mChmParser.HWCHM_GetDestDirPath();
			if (pathArray == null || folder == null)
				return false;
			
			conInfo = createContentsFromPath(folder, pathArray);
		}
		
		log("generateChmTOC--->Start");
		t1 = SystemClock.currentThreadTimeMillis();
		generateChmTOC(getBookModel().TOCTree, conInfo);
		t2 = SystemClock.currentThreadTimeMillis();
		log("generateChmTOC--->end:", t1, t2);

		return true;
	}
	
	public String parseHtmFile(String strOrigFileName){
		if (mChmParser != null){
			return mChmParser.HWCHM_ParseSingleHtmlFile(strOrigFileName);
		}
		else {
			return null;
		}
	}
	
	/**
	 * The title is the raw path, and the file is folder + path with no separator added.
	 */
	private ContentInfo[] createContentsFromPath(String folder, String[] paths) {
		ContentInfo[] content = new ContentInfo[paths.length];
		for(int i=0; i<paths.length; i++){
			content[i] = new ContentInfo();
			content[i].title = paths[i];
			content[i].htmlFile = folder + paths[i];
		}
		
		return content;
	}
	
	/**
	 * Only leaves get a page file, so a parent entry's page is dropped. contents must not be null.
	 */
	private void generateChmTOC(TOCTree parent, ContentInfo[] contents) {
		for(int i=0; i<contents.length; i++){
			ContentInfo conInfo = contents[i];
			
			TOCTree content = new TOCTree(parent);
			content.setText(conInfo.title);
			
			ContentInfo[] subContent = conInfo.subContentInfo;
			if(subContent != null) {
				generateChmTOC(content, subContent);
			} else {
				content.sethtmlFile(conInfo.htmlFile);
			}
		}
	}
	
	/**
	 * Deletes the extracted folder and frees the native state shared by every user of the
	 * instance.
	 */
	public void destroyParser(){
		if (mChmParser != null){
			mChmParser.HWCHM_DestroyParser();
		}
	}
	
}
