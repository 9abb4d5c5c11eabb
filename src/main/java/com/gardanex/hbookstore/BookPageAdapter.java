/*
 * Adapts a list of pages, each a list of items, to a PagerAdapter. A subclass turns one page's
 * items into a view, which is added to the container when the page is created and removed when it
 * is destroyed. That same view is the page's key object.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
 * 分页适配器：每页的视图由子类的getPageView生成
 */
public abstract class BookPageAdapter extends PagerAdapter {
	protected Context mContext;
	protected List<List<?>> mPages;

	public BookPageAdapter(Context context, List<List<?>> pages) {
		mContext = context;
		mPages = pages;
	}

	public abstract View getPageView(List<?> infos);

	@Override
	public int getCount() {
		// A null page list counts as zero pages.
		return mPages == null ? 0 : mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getPageView(mPages.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
