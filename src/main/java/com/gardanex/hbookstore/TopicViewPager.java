/*
 * Shows the topic catalog as pages of topic lists and opens a topic's books when one is tapped.
 * openContent requests the topics through the inherited XML handler. setBookPageAdapter builds the
 * pager adapter from the page lists, turning each page into a ListView backed by
 * TopicListViewAdapter. Tapping a row swaps this pane for the detail pane and loads that topic
 * into a new TopicDetailViewPager.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

public class TopicViewPager extends TabViewPager {
	private ViewGroup mDetailViewGroup;
	private LayoutInflater mLayoutInflater;
	
	public TopicViewPager(Context context, ViewGroup parentViewGroup, ViewGroup detailViewGroup) {
		super(context, parentViewGroup);
		// PAGE_SIZE is set before any request, so openContent asks for 3 * 3 = 9 topics.
		PAGE_SIZE = 3;
		mDetailViewGroup = detailViewGroup;
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public XmlType initXmlType() {
		return XmlType.listTopic;
	}

	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				getXmlType(), 0, mPageNo, PAGE_SIZE * 3, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, getXmlHandler());
	}

	@Override
	public BookPageAdapter setBookPageAdapter(final List<List<?>> bookPages) {
		BookPageAdapter bookPageAdapter = new BookPageAdapter(getContext(), bookPages) {
			@Override
			public View getPageView(final List<?> list) {
				ListView listView = new ListView(TopicViewPager.this.getContext());
				listView.setDivider(null);
				// A cache color hint of 0 makes the list draw with a transparent background while
				// scrolling.
				listView.setCacheColorHint(0);
				
				TopicListViewAdapter adapter = new TopicListViewAdapter((List<Topic>) list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Every tap builds a new TopicDetailViewPager for the tapped topic, which
						// rewrites the title and return button of the shared detail pane before
						// its content is requested.
						getParentViewGroup().setVisibility(View.GONE);
						mDetailViewGroup.setVisibility(View.VISIBLE);
						
						TopicDetailViewPager viewPager = new TopicDetailViewPager(
								TopicViewPager.this.getContext(), mDetailViewGroup, getParentViewGroup(), (Topic)list.get(position));
						
						viewPager.viewPagerClear();
						viewPager.openContent();
					}
				});
				
				return listView;
			}
		};
		return bookPageAdapter;
	}

	private class TopicListViewAdapter extends BaseAdapter {
		private List<Topic> mTopicList;
		private AsyncImageLoader mImageLoader = AsyncImageLoader.getInstance();

		public TopicListViewAdapter(List<Topic> topicList) {
			mTopicList = topicList;
		}

		@Override
		public int getCount() {
			return mTopicList.size();
		}

		@Override
		public Topic getItem(int pos) {
			return mTopicList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row is inflated only when convertView is null, and its
			// ImageView is kept in a ViewHolder tag so it is not looked up again.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.topic_listview_item, null);
				holder = new ViewHolder();
				holder.imgTopic = (ImageView) convertView.findViewById(R.id.img_topic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ImageView img = holder.imgTopic;
			final Topic topic = mTopicList.get(position);
			// Clearing the image and tagging the view with its topic before loading keeps a
			// recycled row from showing the previous topic's picture; the callback applies the
			// bitmap only while the tag still names this topic.
			img.setImageDrawable(null);
			img.setTag(topic);
			mImageLoader.loadDrawable(mTopicList.get(position).getImageUrl(), mTopicList.get(position).getTopicId(),
					1, 200, 131072, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Bitmap bm) {
									if (bm != null && img.getTag() == topic) {
										img.setImageBitmap(bm);
									}
								}
							});
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView imgTopic;
		}
	}
}
