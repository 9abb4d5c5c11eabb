/*
 * Models a book whose pages are filled as HebPage objects by the model's FormatedBookReader, with
 * each page rectangle computed separately and stored in mLayouts. A page takes its size from its
 * PageInfo when one exists, otherwise from the display size given to the constructor, and pages
 * sit in one row with a 10-pixel gap. At most 5 pages are cached. A HebPage passes checkSize
 * whenever it is valid, whatever size is asked for.
 */
package com.gardanex.hpad.ireader.bookmodel;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.gardanex.Trace;

import java.util.LinkedList;

/**
 * epub电子书操作模型．
 */
public class HebBook extends FormatedBook {
    /**
     * Fallback page size that relayout uses for pages with no PageInfo yet.
     */
    protected int mOrgPageHeight = 0;    // 原始页高度
    protected int mOrgPageWidth = 0;     // 原始页宽度
    /**
     * 构造函数
     *
     * @param bookModel 处理页面内容的类
     * @param mPageCount 全书的页数
     * @param nWidth 显示区域宽度
     * @param nHeight 显示区域高度
     */
    public HebBook(BookModel bookModel, int mPageCount, int nWidth, int nHeight) {
        super(bookModel, 5);
        mOrgPageHeight = nHeight;
        mOrgPageWidth = nWidth;
        // Set last because setPageCount calls relayout, which reads the original size fields
        // assigned above.
        setPageCount(mPageCount);
    }

    @Override
    protected void finalize()
    {
        Trace.DBGMSG(2, "HebBook finalize\n");
    }

    @Override
    public void setPageCount(int count) {
        this.mCount = count;
        relayout();
    }

    @Override
    protected BookPage createPage(int nIdx, int width, int height, boolean isRFPage) {
        // Returns null when the model is gone, when its reader is not a FormatedBookReader, or
        // when fillPage fails; isRFPage is not forwarded, and false is always passed instead.
        HebBook.HebPage page = null;
        BookModel model = this.mModel.get();
        if (model != null) {
            if (model.mReader instanceof FormatedBookReader) {
                page = new HebBook.HebPage();
                FormatedBookReader reader = (FormatedBookReader)model.mReader;
                if (!reader.fillPage(page, nIdx, width, height, false)) {
                    page = null;
                }
            }
        }
        return page;
    }

    /**
     * 创建页信息
     * @param nIdx
     * @param page
     * @return 页信息
     */
    @Override
    protected PageInfo createPageInfo(int nIdx, BookPage page) {
        // A valid page gets a record holding its bitmap's size, or 0 by 0 when the bitmap is null
        // or recycled. An invalid page or a non-HebPage gets null, so addPage stores nothing and
        // tries again on the next add of that index.
        HebBook.HebPageInfo pageInfo = null;
        if (page instanceof HebBook.HebPage) {
            HebBook.HebPage hebPage = (HebBook.HebPage)page;
            pageInfo = new HebBook.HebPageInfo();
            if (hebPage.isValid()) {
                Bitmap pageBitmap =  hebPage.getBitmap();
                if (pageBitmap != null) {
                    if (!pageBitmap.isRecycled()) {
                        pageInfo.mWidth = pageBitmap.getWidth();
                        pageInfo.mHeight = pageBitmap.getHeight();
                    }
                }
            } else {
                pageInfo = null;
            }
        }
        return pageInfo;
    }

    /**
     * 计算所有页面的布局
     */
    @Override
    protected boolean relayout() {
        // Rebuilds every rectangle under the mLayouts lock, placing each page 10 pixels right of
        // the previous one. With two pages 600 wide, page 0 spans 0..600 and page 1 spans
        // 610..1210. Always returns false.
        synchronized (mLayouts) {
            mLayouts.clear();
            int nLeft = 0;
            int nTop = 0;
            Rect rc;
            for (int nIdx = 0; nIdx < getPageCount(); nIdx++) {
                int nWidth = mOrgPageWidth;
                int nHeight = mOrgPageHeight;
                HebBook.HebPageInfo hebPageInfo = null;
                PageInfo pageInfo = getPageInfo(nIdx);
                if (pageInfo instanceof HebBook.HebPageInfo){
                    hebPageInfo = (HebBook.HebPageInfo)pageInfo;
                    nWidth = hebPageInfo.mWidth;
                    nHeight = hebPageInfo.mHeight;
                }
                rc = new Rect(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
                mLayouts.put(nIdx, rc);
                nLeft = rc.right + 10;
            }
            return false;
        }
    }

    @Override
    public Rect getPageLayout(int nId) {
        // Returns a copy, so callers may change it freely; an unknown index gives an empty Rect
        // rather than null.
        final Rect rcLayoutRect = new Rect();
        Rect rcLocal = mLayouts.get(new Integer(nId));
        if (rcLocal != null) {
            rcLayoutRect.set(rcLocal);
        }
        return rcLayoutRect;
    }

    /**
     * epub的页模型信息描述类．
     */
    public static class HebPage extends BookPage {
        public String mDescription = null;
        public String mEpubFilePath = null;
        public LinkedList<HebBook.HebPage.HotArea> mHotAreas;

        public int getHotAreaCount() {
            // Returns 0 when the hot area list was never created.
            int nCount = 0;
            if (mHotAreas != null) {
                nCount = mHotAreas.size();
            }
            return nCount;
        }

        /**
         * epub的描述类中的热点区域．
         */
        public static class HotArea {
            public String mLink = null;
            public String mTip = null;
            protected Rect mBoundRect = null;
            public int mLinkPageIndex;
            public int mLinkContentIndex;
        }

        @Override
        protected void finalize()
        {
            super.finalize();
            Trace.DBGMSG(2, "HebPage finalize\n");
        }

        @Override
        public boolean checkSize(int width, int height) {
            // Ignores the requested width and height: any valid page counts as the right size, so
            // cachePage never rebuilds a valid HebPage for a new size.
            boolean isSuccess = false;
            if (this.isValid()) {
                isSuccess = true;
            }
            return isSuccess;
        }
    }

    /**
     * HebPage的附加信息类．
     */
    protected class HebPageInfo extends PageInfo {
        public HebPageInfo() {
            super();
        }
    }
}
