/*
 * Lists the books the logged-in user can sync and wires them to a download service. onCreate
 * starts and binds DownloadService and keeps its binder once the connection arrives; every
 * onResume calls sync, which checks the user and session, builds a GET request and starts an
 * XmlDownloadThread behind a progress dialog. The xmlHandler receives the finished stream, parses
 * it, and on return code 0 installs a new BookInfoListViewAdapter that is given the session id and
 * binder. On code -100 it shows the returned message and opens the login screen.
 */
package com.gardanex.hbookstore;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncActivity extends BookBaseActivity{
	
	private ListView mListView;
	private BookInfoListViewAdapter mListViewAdapter;
	List<BookInfo> mBookInfos = new ArrayList<BookInfo>();
	private DownloadService.DownloadBinder binder; 
	/**
	 * Becomes true once the downloading count reaches zero, so the list is refreshed only once
	 * after the last download; it is reset to false while any download remains.
	 */
	private boolean isLast = false; //是否为最后一个进行完毕的下载任务 
	private ProgressDialog mProgressDialog;

	/**
	 * The dialog is created once and reused; setContentView follows show because the dialog
	 * installs its own layout when first shown, which would replace a custom layout set earlier.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(SyncActivity.this);
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.custom_progressbar);
	}

	/**
	 * Does nothing if no dialog was ever created.
	 */
	public void hideProgreeDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private ServiceConnection conn = new ServiceConnection() {  
        public void onServiceDisconnected(ComponentName name) {  
        }           
        public void onServiceConnected(ComponentName name, IBinder service) {  
        	// binder stays null until the service connects, so a list adapter built before this
        	// callback is given null.
        	binder = (DownloadService.DownloadBinder) service;
        }  
    };
   
    @Override  
    protected void onDestroy() {  
        // Matches the bindService in onCreate; the service was also started with startService, so
        // it keeps running after this unbind.
        unbindService(conn);
        super.onDestroy();  
    }
    
    private Handler handler = new Handler() {  
        public void handleMessage (Message msg) {  
           // The message content is ignored; only the database's downloading count decides.
           // Example: count 2 refreshes the list, the first message with count 0 sets isLast and
           // refreshes once, and later messages with count 0 do nothing.
           if (mDataBaseAdapter.getDownloadingCount() > 0) {//如果为true，说明不是最后一个下载  
        	   isLast = false;
        	   mListViewAdapter.notifyDataSetChanged();
           } else {//否则是最后一个下载任务  
        	   if (!isLast) {
        		   isLast = true;        		   
        		   mListViewAdapter.notifyDataSetChanged();
        	   }
           }     
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync);
		Intent intent = new Intent(this, DownloadService.class);
		// Starting the service before binding lets it outlive this activity's binding.
		startService(intent);
		bindService(intent, conn, BIND_AUTO_CREATE);
		mListView = (ListView) findViewById(R.id.list_sync);
		// Assigned here and read by the download-progress handler to count active downloads.
		mDataBaseAdapter = new DataBaseAdapter(this);

		/**'账户'按钮事件*/
		Button storeButton = (Button) findViewById(R.id.btn_account);
		storeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SyncActivity.this,TitleBarActivity.class));
			}
		});
		
		/**'本地'按钮事件*/
		Button libraryButton = (Button) findViewById(R.id.btn_return_lib);
		libraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SyncActivity.this,LibraryActivity.class));
			}
		});
		
		/*
		 * '返回'按钮事件
		 */
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override  
    protected void onResume() {  
        super.onResume();  
        // Runs on every resume, so returning from the login screen or another page reloads the
        // list.
        sync();
	}
	
	/**
	 * The download runs on its own thread and reports to xmlHandler through the DownloadListener;
	 * the dialog stays up until that handler hides it.
	 */
	public void startXmlDownload(DownloadParam downloadParam, Handler xmlHandler) {
		XmlDownloadThread xmlDownload = new XmlDownloadThread();
		xmlDownload.setDownloadListener(new DownloadListener(xmlHandler));
		xmlDownload.setDownloadParam(downloadParam);
		xmlDownload.start();
		showProgressDialog();
	}

	private void sync() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.sync);
		// Missing user info and a missing session id are handled alike: a toast, then
		// LoginActivity, and a return before any download or dialog starts.
		if (mApplication.getUserInfo() != null) {
			if (mApplication.getUserInfo().getSessionId() != null) {
				downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
						XmlType.sync, 0, 0, 0, mApplication.getUserInfo()
								.getSessionId()));
			}else {
				Toast.makeText(this, "登录超时，需要重新登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}

		}else {
			Toast.makeText(this, "只有注册用户才能进行此操作", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, xmlHandler); 
	}
    
	/**
	 * 新书架xmlhandler
	 */
	private Handler xmlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the XmlType ordinal, so messages for other request types are ignored.
			if (msg.arg1 == XmlType.sync.ordinal()) {
				switch (msg.what) {
				case DownloadListener.DOWNLOAD_COMPLETE:
				{
					hideProgreeDialog();
					SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
					SaxHandler saxHandler = factory
							.newDefaultHandler(XmlType.sync);
					if (msg.obj instanceof InputStream) {
						saxHandler.parseXml((InputStream) msg.obj);
						// Code 0 means getInfos holds the book list; code -100 means it holds a
						// message string; any other code changes nothing.
						if (saxHandler.getReturnCode() == 0) {
							mBookInfos = (List<BookInfo>) saxHandler.getInfos();
							if (mBookInfos != null) {
								// A fresh adapter is built on each successful load, taking the
								// current session id and binder.
								mListViewAdapter = new BookInfoListViewAdapter(
										SyncActivity.this, mBookInfos,
										mApplication.getUserInfo().getSessionId(), binder);
								mListView.setAdapter(mListViewAdapter);
							}
						} else if (saxHandler.getReturnCode() == -100){
							Toast.makeText(SyncActivity.this,
									(String) saxHandler.getInfos(),
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(SyncActivity.this,
									LoginActivity.class));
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
