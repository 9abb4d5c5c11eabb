/*
 * A tab page for sync data that requests one page of results without a session id and keeps the
 * parsed books. openContent builds a GET request from the page number and PAGE_SIZE and starts it
 * through TabContent. xmlHandler accepts only sync messages, hides the dialog and stores the list
 * when the return code is 0.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.InputStream;
import java.util.List;

public class SyncListView extends TabContent{
	
	private List<BookInfo> mBookList;
	private ListView mListView;
	
	public SyncListView(Context context, ViewGroup parentViewGroup) {
		super(context, parentViewGroup);

	}

	@Override
	public XmlType initXmlType() {
		// Called from the TabContent constructor before this class's fields are initialised, so it
		// must return a constant.
		return XmlType.sync;
	}

	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		// Uses the inherited mPageNo and PAGE_SIZE (16 unless changed) and passes null in place of
		// a session id.
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(getXmlType(), 0,
				mPageNo, PAGE_SIZE, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, xmlHandler);
	}
	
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
						// Any other return code keeps the previously stored list.
						if (saxHandler.getReturnCode() == 0) {
							mBookList = (List<BookInfo>) saxHandler
									.getInfos();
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
	
	
}
