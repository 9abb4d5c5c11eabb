/*
 * Shows the catalog list in the parent's list_catalog view and lets the user drill into one
 * catalog. openContent requests the listCatalog data; xmlHandler parses it and fills the list with
 * a CatalogListViewAdapter. Tapping a row hides the list, shows the in_catalog_book area and opens
 * a CatalogViewPager for that catalog.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.InputStream;
import java.util.List;

public class TabListView extends TabContent {
	private ListView mListView;
	private List<Catalog> mCatalogList;
	
	private Handler xmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == getXmlType().ordinal()) {
				switch (msg.what) {
				case DownloadListener.DOWNLOAD_COMPLETE:
				{
					hideProgreeDialog();
					SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
					SaxHandler saxHandler = factory
							.newDefaultHandler(getXmlType());
					if (msg.obj instanceof InputStream) {
						saxHandler.parseXml((InputStream) msg.obj);
						// On success both mCatalogList and the adapter are replaced, so click
						// positions always map into the list from the latest successful load.
						if (saxHandler.getReturnCode() == 0) {
							mCatalogList = (List<Catalog>) saxHandler
									.getInfos();
							CatalogListViewAdapter listViewAdapter = new CatalogListViewAdapter(
									getContext(), mCatalogList);
							mListView.setAdapter(listViewAdapter);
						}
					}
				}
				break;
				default:
					
					break;
				}

			}
		}
	};
	
	public TabListView(Context context, ViewGroup parentViewGroup) {
		super(context, parentViewGroup);
		// Expects the parent to contain list_catalog and in_catalog_book; starts with the list
		// visible and the book area hidden.
		mListView = (ListView) parentViewGroup.findViewById(R.id.list_catalog);
		mListView.setVisibility(View.VISIBLE);
		mListView.setDivider(null);
		parentViewGroup.findViewById(R.id.in_catalog_book).setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Swaps visibility between the list and the book area, then builds a new
				// CatalogViewPager on every click.
				mListView.setVisibility(View.GONE);
				getParentViewGroup().findViewById(R.id.in_catalog_book).setVisibility(View.VISIBLE);
				CatalogViewPager catalogViewPager = new CatalogViewPager(getContext(), getParentViewGroup(), mCatalogList.get(position));
				catalogViewPager.openContent();
			}
			
		});
	}

	@Override
	public XmlType initXmlType() {
		return XmlType.listCatalog;
	}

	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(getXmlType(), 0,
				mPageNo, 3 * PAGE_SIZE, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, xmlHandler);
	}

}
