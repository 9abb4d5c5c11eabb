/*
 * Turns download progress callbacks into Android Message objects posted to one Handler, so a
 * worker thread can report state changes that the handler processes on its own looper thread. Each
 * callback takes a pooled Message and puts one of the seven status codes in what, the XmlType
 * ordinal in arg1 and the payload in obj before sending it. The handler must be set, through the
 * constructor or setHandler, before any callback runs.
 */
package com.gardanex.hbookstore;

import android.os.Handler;
import android.os.Message;

public class DownloadListener {
	private Handler mHandler;
	/**
	 * Status codes carried in Message.what; receivers switch on these values, so they must stay
	 * distinct from any other what codes the same handler receives.
	 */
	public static final int DOWNLOAD_BEGIN = 103;
	public static final int DOWNLOADING = 104;
	public static final int DOWNLOAD_PAUSE = 105;
	public static final int DOWNLOAD_STOP = 106;
	public static final int DOWNLOAD_COMPLETE = 107;
	public static final int DOWNLOAD_FAIL = 108;
	public static final int DOWNLOAD_FILE_NOT_EXIST = 109;
	public void onDownloadBegin(XmlType xmlType,Object object){
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_BEGIN;
		msg.obj = object;
		// arg1 carries the enum ordinal, so reordering the XmlType constants changes the number
		// receivers see.
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}
	public void onDownloading(XmlType xmlType,Object object){
		Message msg = Message.obtain();
		msg.what = DOWNLOADING;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}
	public void onDownloadFail(XmlType xmlType,Object object){
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_FAIL;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}
	public void onDownloadFileNotExist(XmlType xmlType,Object object){
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_FILE_NOT_EXIST;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}
	public void onDownloadPause( XmlType xmlType,Object object){
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_PAUSE;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}
	public void onDownloadStop(XmlType xmlType,Object object){
		Message msg = Message.obtain();
		msg.what = DOWNLOAD_STOP;
		msg.obj = object;
		msg.arg1 = xmlType.ordinal();
		mHandler.sendMessage(msg);
	}
	public void onDownloadComplete(XmlType xmlType,Object object){
			Message msg = Message.obtain();
			msg.what = DOWNLOAD_COMPLETE;
			msg.arg1 = xmlType.ordinal();
			msg.obj = object;
			mHandler.sendMessage(msg);
	}
	public DownloadListener(Handler h){
		this.mHandler = h;
	}
	/**
	 * Only messages sent after this call go to the new handler; messages already queued are still
	 * delivered to the old one.
	 */
	public void setHandler(Handler handler){
		this.mHandler = handler;
	}

}
