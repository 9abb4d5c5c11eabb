/*
 * Loads a PDF through the native PdfParser singleton and exposes it to the reader as a page-image
 * book. readBook opens the file, retrying with the stored password for encrypted files, and builds
 * a PdfBook sized by controlPage. fillPage then renders single pages, either straight into a
 * Bitmap or through a JPEG file in the cache directory. Calls that reach the native parser
 * synchronize on it. The same parser also serves the table of contents, text search and the TTS
 * helpers until release destroys it.
 */
package com.gardanex.parser.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.gardanex.FileUtil;
import com.gardanex.ReaderConstants;
import com.gardanex.Trace;
import com.gardanex.hpad.ireader.Paths;
import com.gardanex.hpad.ireader.bookmodel.BookModel;
import com.gardanex.hpad.ireader.bookmodel.BookPage;
import com.gardanex.hpad.ireader.bookmodel.BookReader;
import com.gardanex.hpad.ireader.bookmodel.FormatedBookReader;
import com.gardanex.hpad.ireader.bookmodel.PdfBook;
import com.gardanex.hpad.ireader.bookmodel.TOCTree;
import com.gardanex.hpad.reader.ui.ReaderActivity;
import com.gardanex.hpad.zlibrary.core.filesystem.ZLEncryptedPhysicalFile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ReaderPdfParser extends BookReader implements FormatedBookReader {

	private PdfParser parser = null;
	/**
	 * Stays true until readBook finds a parser. Both page-fill paths refuse to render while it is
	 * set, and release sets it again.
	 */
	protected boolean mIsReleased = true;
	protected int mPageCount = 0;
	protected int mSentencePage = -1;
	protected int mPageTextMax = -1;
	protected String strFilePath;
	public static String[] fontName=null;
	protected final String OUTPUTPATH = ".pdf";
	private float postWidth = 0;
	private float postHeight = 0;
	/**
	 * Cached by getCommonPageSize. controlPage rewrites this same array in place during readBook,
	 * so afterwards it holds the fitted screen size rather than the raw page size.
	 */
	private int []pageSize =null;

	protected ReaderPdfParser() {
	}

	public ReaderPdfParser(BookModel model) {
		super(model);
		parser = PdfParser.GetInstance();
	}

	/**
	 * Returns false when there is no model, the parser cannot open the file, or the document has
	 * no pages. Only on success does it install the PdfBook, its centring matrix and the single
	 * section paragraph.
	 */
	public boolean readBook() {
		mPageCount = 0;
		int nPageCount = 0;
		int maxSize[]=null;
		boolean result = false;
		BookModel bookModel = getBookModel();
		if (bookModel == null){
			return result;
		}
		strFilePath = new String(bookModel.Book_2.File.getPhysicalFile()
								.getPath());
		if (parser != null) {
			mIsReleased = false;
			int ret = -1;
			ret = parser.HWPDF_InitParser(strFilePath);
			// 加密文档处理
			if (ret == 2 && bookModel.Book_2.File.getPhysicalFile() instanceof ZLEncryptedPhysicalFile) {
				ZLEncryptedPhysicalFile pdf = (ZLEncryptedPhysicalFile) bookModel.Book_2.File.getPhysicalFile();
				String passStr = pdf.getPassword();
				ret = parser.HWPDF_ParseEncryptedDocument(strFilePath, passStr);
				if (ret != 0){				
					return true;
				} else {
					pdf.setEncryptionOpenning(true);
				}
			}
			
			if (ret == 0) {
				nPageCount = parser.HWPDF_GetPageCount();			
				if (nPageCount > 0) {
					mPageCount = Math.max(0, nPageCount);					
					// mPageCount must already be set here, because getCommonPageSize picks its
					// sample page from it.
					maxSize = getCommonPageSize();
					Matrix matrixControl = controlPage(maxSize);
					bookModel.mImageBook = new PdfBook(bookModel, mPageCount,
							maxSize[0], maxSize[1]);
					bookModel.mImageBook.getMatrix().set(matrixControl);
					setMainTextModel();
					pushKind((byte) 0);				
					insertEndOfSectionParagraph();
					result = true;
				}
			}

		}
		return result;
	}

	/**
	 * Recomputes the fit for the given size and overwrites the book's existing matrix. This needs
	 * a PdfBook already created by readBook.
	 */
	public void setModelMatrix(int[] maxSize) {
		BookModel bookModel = getBookModel();
		Matrix matrixControl = controlPage(maxSize);
		bookModel.mImageBook.getMatrix().set(matrixControl);
	}
	
	/**
	 * 获取通用的pdf页面大小
	 */
	public int[] getCommonPageSize() {
		// Queried only once per parser instance. A one-page document uses page 0, and any other
		// page count, including 0 before readBook, uses page 1.
		if (pageSize == null){
			pageSize = new int[2];
			// 单页文档取第0页，否则取第1页
			if(mPageCount == 1){
				parser.HWPDF_GetPageSize(0, pageSize);
			}else{
				parser.HWPDF_GetPageSize(1, pageSize);
			}
		}
		return pageSize;
	}
	
	/**
	 * 获取指定页pdf大小
	 */
	public int[] GetCertainPageSize(int nIdx) {
		int[] maxSize = new int[2];
		parser.HWPDF_GetPageSize(nIdx, maxSize);
		return maxSize;
	}

	/**
	 * 绘制页逻辑的实现
	 * Pdf的绘制采用的是Jpg的接口和Bitmap的实现
	 */
	private boolean InnerFillPage(BookPage bookpage, int nIdx, int width,
			int height) {
		boolean success = false;
		PdfBook.PdfPage bitmappage = null;		
		if (bookpage instanceof PdfBook.PdfPage){
			bitmappage = (PdfBook.PdfPage) bookpage;
		}
		// The returned flag only reports that these preconditions held. A failed bitmap allocation
		// or a render exception still yields true.
		if (parser != null && !mIsReleased
				&& (bitmappage != null && nIdx >= 0 && nIdx < mPageCount)
				) {
			// 宽高至少为10
			int nWidth = Math.max(10, width);
			int nHeight = Math.max(10, height);
			try {
				Bitmap bmp = null;
				Trace.DBGMSG(1, "begin fillPage Pdf %d", nIdx);
				bmp = GetCreatBitmap(nWidth, nHeight);
				if (bmp != null) {
					// The native renderer shares one parser across threads, so drawing is
					// serialized on it.
					synchronized (parser) {
						Log.e("TXT", "start--nIdx:"+nIdx+"--w:"+bmp.getWidth()+"---h:"+bmp.getHeight());
						parser.HWPDF_ParsePageJPG(bmp, nIdx);
						Log.e("TXT", "end---nIdx:"+nIdx);
					}
					// The page is swapped in between enter and leave, and the finally block still
					// releases it if setPage throws.
					try {
						bitmappage.enter();
						bitmappage.setPage(bmp);
					} finally {
						bitmappage.leave();
					}
				}else{
					Log.e("TXT", "bmp is null:"+nIdx);
				}
				Trace.DBGMSG(1, "end fillPage Pdf");
			} catch (Exception e) {
				Trace.DBGMSG(4, "fillPage error\n");
			}
			success = true;
		}
		return success;
	}
	/**
	 * 控制pdf页
	 * @param maxSize pdf 页宽和页高
	 * @return 将pdf居中的Matrix
	 */
	public Matrix controlPage(int []maxSize){
		Matrix matrix = new Matrix();
		int width=ReaderActivity.Instance.getDisplayMetrics().widthPixels;
		int height=ReaderActivity.Instance.getDisplayMetrics().heightPixels;
		int pdfWidth = maxSize[0];
		int pdfHeight = maxSize[1];
		int i=0;
		// Because of >=, a square screen takes the landscape branch.
		if(width>=height){
			i = width;
		}else{
			i = height;
		}
		if(pdfWidth!=0 &&pdfHeight!=0){
			postWidth = 0;
			postHeight = 0;
			if(i == width){
				float scale = ((float) pdfWidth)  / pdfHeight; // 宽比高
				// Landscape example: a 1920x1080 screen with a 600x800 page gives scale 0.75.
				// Since 1080*0.75=810 is not above 1920, the page becomes 810x1080 with postWidth
				// (1920-810)/2=555.
				if (height * scale > width ) {
					maxSize[0] = width;
					maxSize[1] = (int)(width / scale);
					// Only one offset is assigned here; the other stays at the 0 set above.
					postHeight = (height - maxSize[1])/2;
				}else{					
					maxSize[0] = (int)(height*scale);
					maxSize[1] = height;
					postWidth =(width -maxSize[0])/2;
				}
			}else{
				// Portrait example: a 1080x1920 screen with a 600x800 page gives scale about
				// 1.333. Since 1080*1.333=1440 fits within 1920, the page becomes 1080x1440 with
				// postHeight 240.
				float scale = ((float) pdfHeight) / pdfWidth; //高比宽
				// Pages taller than 1.5 times their width that would overflow the height take the
				// final else instead. For example, 600x1200 has scale 2 and fills the whole
				// 1080x1920 screen with no offset.
				if (width * scale > height && scale <= 1.5) {
					maxSize[0] = (int) (height / scale);
					maxSize[1] = height;
					postWidth = (width - maxSize[0]) / 2;
				} else{
					if(width * scale <= height){
						maxSize[0] = width;
						maxSize[1] = (int) (width * scale);
						postHeight = (height - maxSize[1])/2;
					}else{
						maxSize[0] = width;
						maxSize[1] = height;
					}					
				}
			}
		}
		matrix.postTranslate(postWidth, postHeight);	
		return matrix;
	}
	/**
	 * 初始化pdf的字体
	 * @return 成功则true,否则false
	 */
	public static boolean initPdfFont(){
		boolean returnSetDefSimpCJKFont = false;
		String defaultFontName = null;
		boolean returnSetDefCJKFont = false;
		PdfParser pdfParser = PdfParser.GetInstance();
		ArrayList<String> fontArray = new ArrayList<String>();		

		FileUtil.getFontFileList(ReaderConstants.getPdfFontsPath(),
				fontArray);
		String[] fontPath = new String[fontArray.size()];
		fontArray.toArray(fontPath);
		
		InitInfo cfg = new InitInfo();
		cfg.cmapsPath = ReaderConstants.getPdfCmapsPath();
		cfg.fontPath = fontPath;
		cfg.activityPath = ReaderConstants.DEVICE_KEY_PATH;

		if (pdfParser.HWPDF_InitEnvironment(cfg) == 0) {
			// A path containing the bundled font file selects a fixed font name. Otherwise, on the
			// last path, the engine's first reported font name is used. With no font files the
			// loop never runs and a null name is passed on.
			for (int i = 0; i < fontPath.length; i++) {
				if (fontPath[i]
						.contains("FZLTH.ttf")) {
					defaultFontName = "方正兰亭黑_GB18030";
					break;
				} else if (i == fontPath.length - 1) {
					String[] fontNameList = pdfParser.HWPDF_GetFontNameList();
					defaultFontName = fontNameList[0];
				}
			}
			returnSetDefSimpCJKFont = pdfParser.HWPDF_SetDefFont(
					defaultFontName, true);
			if (returnSetDefSimpCJKFont) {
				returnSetDefCJKFont = pdfParser.HWPDF_SetDefFont(
						defaultFontName, false);
				if (returnSetDefCJKFont) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Applies one name to all four default-font slots, both general and simplified Chinese, for
	 * each flag value. The results are ignored.
	 */
	public static void setDefaultFont(String defaultFontName){
		PdfParser pdfParser = PdfParser.GetInstance();
		pdfParser.HWPDF_SetDefFont(defaultFontName, true);
		pdfParser.HWPDF_SetDefFont(defaultFontName, false);
		pdfParser.HWPDF_SetSimplifiedChineseDefFont(defaultFontName, true);
		pdfParser.HWPDF_SetSimplifiedChineseDefFont(defaultFontName, false);
	}
	
	/**
	 * 释放pdf的字体池
	 */
	public static void destroyPdfFont(){
		if(PdfParser.GetInstance() != null){
			PdfParser.GetInstance().HWPDF_CleanEnvironment();
		}
	}
	
	/**
	 * 调用引擎逻辑，构建TOC结构
	 */
	private void generateTOC() {
		ContentInfo[] contents = null;
		if (parser != null) {
			contents = parser.HWPDF_GenerateTOC();
			if (contents != null) {
				generatePdfTOC(getBookModel().TOCTree, contents);
			}
		}
	}
	
	/**
	 * 创建TOC
	 * @return 生成TOC的情况，true为生成了TOC
	 */
	public boolean createToc() {
		// The tree is built at most once, and later calls just report whether it has entries.
		if (getBookModel().TOCTree.hasChildren()) {
			return true;
		}
		generateTOC();
		return getBookModel().TOCTree.hasChildren();
	}

	/**
	 * 根据页码获取响应页的index，用于TOC跳转
	 * @param nIdx 文档中的页码
	 * @return 生成逻辑的index值
	 */
	public int getPageIdxByContent(int nIdx) {
		int nPageIdx = -1;
		if (parser != null) {
			nPageIdx = parser.HWPDF_GetPageIdxByBk(nIdx);
		}
		return nPageIdx;
	}

	/**
	 * 将字符串按UTF-8编码往返转换，失败时返回null
	 */
	private String toUtf8String(String in) {
		String out = null;
		try {
			out = new String(in.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Builds the tree depth-first in document order. An entry with sub-entries gets only children
	 * and no page reference, while a leaf points at its page number.
	 */
	private void generatePdfTOC(TOCTree parent, ContentInfo[] contents) {
		for (int i = 0; i < contents.length; i++) {
			ContentInfo conInfo = contents[i];
			TOCTree content = new TOCTree(parent);
			content.setText(conInfo.strTitle);
			if (conInfo.subContents != null) {
				generatePdfTOC(content, conInfo.subContents);
			} else {
				content.setReference(null, conInfo.nPage);
			}
		}
	}

	/******************************* RF **************************************/
	/**
	 * RF图片绘制逻辑，采用Jpg的接口，通过图片文件读入数据的实现方式
	 */
	private boolean InnerFillRFPage(BookPage bookpage, int nIdx, int width,
			int height, String strDestFileName) {
		boolean success = false;
		PdfBook.PdfPage bitmappage = null;
		if (bookpage instanceof PdfBook.PdfPage)
			bitmappage = (PdfBook.PdfPage) bookpage;
		
		// Unlike InnerFillPage, the parser renders to a file, and the bytes handed to the page are
		// that JPEG file's contents.
		if (!mIsReleased && (bitmappage != null && nIdx >= 0 && nIdx < mPageCount)) {
			// 宽高至少为10
			int nWidth = Math.max(10, width);
			int nHeight = Math.max(10, height);
			int nStatus = -1;
			try {
				Trace.DBGMSG(1, "begin fillPage Pdf %d", nIdx);
				synchronized (parser) {
					nStatus = parser.HWPDF_ParsePageJPG(nIdx, nWidth, nHeight,
							strDestFileName);
				}
				if (nStatus == 0) {
					StringBuffer strContent = new StringBuffer();
					List<Rect> listRect = new ArrayList<Rect>();
					// 提取页面文字
					synchronized (parser) {
						nStatus = parser.HWPDF_GetPageContent(nIdx, strContent,
								listRect, new Rect(0, 0, nWidth, nHeight));
					}
					// 读取生成的图片文件
					File imagefile = new File(strDestFileName);
					// 图片内容大小
					int destLenth = (int) imagefile.length();
					// An empty or missing output file leaves the page unchanged. The page is set
					// only when a single read fills the whole buffer.
					if (destLenth > 0) {
						byte[] destByte = new byte[destLenth];
						// 将图片读入Byte数组
						FileInputStream fis = new FileInputStream(imagefile);
						try {
							if (fis.read(destByte) == destByte.length) {
								bitmappage.enter();
								// 将数据包装为页面
								bitmappage.setPage(destByte, nWidth, nHeight);
							}
						} finally {
							fis.close();
							bitmappage.leave();
						}
					}
				}
				Trace.DBGMSG(1, "end fillRFPage Pdf");
			} catch (Exception e) {
				Trace.DBGMSG(4, "fillRFPage error\n");
			}
			success = true;
		}
		return success;
	}

	/**
	 * 通过bitmap的java Api在缓存中创建bitmap
	 * 
	 * @return Bitmap引用，内存不足时为null
	 */
	private Bitmap GetCreatBitmap(int width, int height) {
		Bitmap bmp = null;
		try {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError ex) {
			bmp = null;
			Trace.DBGMSG(4, "creatRawBitmap---MemoryError");
		}
		return bmp;
	}

	/**
	 * bitmap与buff的转换
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		byte[] ret = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ret = baos.toByteArray();
		} catch (OutOfMemoryError e) {
		}
		return ret;
	}

	// 获取png图片导出路径
	private String getPath(int index) {

		String desPath = strFilePath;
		int idx = desPath.lastIndexOf('/');
		if (idx == -1) {
			desPath = OUTPUTPATH;
		} else {
			desPath = desPath.substring(0, idx + 1) + OUTPUTPATH;
		}
		return desPath + "/" + index + ".png";
	}

	// Bitmap生成文件
	private static void saveBitmapToFile(Bitmap bmp, String path)
			throws IOException {
		if (bmp == null)
			return;

		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();

		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * In RF mode every call reuses the same cache file, pdf.jpg, and overwrites the previous
	 * render.
	 */
	public boolean fillPage(BookPage bookpage, int nIdx, int width, int height,
			boolean bRFPage) {

		boolean bRet = true;
		StringBuilder builder = new StringBuilder(Paths.cacheDirectory());
		builder.append("/pdf.jpg");
		if (!bRFPage) {
			bRet = InnerFillPage(bookpage, nIdx, width, height);
		} else {
			String strDestFileName = builder.toString();
			bRet = InnerFillRFPage(bookpage, nIdx, width, height,
					strDestFileName);
		}

		return bRet;
	}

	/**
	 * Destroys the native parser and the shared PdfParser instance. After this, both fill paths
	 * refuse work because mIsReleased is true.
	 */
	public void release() {
		clearCache();
		if (mIsReleased == false) {
			mIsReleased = true;
		}
		if (parser != null) {
			synchronized (parser) {
				parser.HWPDF_DestroyParser();
			}			
			PdfParser.destroyInstance();
		}
	}

	/** startElementHandler 用于RF 按照逻辑提取内容 **/
	public void startElementHandler() {
		Log.d("Pdf Reader:", "startElementHandler");
		beginParagraph();
	}

	/**
	 * characterDataHandler 用于RF 按照逻辑提取内容
	 */
	public void characterDataHandler(String strContent) {
		Log.d("Pdf Reader:", strContent);
		addData(strContent.toCharArray());
	}

	protected void clearCache() {
		new Thread() {

			public void run() {
			}
		}.start();
	}

	/** endElementHandler 用于RF 按照逻辑提取内容 **/
	public void endElementHandler() {
		Log.d("Pdf Reader:", "endElementHandler");
		endParagraph();
	}

	/************* TTS *************/
	/**
	 * TTS 用于获取pdf解析引擎的版本号
	 */
	public String GetPdfParserVersion() {
		return parser.HWPDF_GetPdfParserVersion();
	}

	/**
	 * TTS 开始某页的逐句提取
	 */
	public int beginSentences(int nPage) {
		if (mSentencePage != nPage) {
			mSentencePage = nPage;
			mPageTextMax = parser.HWPDF_GetPageCount();
		}
		return mPageTextMax;
	}

	/**
	 * TTS 获取当前页面内容以及Rect集合,测试用接口，逐行内容提取
	 */
	public String getContent(int nPage) {
		StringBuffer strContent = new StringBuffer();
		List<Rect> listRect = new ArrayList<Rect>();
		mPageTextMax = parser.HWPDF_GetPageContent(nPage, strContent, listRect,
				new Rect());
		String sentences = null;
		if (mPageTextMax >= 0)
			sentences = strContent.toString().trim();

		return sentences;
	}

	/**
	 * TTS 用于一个页面结束后的endSentences调用
	 */
	public void endSentences() {
		if (mSentencePage != -1) {
			mSentencePage = -1;
			mPageTextMax = -1;
		}
	}

	/**
	 * TTS 接口方法，逐句提取页面中的内容
	 */
	public int getSentences(int pageidx, int nStartPos, StringBuffer sentence,
			List<Rect> sentenceRects, Rect paintRect) {
		int nEndPos = -1;
		if (mSentencePage != -1 && mPageTextMax > 0
				&& nStartPos < mPageTextMax - 1) {
			int[] nPaintRect = new int[] { paintRect.left, paintRect.top,
					paintRect.right, paintRect.bottom };
			Sentence sentenceInfo = null;
			sentence.append(sentenceInfo.sentence);
			try {
				for (int i = 0; i < sentenceInfo.rects.length; i = i + 4) {
					sentenceRects.add(new Rect(sentenceInfo.rects[i].left,
							sentenceInfo.rects[i].top,
							sentenceInfo.rects[i].right,
							sentenceInfo.rects[i].bottom));
				}
			} catch (Exception e) {
				sentenceRects.clear();
			}
			int nSentenceEnd = nStartPos + sentenceInfo.sentence.length();
		}
		Log.d("Pdf TTS", sentence.toString());
		return nEndPos;
	}

	/** 全文检索 **/
	/**
	 * 全文检索接口
	 * 
	 * @return 检索结果的Rect集合，无结果时为null
	 */
	public List<Rect> getSearchResult(int pageidx, String searchCondition,
			Rect paintRect) {
		List<Rect> resultRect = null;
		synchronized (parser) {
			resultRect = parser.HWPDF_GetSearchResult(pageidx, searchCondition,
					paintRect, 0, 0, false);
		}
		if (resultRect == null || resultRect.size() == 0) {
			resultRect = null;
		}
		return resultRect;
	}

	/**
	 * Returns a fresh translation-only matrix from the offsets of the most recent controlPage
	 * call.
	 */
	public Matrix getMatrix() {
		Matrix m = new Matrix();
		m.postTranslate(postWidth, postHeight);
		return m;
	}
}
