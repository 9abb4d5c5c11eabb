/*
 * Forwards scroll requests to the stream view that ZLAndroidLibrary holds, fetching that widget on
 * each call and passing the arguments through unchanged.
 */
package com.gardanex.hpad.zlibrary.ui.view;

import com.gardanex.hpad.zlibrary.ui.library.ZLAndroidLibrary;

public class ZLAndroidViewWidget    {
    public void scrollTo(int viewPage, int shift) {
        final ZLAndroidStreamView widget = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getWidget();
        widget.scrollToPage(viewPage, shift);
    }
    
    public void startAutoScrolling(int viewPage) {
        final ZLAndroidStreamView widget = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).getWidget();
        widget.startAutoScrolling(viewPage);
    }
}
