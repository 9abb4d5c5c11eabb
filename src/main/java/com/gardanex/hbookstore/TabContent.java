/*
 * Base for tab pages that load XML from the server and show the result inside a parent view group.
 * A subclass picks its request type through initXmlType, and its openContent usually builds a
 * DownloadParam and calls startXmlDownload, which starts a download thread and shows a progress
 * dialog that the subclass's handler later hides. viewBookInfo opens the detail screen for a book.
 */
package com.gardanex.hbookstore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

public abstract class TabContent
{
	private Context mContext;
	private ViewGroup mParentViewGroup;
	private XmlType mXmlType;
	/**
	 * Public and mutable; subclasses read them when building request URLs.
	 */
	public int PAGE_SIZE = 16;
	public int mPageNo = 1;
	private ProgressDialog mProgressDialog;
	
	public void showProgressDialog() { 
		// The constructor already creates a dialog, so this branch only runs if the field was
		// cleared.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.custom_progressbar);
	}

	public void hideProgreeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	public TabContent(Context context, ViewGroup parentViewGroup) {
		super();
		mContext = context;
		mParentViewGroup = parentViewGroup;
		// Runs before subclass field initialisers, so overrides cannot rely on their own fields
		// here.
		mXmlType = initXmlType();
		mProgressDialog = new ProgressDialog(context);
	}

	public XmlType getXmlType() {
		return mXmlType;
	}

	public Context getContext() {
		return mContext;
	}

	public ViewGroup getParentViewGroup() {
		return mParentViewGroup;
	}
	
	public void startXmlDownload(DownloadParam downloadParam, Handler xmlHandler) {
	    XmlDownloadThread xmlDownload = new XmlDownloadThread();
        xmlDownload.setDownloadListener(new DownloadListener(xmlHandler));
        xmlDownload.setDownloadParam(downloadParam);
        xmlDownload.start();
		showProgressDialog();
	}
	
	public abstract  XmlType initXmlType();
	
	public abstract void openContent();

	
	public void viewBookInfo(BookInfo bookInfo){
		Intent intent=new Intent(mContext,BookInfoActivity.class);
		// BookInfoActivity receives the book under the extras "bookid" and "id".
		intent.putExtra("bookid", bookInfo.getBookId());
		intent.putExtra("id", bookInfo.getId());
		mContext.startActivity(intent);
	}
	
}
