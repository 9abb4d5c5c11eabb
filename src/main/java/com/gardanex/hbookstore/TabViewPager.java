/*
 * Abstract tab that shows downloaded items as pages of a four-column grid in a ViewPager with one
 * indicator dot per page. A subclass supplies the request type and openContent, passing
 * getXmlHandler to startXmlDownload. The handler parses the result, cuts it into PAGE_SIZE chunks,
 * rebuilds the dots and installs a BookPageAdapter whose pages are GridViews; the page-change
 * listener moves the highlighted dot. Each grid loads book covers asynchronously and opens the
 * book's detail screen on tap.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class TabViewPager extends TabContent {

	private ViewPager mViewPager;
	private ViewGroup mImageCircleViewGroup;
	private List<ImageView> mImageCircleViews;
	private ImageView item;
	private Context context;
	/**
	 * Static, so all instances share it; each constructor overwrites it with its context's display
	 * metrics.
	 */
	private static DisplayMetrics dm = new DisplayMetrics();

	/**
	 * Lets subclasses pass this handler to startXmlDownload.
	 */
	public Handler getXmlHandler() {
		return xmlHandler;
	}

	public void viewPagerClear() {
		mViewPager.removeAllViews();
	}

	private Handler xmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == getXmlType().ordinal()) {
				switch (msg.what) {
				case DownloadListener.DOWNLOAD_COMPLETE: {
					hideProgreeDialog();
					SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
					SaxHandler saxHandler = factory
							.newDefaultHandler(getXmlType());
					if (msg.obj instanceof InputStream) {
						saxHandler.parseXml((InputStream) msg.obj);
						if (saxHandler.getReturnCode() == 0) {
							List<?> infos = (List<?>) saxHandler.getInfos();
							List<List<?>> pageInfos = new ArrayList<List<?>>();
							if (infos != null) {
								// An empty list shows a toast but continues: (0 - 1) / 16 + 1 is 1
								// under integer division, giving one empty page and one dot.
								if (infos.size() == 0) {
									Toast.makeText(context, "未找到相关书籍!",
											Toast.LENGTH_LONG).show();
								}
								// Ceiling division; for 35 items and PAGE_SIZE 16, 34 / 16 + 1 = 3
								// pages holding items 0-15, 16-31 and 32-34.
								int pageCount = (infos.size() - 1)
										/ PAGE_SIZE + 1;

								// Old dots are dropped first so the dot count matches the new
								// pages, which onPageSelected indexes by page number.
								mImageCircleViewGroup.removeAllViews();// 移除所有点
								mImageCircleViews.clear();
								for (int i = 0; i < pageCount; ++i) {
									int index = i * PAGE_SIZE;
									// The end index is capped at infos.size() so the last chunk
									// can be short; subList gives views backed by infos.
									pageInfos.add(infos.subList(
											index,
											(i + 1) * PAGE_SIZE > infos.size() ? infos
													.size()
													: (i + 1) * PAGE_SIZE));
									mImageCircleViews.add(getCircleImage(i));
									mImageCircleViewGroup
											.addView(mImageCircleViews.get(i));
								}
							} else {
								// With null infos the pager gets an empty page list, while dots
								// from an earlier load remain.
								Toast.makeText(context, "未找到相关书籍!",
										Toast.LENGTH_LONG).show();
							}
							// The pager's adapter changes only on return code 0.
							mViewPager.setAdapter(setBookPageAdapter(pageInfos));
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

	/**
	 * 页码圆点
	 * 
	 * @param page
	 *            页码
	 * @return ImageView
	 */
	private ImageView getCircleImage(int page) {
		ImageView imageView = new ImageView(getContext());
		// Page 0 starts highlighted because a new adapter opens on the first page.
		if (page == 0) {
			imageView.setBackgroundResource(R.drawable.ico_pagelist_selected);
		} else {
			imageView.setBackgroundResource(R.drawable.ico_pagelist_noselect);
		}
		return imageView;
	}

	public TabViewPager(Context context, ViewGroup parentViewGroup) {
		super(context, parentViewGroup);
		this.context = context;
		dm = context.getResources().getDisplayMetrics();
		mImageCircleViewGroup = (ViewGroup) parentViewGroup
				.findViewById(R.id.layout_circle_images);
		mImageCircleViews = new ArrayList<ImageView>();
		item = (ImageView) parentViewGroup.findViewById(R.id.grid_book_item);
		mViewPager = (ViewPager) parentViewGroup
				.findViewById(R.id.viewpager_book);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int page) {
				// Highlights the chosen page's dot and resets all others.
				mImageCircleViews.get(page).setBackgroundResource(
						R.drawable.ico_pagelist_selected);
				for (int i = 0; i < mImageCircleViews.size(); ++i) {
					if (page != i) {
						mImageCircleViews.get(i).setBackgroundResource(
								R.drawable.ico_pagelist_noselect);
					}
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public BookPageAdapter setBookPageAdapter(List<List<?>> bookInfos) {
		BookPageAdapter bookPageAdapter = new BookPageAdapter(getContext(),
				bookInfos) {
			@Override
			public View getPageView(List<?> infos) {
				GridView gridView = new GridView(TabViewPager.this.getContext());
				gridView.setNumColumns(4);
				// A 320-pixel-wide screen gets tighter spacing; all other widths get the wider
				// values.
				if(dm.widthPixels==320){
					gridView.setVerticalSpacing(6);
					gridView.setHorizontalSpacing(8);
				}
				else{
					gridView.setVerticalSpacing(14);
					gridView.setHorizontalSpacing(18);
				}
				// Each page gets its own adapter over its chunk of items.
				gridView.setAdapter(new GridViewAdapter(infos));
				return gridView;
			}
		};
		return bookPageAdapter;

	}

	private class GridViewAdapter extends BaseAdapter {

		private List<?> mInfos;
		private AsyncImageLoader mImageLoader = AsyncImageLoader.getInstance();

		public GridViewAdapter(List<?> infos) {
			mInfos = infos;
		}

		public int getCount() {
			return mInfos.size();
		}

		public Object getItem(int position) {
			return mInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reused views have their image cleared so a previous cover is not shown while the new one
		 * loads.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView tempView = null;
			if (null == convertView) {
				tempView = new ImageView(getContext());
                tempView.setBackgroundResource(R.drawable.bg_everybook);
				tempView.setAdjustViewBounds(true);
                tempView.setScaleType(ImageView.ScaleType.FIT_XY);  
				// Cell size copies the template view grid_book_item; for SearchViewPager it is 2
				// px narrower and 4 px shorter.
				tempView.setLayoutParams(new AbsListView.LayoutParams(
						item.getLayoutParams().width, 
						item.getLayoutParams().height));
				if(TabViewPager.this instanceof SearchViewPager){
					tempView.setLayoutParams(
							new AbsListView.LayoutParams(item.getLayoutParams().width-2, 
									item.getLayoutParams().height-4));
					
				}
			} else {
				tempView = (ImageView) convertView;
				tempView.setImageDrawable(null);
			}
			// The tag records which item this view shows so the image callback can tell whether
			// the view was reused meanwhile.
			tempView.setTag(mInfos.get(position));
			// Only BookInfo items get a cover requested.
			if (mInfos.get(position) instanceof BookInfo) {
				final ImageView view = tempView;
				mImageLoader.loadDrawable(
						((BookInfo)mInfos.get(position)).getSmallLogo(),
						((BookInfo)mInfos.get(position)).getBookId(), 0, 90, 32768,
						new AsyncImageLoader.ImageCallback() {

							public void imageLoaded(Bitmap bm) {
								// Identity check: a recycled view now tagged with another item
								// ignores a late-arriving bitmap.
								if (bm != null && view.getTag() == mInfos.get(position)) {
									view.setImageBitmap(bm);
								}
							}
						});
			}
			tempView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Opens the detail screen through TabContent.viewBookInfo with the tapped
					// item.
					viewBookInfo((BookInfo)mInfos.get(position));
				}
			});
			return tempView;
		}
	}
	

}
