/*
 * Shows the books of one topic in the detail pane. The constructor writes the topic's name as the
 * title and wires the return button to hide this pane and show the catalog pane. openContent
 * requests the topic's book list by its id, and the reply goes to the handler the base class
 * supplies.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TopicDetailViewPager extends TabViewPager {
	private Topic mTopic;

	public TopicDetailViewPager(Context context, final ViewGroup parentViewGroup, final ViewGroup catalogViewGroup, Topic topic) {
		super(context, parentViewGroup);
		mTopic = topic;
		TextView textView = (TextView)parentViewGroup.findViewById(R.id.text_titlename);
		textView.setText(mTopic.getTopicName());
		Button returnButton = (Button)parentViewGroup.findViewById(R.id.btn_returnparent);
		returnButton.setText("专题列表");
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only visibility changes, so the catalog keeps its loaded pages when it is shown
				// again.
				getParentViewGroup().setVisibility(View.GONE);
				catalogViewGroup.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public XmlType initXmlType() {
		return XmlType.listBookBytId;
	}

	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				getXmlType(), mTopic.getTopicId(), mPageNo, PAGE_SIZE * 3, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, getXmlHandler());
	}
}
