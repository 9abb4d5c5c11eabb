/*
 * Shows the books of a single catalog inside a tab page. The constructor sets the title from the
 * catalog name and wires the back button to hide the book panel and show the catalog list again.
 * openContent builds a GET request from getXmlType, the catalog id, the current page number and
 * three times PAGE_SIZE, with no session, and runs it through the inherited download and handler.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class CatalogViewPager extends TabViewPager{

	private Catalog mCatalog;
	
	public CatalogViewPager(Context context, ViewGroup parentViewGroup, Catalog catalog) {
		super(context, parentViewGroup);
		mCatalog = catalog;
		TextView titleTextView = (TextView)parentViewGroup.findViewById(R.id.text_titlename);
		titleTextView.setText("分类|" + mCatalog.getCategoryName());
		Button backUp = (Button)parentViewGroup.findViewById(R.id.btn_returnparent);
		backUp.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				getParentViewGroup().findViewById(R.id.in_catalog_book).setVisibility(View.GONE);
				getParentViewGroup().findViewById(R.id.list_catalog).setVisibility(View.VISIBLE);
			}
			
		});
	}
	
	@Override
	public XmlType initXmlType() {
		return XmlType.listBookBycId;
	}
	
	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(getXmlType(), mCatalog.getCategoryId(),
        		mPageNo, PAGE_SIZE*3, null));
		downloadParam.setRequestMethod(Constants.REQUEST_GET);
		startXmlDownload(downloadParam, getXmlHandler());
	}

}
