/*
 * Models a PDF book whose pages are rendered by the model's reader, which is also used as a
 * ReaderPdfParser for text, sentences, search, the matrix and page sizes. All pages share one
 * size, so the layout is a FormatBooklayout built from either the display size or a page size the
 * parser reports, and getPageLayout reads from it. A PdfPage accepts its cached bitmap when each
 * side is within 4 pixels of the request, and it frees the bitmap when the page is evicted. Text
 * and search calls go through getReader, which yields null once the model is gone.
 */
package com.gardanex.hpad.ireader.bookmodel;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.gardanex.Trace;
import com.gardanex.parser.pdf.ReaderPdfParser;

import java.util.List;

/**
 * pdf电子书阅读操作模型．
 */
public class PdfBook extends FormatedBook {
    protected int mOrgPageHeight = 0;
    protected int mOrgPageWidth = 0;
    /**
     * Rectangles for the first page, the last page and their union; each is computed on its first
     * request and kept from then on.
     */
    private RectF rcFirstPageBookD = null;
    private RectF rcLastPageBookD = null;
    private RectF rcBookD = null;

    /**
     * 构造函数
     *
     * @param model 处理页面内容的类
     * @param pageCount 全书的页数
     * @param nWidth 显示区域宽度
     * @param nHeight 显示区域高度
     */
    public PdfBook(BookModel model,int pageCount ,int nWidth, int nHeight) {
        // A 4-page cache.
        super(model, 4);
        this.mOrgPageHeight = nHeight;
        this.mOrgPageWidth = nWidth;
        // Set last because setPageCount calls relayout, which uses the original size fields
        // assigned above.
        setPageCount(pageCount);
    }

    @Override
    public void setPageCount(int count) {
        this.mCount = count;
        relayout();
    }

    public RectF getFirstPageBookRect() {
        if (rcFirstPageBookD == null) {
            rcFirstPageBookD = new RectF(getPageLayout(0));
        }
        return rcFirstPageBookD;
    }

    public RectF getLastPageBookRect() {
        if (rcLastPageBookD == null) {
            rcLastPageBookD = new RectF(getPageLayout(getPageCount() - 1));
        }
        return rcLastPageBookD;
    }

    public RectF getUnionPageBookRect() {
        // The union of the first and last rectangles covers the whole row, since pages are evenly
        // spaced left to right. Three pages 500 wide span from 0 to 1520.
        if (rcBookD == null) {
            rcBookD = new RectF(getFirstPageBookRect());
            rcBookD.union(getLastPageBookRect());
        }
        return rcBookD;
    }

    @Override
    protected void finalize() {
        Trace.DBGMSG(2, "PdfBook finalize\n");
    }

    /*
     * 利用模型去填充指定索引的页对象
     */
    @Override
    protected synchronized BookPage createPage(int nIdx, int width, int height, boolean isRFPage) {
        // Unlike HebBook, this passes isRFPage through to fillPage. It returns null when the model
        // is gone, when its reader is not a FormatedBookReader, or when filling fails.
        BookPage page = null;
        BookModel model = this.mModel.get();
        if (model != null) {
            if (model.mReader instanceof FormatedBookReader) {
                page = new PdfPage();
                FormatedBookReader reader = (FormatedBookReader) model.mReader;
                if (!reader.fillPage(page, nIdx, width, height, isRFPage)) {
                    page = null;
                }
            }
        }
        return page;
    }

    @Override
    protected PageInfo createPageInfo(int nIdx, BookPage page) {
        // Returns the stored record for the index if there is one. Otherwise, for a PdfPage, it
        // makes a record sized by the parser's common page size and stores it itself, so addPage's
        // later check finds it present. The page argument serves only as a type check.
        PageInfo info;
        synchronized (mPageInfoHashMap) {
            info = mPageInfoHashMap.get(nIdx);
        }
        if (info == null && page instanceof PdfPage) {
            info = new PdfPageInfo();
            BookModel model = this.mModel.get();
            if (model != null) {
                if (model.mReader instanceof FormatedBookReader) {
                    PdfPage pdfPage = new PdfPage();
                    ReaderPdfParser reader = (ReaderPdfParser) model.mReader;
                    // Element 0 is used as the width and element 1 as the height.
                    int[] pageSize = reader.getCommonPageSize();
                    info.mWidth = pageSize[0];
                    info.mHeight = pageSize[1];
                }
            }
            if (info != null) {
                synchronized (mPageInfoHashMap) {
                    mPageInfoHashMap.put(new Integer(nIdx), info);
                }
            }
        }
        return info;
    }

