/*
 * A tab pager for recommended books that reports the listRecBook type and fetches that list with
 * GET when its content opens.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.view.ViewGroup;

public class RecommendViewPager extends TabViewPager
{

	public RecommendViewPager(Context context, ViewGroup parentViewGroup)
	{
		super(context, parentViewGroup);

	}

	@Override
	public XmlType initXmlType()
	{

		return XmlType.listRecBook;
	}

	@Override
	public void openContent()
	{
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(this.getXmlType());
		// The request asks for three pages' worth of entries at once, starting from the current
		// page number.
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				getXmlType(), 0, mPageNo, PAGE_SIZE * 3, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, getXmlHandler());
	}

}
