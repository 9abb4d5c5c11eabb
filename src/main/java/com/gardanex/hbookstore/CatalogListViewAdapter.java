/*
 * Shows each Catalog as one row with its category name and description, reusing the row view the
 * list passes in when there is one.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/*
 * 分类列表适配器
 */
public class CatalogListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Catalog> mCatalogList;

	public CatalogListViewAdapter(Context context, List<Catalog> catalogList) {
		mInflater = LayoutInflater.from(context);
		mCatalogList = catalogList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mCatalogList == null ? 0 : mCatalogList.size();
	}

	@Override
	public Catalog getItem(int position) {
		return mCatalogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so layout params on the root of catalog_item are not
			// applied.
			convertView = mInflater.inflate(R.layout.catalog_item, null);
		}
		// Both texts are set on every call, including reused rows, so a recycled row never keeps
		// the previous catalog's text.
		Catalog catalog = mCatalogList.get(position);
		((TextView) convertView.findViewById(R.id.text_catalogname)).setText(catalog.getCategoryName());
		((TextView) convertView.findViewById(R.id.text_catalogdesc)).setText(catalog.getDesc());
		return convertView;
	}
}
