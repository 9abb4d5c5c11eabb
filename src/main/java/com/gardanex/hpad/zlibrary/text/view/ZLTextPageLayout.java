/*
 * Holds a book's page start positions in mPages, which getPages hands out for callers to fill,
 * plus a beComplete flag, and is serialized inside ZLTextPageLayoutCache.
 */
package com.gardanex.hpad.zlibrary.text.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ZLTextPageLayout implements Serializable {
    private static final long serialVersionUID = 2L;  
    public boolean beComplete = false;
    protected final List<ZLTextPosition> mPages;
    
    public ZLTextPageLayout() {
    	mPages = new ArrayList<ZLTextPosition>();        
    }

    public final List<ZLTextPosition> getPages() {
		return mPages;
	}
}