    /**
     * 创建页信息
     * @param nIdx
     * @return 页信息
     */
    public PageInfo createPageInfo(int nIdx) {
        // A blank PdfPage only passes the type check, so a size record can be made without
        // rendering the page.
        PdfPage pdfPage = new PdfPage();
        return createPageInfo(nIdx, pdfPage);
    }

    /**
     * 获取页的大小
     * @param nIdx
     * @return an array contains page's width and height
     */
    private int [] getPageSize(int nIdx) {
        PageInfo info;
        synchronized (mPageInfoHashMap) {
            info = mPageInfoHashMap.get(nIdx) ;
        }
        // Null when no record exists for the index.
        return info != null ? new int[]{info.mWidth,info.mHeight}:null;
    }

    public void setModelMatrix(int nIdx) {
        // Hands the stored width and height of page nIdx to the parser; nothing happens when the
        // model is gone or its reader is not a FormatedBookReader.
        int[] pageSize = getPageSize(nIdx);
        BookModel model = this.mModel.get();
        if (model != null) {
            if (model.mReader instanceof FormatedBookReader) {
                ReaderPdfParser reader = (ReaderPdfParser) model.mReader;
                reader.setModelMatrix(pageSize);
            }
        }
    }

    @Override
    public Rect getPageLayout(int nId) {
        // Null until a layout exists; otherwise a fresh Rect from FormatBooklayout.get, which
        // callers may change.
        return mCalculateLayout == null ? null : mCalculateLayout.get(nId);
    }

    /**
     * 计算所有页面的布局
     */
    protected boolean relayout(int nWidth , int nHeight) {
        // The existing layout object is reused and reset, so the rectangles of every page follow
        // the new size.
        if (mCalculateLayout == null) {
            mCalculateLayout = new FormatBooklayout(this.getPageCount(), nWidth, nHeight);
        } else {
            mCalculateLayout.resetValues(this.getPageCount(), nWidth, nHeight);
        }
        return true;
    }

    public boolean relayout(int nPageIdx) {
        // Sizes the whole layout from one page's record, creating that record from the parser
        // first if needed. A common size of 600 by 800 gives every page a 600 by 800 rect with a
        // 12-pixel gap.
        PageInfo info = createPageInfo(nPageIdx);
        return relayout(info.mWidth, info.mHeight);
    }

    @Override
    protected boolean relayout() {
        // Uses the display size passed to the constructor.
        return relayout(this.mOrgPageWidth, this.mOrgPageHeight);
    }

    /**
     * 获取pdf读取的解析器
     * @return a object of ReaderPdfParser
     */
    private ReaderPdfParser getReader(){
        // Null when the model is gone or its reader is not a ReaderPdfParser; each caller in this
        // class checks for that.
        ReaderPdfParser pdfReader = null;
        BookModel model = this.mModel.get();
        if (model != null) {
            if (model.mReader instanceof ReaderPdfParser) {
                pdfReader = (ReaderPdfParser) model.mReader;
            }
        }
        return pdfReader;
    }

    /**
     * 通过内容的索引获取在哪一页
     *
     * @param ref
     *          pdf文档内容索引
     * @return 内容在pdf文档中的位置
     */
    public int getPageIdxByContent(int ref) {
        ReaderPdfParser pdfReader = getReader();
        // Returns -1 when no parser is available.
        return pdfReader != null ?
                pdfReader.getPageIdxByContent(ref) :-1;
    }

    /*
     * 处于句子模式
     */
    public int enterSentenceMode(int nPage) {
        int beginSentences = 0;
        ReaderPdfParser pdfReader = getReader();
        if (pdfReader != null) {
            // Any earlier sentence session is ended before one begins for nPage; without a parser
            // the result is 0.
            this.exitSentenceMode();
            beginSentences = pdfReader.beginSentences(nPage);
        }
        return beginSentences;
    }

    /*
     * 处于页面模式
     */
    public int enterPageMode(int nPage) {
        String content = getPageContent(nPage);
        // Length of the page text after trimming, or -1 when there is no text, so a page reading "
        // Hello " gives 5.
        return content != null ? content.trim().length() : -1;
    }

    /**
     * 获取页的内容
     *
     * @param nPage
     *          索引
     * @return a string contains the page's contents
     */
    public String getPageContent(int nPage) {
        String content;
        // A cached page supplies its own stored text; otherwise the parser is asked, and the
        // result is null when there is no parser.
        if (isCached(nPage)) {
            PdfPage pdfPage = (PdfPage)getCachePage(nPage);
            content = pdfPage.getContent();
        } else {
            ReaderPdfParser pdfReader = getReader();
            content = pdfReader != null ?
                    pdfReader.getContent(nPage) : null;
        }
        return content;
    }

