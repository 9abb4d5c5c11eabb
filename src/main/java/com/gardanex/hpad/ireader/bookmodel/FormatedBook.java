/*
 * Keeps a bounded cache of filled pages for a book reached through a weak model reference, plus
 * per-page size records and page rectangles laid out in one row. Subclasses supply createPage,
 * createPageInfo and a layout. cachePage asks createPage for a page and hands it to addPage, which
 * evicts an older entry when the cache is full and records a PageInfo once per index. Layout comes
 * either from the mLayouts map or from a FormatBooklayout, and intersetLayoutPages tests a view
 * rectangle against whichever is in use. recycle empties every map and clears the model reference.
 */
package com.gardanex.hpad.ireader.bookmodel;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.gardanex.MatrixUtil;
import com.gardanex.Trace;
import com.gardanex.hpad.ireader.library.Book;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class FormatedBook {
  protected final Book mBook;
  /**
   * A weak reference does not keep the model reachable, so each get() may return null; recycle
   * clears it outright.
   */
  protected WeakReference<BookModel> mModel = null;
  protected int mCount; // 全书的页数
  /**
   * Upper bound on cached pages; the constructor clamps it to 0..10, and addPage evicts before
   * inserting once the cache reaches it.
   */
  protected int mCapacity = 10; // 用于限制缓存页面的最大数目
  private String myText;
  /**
   * View transform that intersetLayoutPages passes touch rectangles through with MatrixUtil.unMap;
   * PdfBook.initMatrix loads it from the parser.
   */
  protected final Matrix mMatrix = new Matrix();
  /**
   * Page cache keyed by page index and guarded by synchronizing on the map itself; a LinkedHashMap
   * built with only a capacity iterates in insertion order, which addPage relies on when choosing
   * what to evict.
   */
  protected final LinkedHashMap<Integer, BookPage> mPageHashMap = new LinkedHashMap<Integer, BookPage>(
      200);
  /**
   * Size record per page index; addPage fills it at most once per index, and the record is kept
   * when the page itself is evicted.
   */
  protected final LinkedHashMap<Integer, PageInfo> mPageInfoHashMap = new LinkedHashMap<Integer, PageInfo>(
      200);
  /**
   * Page rectangles by index for subclasses that place pages one by one, as HebBook.relayout does;
   * intersetLayoutPages reads it only when mCalculateLayout is null.
   */
  protected final HashMap<Integer, Rect> mLayouts = new HashMap<Integer, Rect>(
      200);
  /**
   * Uniform layout that is used instead of mLayouts when set, as PdfBook does.
   */
  protected FormatBooklayout mCalculateLayout = null;

  /**
   * Measured pixel size of one page; both fields stay 0 until a subclass fills them.
   */
  protected class PageInfo {
    protected int mWidth = 0;
    protected int mHeight = 0;

    public PageInfo() {

    }

    public void recycle() {
    }

  }

  /**
   * 构造函数
   *
   * @param model
   *          处理页面内容的类
   * @param capacity
   *          用于存放页面的Cache大小
   */
  protected FormatedBook(final BookModel model, final int capacity) {
    this.mCount = 0;
    this.mModel = new WeakReference<BookModel>(model);
    this.mBook = model.Book_2;
    // Clamps the cache size to 0..10, so 15 becomes 10 and -3 becomes 0.
    this.mCapacity = Math.min(Math.max(0, capacity), 10); // 确保capacity在10页以内
  }

  @Override
  protected void finalize() {
    Trace.DBGMSG(2, "FormatedBook finalize\n");
  }

  public final String getText() {
    return myText;
  }

  public final void setText(final String text) {
    myText = text;
  }

  public final int getPageCount() {
    return mCount;
  }

  protected abstract BookPage createPage(int nIdx, int width, int height,
      boolean isRFPage);

  protected abstract PageInfo createPageInfo(int nIdx, BookPage page);

  public abstract void setPageCount(int count);

  public synchronized boolean isReady(int nPage, int width, int height) {
    // True only when the page is already cached and its checkSize accepts the requested size.
    // enter and leave bracket the check, and leave sits in finally so it runs even if checkSize
    // throws.
    boolean isSuccess = false;
    BookPage page;
    synchronized (mPageHashMap) {
      page = mPageHashMap.get(new Integer(nPage));
    }
    if (page != null) {
      try {
        page.enter();
        isSuccess = page.checkSize(width, height);
      } finally {
        page.leave();
      }
    }
    return isSuccess;
  }

  /**
   * 返回页面的数据是否已经创建
   *
   * @param nPage
   *          指定页面的索引
   * @return 是否已缓存
   */
  public synchronized boolean isCached(final int nPage) {
    boolean isSuccess;
    synchronized (mPageHashMap) {
      Set<Integer> keysetSet = mPageHashMap.keySet();
      isSuccess = keysetSet.contains(new Integer(nPage));
    }
    return isSuccess;
  }

  /**
   * 返回已缓存的页
   *
   * @param nIdx
   *          页索引
   * @return 返回指定索引的Page对象
   */
  public BookPage getCachePage(final int nIdx) {
    BookPage page = mPageHashMap.get(new Integer(nIdx));
    return page;
  }

  /**
   * 利用模型去填充指定索引的页对象，并将其缓存在Cache中
   *
   * @param nIdx
   *          要缓存的页的索引
   * @param width
   *          页的宽度
   * @param height
   *          页的高度
   * @param isRFPage
   *          是否是RF页
   * @return 是否缓存成功
   */
  public synchronized boolean cachePage(int nIdx, int width, int height,
      boolean isRFPage) {
    // Reuses the cached page when checkSize accepts width and height; otherwise it builds a new
    // page with createPage and stores it over any old entry. Returns false only when createPage
    // yields null, as the shown subclasses do once recycle has cleared the model.
    BookPage page = getCachePage(nIdx);
    if (page == null || !page.checkSize(width, height)) {
      page = createPage(nIdx, width, height, isRFPage);
      if (page == null) {
        return false;
      }
      addPage(nIdx, page);
    }
    return true;
  }

  /**
   * 保存页的信息
   *
   * @param nIdx
   *          索引
   * @param page
   *          BookPage对象
   * @return 是否保存成功
   */
  protected final boolean addPage(int nIdx, final BookPage page) {
    // Evicts until there is room and inserts the page. It then creates a PageInfo only if the
    // index has none yet, so an earlier size record survives the page being replaced.
    if (page == null) {
      return false;
    }
    synchronized (mPageHashMap) {
      // Evicts the first key in insertion order that is not directly next to nIdx, so the pages on
      // either side of the new one stay cached. With keys 3, 4, 6, 7 and nIdx 5, key 3 goes first.
      while (mPageHashMap.size() >= mCapacity) {
        Set<Integer> keysetSet = mPageHashMap.keySet();
        Iterator<Integer> itTravel = keysetSet.iterator();
        Integer tempId = null;
        while (itTravel.hasNext()) {
          Integer idTmp = itTravel.next();
          if (Math.abs(idTmp.intValue() - nIdx) != 1) {
            tempId = idTmp;
            break;
          }
        }
        final BookPage del_page = mPageHashMap.get(tempId);
        // An evicted PDF page releases its bitmap here; other page types are only dropped from the
        // map.
        if (del_page instanceof PdfBook.PdfPage)
          ((PdfBook.PdfPage) del_page).recycledBitmap();
        mPageHashMap.remove(tempId);
      }
      mPageHashMap.put(new Integer(nIdx), page);
    }
    PageInfo info;
    synchronized (mPageInfoHashMap) {
      info = mPageInfoHashMap.get(nIdx);
    }
    if (info == null) {
      info = createPageInfo(nIdx, page);
      if (info != null) {
        synchronized (mPageInfoHashMap) {
          mPageInfoHashMap.put(new Integer(nIdx), info);
        }
      }
    }
    return true;
  }

  /**
   * 清空HashMap里的所有页面
   */
  public void clearPage() {
    // Drops every cached page one at a time; PageInfo entries and layouts are left untouched.
    synchronized (mPageHashMap) {
      while (!mPageHashMap.isEmpty()) {
        Set<Integer> keysetSet = mPageHashMap.keySet();
        Iterator<Integer> itTravel = keysetSet.iterator();
        Integer tmpId = itTravel.next();
        final BookPage page = mPageHashMap.get(tmpId);
        mPageHashMap.remove(tmpId);
      }
    }
  }

  /**
   * The default does no layout and reports false; subclasses override it to fill mLayouts or
   * mCalculateLayout.
   */
  protected boolean relayout() {
    return false;
  }

  /**
   * The base class has no layout and returns null; HebBook and PdfBook override this.
   */
  public synchronized Rect getPageLayout(int nId) {
    return null;
  }

  public Matrix getMatrix() {
    return mMatrix;
  }

  /**
   * 文件Rect层面的获取相交部分
   *
   * @param rect
   *          触屏区域
   * @return 相交页面的下标列表
   */
  public List<Integer> intersetLayoutPages(Rect rect) {
    // Collects every page index whose layout rectangle meets the view rectangle, and returns an
    // empty list for a null rect. The input is copied before MatrixUtil.unMap so the caller's rect
    // stays unchanged.
    List<Integer> pages = new ArrayList<Integer>();
    if (rect != null) {
      final Rect rcViewRect = new Rect(rect);
      MatrixUtil.unMap(mMatrix, rcViewRect);
      for (int nIdx = 0; nIdx < getPageCount(); nIdx++) {
        Rect rcIntersectRect;
        if (mCalculateLayout != null) {
          rcIntersectRect = mCalculateLayout.get(nIdx);
        } else {
          // Rect.intersect overwrites the rectangle it is called on, so the stored layout is
          // copied first; FormatBooklayout.get already returns a fresh Rect.
          rcIntersectRect = new Rect(mLayouts.get(new Integer(nIdx)));
        }
        if (rcIntersectRect != null && rcIntersectRect.intersect(rcViewRect)) {
          pages.add(new Integer(nIdx));
        }
      }
      return pages;
    }
    return pages;
  }

  /**
   * 文件Rect层面的获取相交部分
   *
   * @param rect
   *          触屏区域
   * @param pages
   *          相交界面的下标列表
   */
  public void intersetLayoutPages(Rect rect, List<Integer> pages) {
    // Appends matching indices to pages, starting the scan at pages.get(0) unless the list is
    // empty or that entry is -1. It stops at the first miss after a hit, because both layouts
    // place pages left to right. With pages = [-1] and pages 2 and 3 meeting the rect, the list
    // becomes [-1, 2, 3], and a miss on page 4 ends the scan.
    if ((rect != null) && (pages != null)) {
      final Rect rcViewRect = new Rect(rect);
      MatrixUtil.unMap(mMatrix, rcViewRect);
      final int dummyPage = -1;
      boolean bIntersect = false;
      int nIdx = 0;
      if ((pages.size() > 0) && (pages.get(0).intValue() != dummyPage)) {
        nIdx = pages.get(0).intValue();
      }
      for (; nIdx < getPageCount(); nIdx++) {
        Rect rcIntersectRect;
        if (mCalculateLayout != null) {
          rcIntersectRect = mCalculateLayout.get(nIdx);
        } else {
          rcIntersectRect = new Rect(mLayouts.get(new Integer(nIdx)));
        }
        if (rcIntersectRect != null) {
          if (rcIntersectRect.intersect(rcViewRect)) {
            pages.add(new Integer(nIdx));
            bIntersect = true;
          } else if (bIntersect != false) {
            return;
          }
        }
      }
    }
  }

  public void recycle() {
    // Resets the book to empty: each PageInfo is recycled and removed, pages and layouts are
    // dropped, and the model reference is cleared, so later page creation in the subclasses finds
    // no model.
    mCount = 0;
    synchronized (mPageHashMap) {
      while (!mPageHashMap.isEmpty()) {
        Set<Integer> keysetSet = mPageHashMap.keySet();
        Iterator<Integer> itTravel = keysetSet.iterator();
        Integer idTmp = itTravel.next();
        final BookPage page = mPageHashMap.get(idTmp);
        mPageHashMap.remove(idTmp);
      }
      mPageHashMap.clear();
    }
    synchronized (mPageInfoHashMap) {
      while (!mPageInfoHashMap.isEmpty()) {
        Set<Integer> keysetSet = mPageInfoHashMap.keySet();
        Iterator<Integer> itTravel = keysetSet.iterator();
        Integer idTmp = itTravel.next();
        final PageInfo pageInfo = mPageInfoHashMap.get(idTmp);
        if (pageInfo != null) {
          pageInfo.recycle();
        }
        mPageInfoHashMap.remove(idTmp);
      }
      mPageInfoHashMap.clear();
    }
    synchronized (mLayouts) {
      mLayouts.clear();
    }
    if (mCalculateLayout != null) {
      mCalculateLayout = null;
    }
    this.mModel.clear();
  }

  protected PageInfo getPageInfo(int nId) {
    synchronized (mPageInfoHashMap) {
      return mPageInfoHashMap.get(new Integer(nId));
    }
  }

  public int getBookID() {
    return (int) mBook.getId();
  }

  /**
   * Layout in which every page has the same size and sits in one row, separated by a gap of
   * width/50 pixels using integer division.
   */
  class FormatBooklayout {
    public int mPageCount = -1;
    public int mPageWidth = -1;
    public int mPageHeight = -1;
    private int mPageSpacing;

    FormatBooklayout(int nPageCount, int nPageWidth, int nPageHeight) {
      mPageCount = nPageCount;
      mPageWidth = nPageWidth;
      mPageHeight = nPageHeight;
      mPageSpacing = nPageWidth / 50;
    }

    public void resetValues(int nPageCount, int nPageWidth, int nPageHeight) {
      mPageCount = nPageCount;
      mPageWidth = nPageWidth;
      mPageHeight = nPageHeight;
      mPageSpacing = nPageWidth / 50;
    }

    public void clear() {
      // Setting mPageCount to -1 makes get return null for every index.
      mPageCount = -1;
      mPageWidth = -1;
      mPageHeight = -1;
      mPageSpacing = -1;
    }

    public Rect get(int index) {
      Rect rect = null;
      int left = 0;
      int top = 0;
      if ((mPageCount != -1) && (index < mPageCount)) {
        // The left edge is (width + spacing) × index, with top at 0. A width of 500 gives a
        // spacing of 10, so index 2 is (1020, 0, 1520, height). The method returns null after
        // clear or for an index at or past mPageCount.
        left = (mPageWidth + mPageSpacing) * index;
        rect = new Rect(left, top, left + mPageWidth, top + mPageHeight);
      }
      return rect;
    }
  }

}
