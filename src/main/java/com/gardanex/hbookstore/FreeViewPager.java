/*
 * Tab page listing free books: it supplies the listFreeBook type and, when content is opened,
 * fetches the current page of that list with a GET through startXmlDownload.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.view.ViewGroup;

public class FreeViewPager extends TabViewPager {

	public FreeViewPager(Context context, ViewGroup parentViewGroup) {
		super(context, parentViewGroup);
	}

	@Override
	public XmlType initXmlType() {
		return XmlType.listFreeBook;
	}

	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		// Requests three pages' worth of items, 3 * PAGE_SIZE, for page mPageNo.
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(getXmlType(), 0, mPageNo, 3 * PAGE_SIZE, null));
        downloadParam.setRequestMethod("GET");
        startXmlDownload(downloadParam, getXmlHandler());
	}
}