    /*
     * 获取句子信息位置
     */
    public int getSentence(final int page, final int nStart, StringBuffer sentence, List<Rect> pos) {
        int nEnd = 0;
        ReaderPdfParser pdfReader = getReader();
        if (pdfReader != null) {
            // The parser fills sentence and pos and also receives the page's layout rectangle; its
            // result is returned, or 0 when there is no parser.
            nEnd = pdfReader.getSentences(page, nStart, sentence, pos, this.getPageLayout(page));
        }
        return nEnd;
    }

    /**
     * 退出句子模式
     */
    public void exitSentenceMode() {
        ReaderPdfParser pdfReader = getReader();
        if (pdfReader != null) {
            pdfReader.endSentences();
        }
    }

    @Override
    public void recycle() {
        // Sentence mode is closed before the base class clears the model reference, because
        // getReader needs that reference.
        this.exitSentenceMode();
        super.recycle();
    }

    /**
     * 获取匹配搜索文字位置
     *
     * @param page
     *          页的索引
     * @param searchWord
     *          搜索的关键字
     * @return 匹配文字所在的区域列表
     */
    public List<Rect> enterSearch(int page, String searchWord) {
        ReaderPdfParser pdfReader = getReader();
        // Returns null when there is no parser; otherwise the parser's match areas for the page,
        // computed with its layout rectangle.
        return pdfReader != null ?
                pdfReader.getSearchResult(page, searchWord,this.getPageLayout(page)):null;
    }

    public void initMatrix() {
        ReaderPdfParser pdfReader = getReader();
        if (pdfReader != null) {
            // Copies the parser's matrix into mMatrix, or resets it to identity when there is no
            // parser; intersetLayoutPages uses the result.
            mMatrix.set(pdfReader.getMatrix());
        } else {
            mMatrix.reset();
        }
    }

    public void releaseBook() {
        ReaderPdfParser pdfReader = getReader();
        if (pdfReader != null) {
            pdfReader.release();
        }
    }

    /**
     * pdf电子书页面信息描述类．
     */
    public class PdfPage extends BookPage {
        /**
         * Bitmap rendered for this page; while it is null, the BookPage versions of isValid,
         * checkSize and getBitmap decide.
         */
        private Bitmap mImage = null;
        private String content = null;

        protected PdfPage() {
        }

        public String   getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        @Override
        protected void finalize() {
                super.finalize();
                Trace.DBGMSG(2, "PdfPage finalize\n");
        }

        @Override
        public boolean isValid() {
            // A reflowed page is held by BookPage's image, not by this bitmap.
            return mImage != null ? !mImage.isRecycled() : super.isValid();
        }

        @Override
        public boolean checkSize(int width, int height) {
            // Without a bitmap the base check decides, and an empty page always passes. Otherwise
            // the bitmap must be valid and each side within 4 pixels of the request, so an 800 by
            // 600 bitmap accepts a request of 803 by 596 but not one of 805 by 600.
            boolean isSuccess = false;
            if (mImage == null) {
                isSuccess = super.checkSize(width, height);
            } else if (isEmptyPage()) {
                isSuccess = true;
            } else if (this.isValid() && // 宽度和高度的误差都小于5个像素
                       (Math.abs( mImage.getHeight() - height) < 5) &&
                       (Math.abs( mImage.getWidth() - width) < 5))
                isSuccess = true;
            return isSuccess;
        }

        @Override
        public synchronized Bitmap getBitmap() {
            return mImage != null ? mImage : super.getBitmap();
        }

        public boolean setPage(Bitmap bmp) {
            // The previous bitmap is recycled before the new one is kept; the method always
            // returns true.
            if((mImage != null) && (!mImage.isRecycled())) {
                mImage.recycle();
                mImage = null;
            }
            mImage = bmp;
            return true;
        }

        public void recycledBitmap(){
            // addPage calls this when the page is evicted; afterwards getBitmap falls back to
            // BookPage's bitmap.
            if((mImage != null) && (!mImage.isRecycled())) {
                mImage.recycle();
                mImage = null;
            }
        }
    }

    public class PdfPageInfo extends PageInfo {
        public PdfPageInfo() {
            super();
        }

        public void recycle() {
            super.recycle();
        }

        @Override
       protected void finalize()
       {
               Trace.DBGMSG(2, "PdfPageInfo finalize\n");
       }
    }
}
