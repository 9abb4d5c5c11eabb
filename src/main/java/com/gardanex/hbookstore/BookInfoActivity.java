/*
 * Shows the details of one book, fetched from the server by the id in the launching intent, and
 * lets the user buy it, preview it, open a copy already stored in the local database, or jump to
 * related books in a gallery. Every server request goes through startXmlDownload, which runs it on
 * a background thread; the result comes back on xmlHandler, which parses it and branches on the
 * request's XmlType. The handlers share mBookId, mBookInfo and binder. Queuing a download needs
 * the DownloadService binder from onServiceConnected, and needs mBookInfo from a completed
 * viewBookInfo response.
 */
package com.gardanex.hbookstore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanex.hpad.reader.ui.ReaderActivity;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class BookInfoActivity extends BookBaseActivity{
	/**
	 * One loader serves both the cover image and the gallery thumbnails.
	 */
	private AsyncImageLoader mImageLoader = AsyncImageLoader.getInstance();
	/**
	 * Set only by a successful viewBookInfo response. Both purchase buttons change its book part
	 * before their request, so a later download response queues it with that value.
	 */
	private BookInfo mBookInfo;
	/**
	 * Holds the most recent makeOrder result, which is passed straight on to viewOrderInfo.
	 */
	private OrderInfo orderInfo;
	private Button mBuyButton,pBuyButton;
	private Gallery myGallery;
	private ImageAdapter mImageAdapter;
	private LayoutInflater mInflater;
	/**
	 * Template view: each gallery thumbnail copies its layout width and height once its bitmap
	 * arrives.
	 */
	private ImageView item;
	/**
	 * mBookId comes from the "bookid" extra in onResume and is replaced when a gallery item is
	 * clicked. Every request URL and database lookup on this page uses it.
	 */
	private int mBookId,mId;
	/**
	 * Replaced in onCreate by the display metrics of the current resources.
	 */
	private static DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Created lazily on first use and reused for every later request.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * setContentView comes after show() because the dialog builds its default layout when first
	 * shown, which would replace a custom view set earlier.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) { mProgressDialog = new ProgressDialog(this); }
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.show();
		mProgressDialog.setContentView(R.layout.custom_progressbar);
	}
	/**
	 * Does nothing if no request has been made yet, because the dialog is still null.
	 */
	public void hideProgreeDialog() { if (mProgressDialog != null) { mProgressDialog.dismiss(); } }
	/**
	 * Stays null until the service connects. Download responses queue nothing while it is null.
	 */
	private DownloadService.DownloadBinder binder;
	private ServiceConnection conn = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName name, IBinder service) { binder = (DownloadService.DownloadBinder) service; }
		@Override public void onServiceDisconnected(ComponentName name) {}
	};
	/**
	 * Undoes the bindService from onCreate. Because the service was also started, it keeps running
	 * after the unbind.
	 */
	@Override protected void onDestroy() { unbindService(conn); super.onDestroy(); }
	@Override protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_details);
		dm = getResources().getDisplayMetrics();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		item = (ImageView) findViewById(R.id.book_info_item);
		
		// Starting the service before binding lets downloads outlive this activity.
		// BIND_AUTO_CREATE covers the case where it is not yet running.
		Intent intent = new Intent(this, DownloadService.class);
		startService(intent);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);

		mBuyButton = (Button) findViewById(R.id.btn_buy);
		mBuyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is read again on every click, so a download that finished after the
				// page opened is seen.
				BookInfo bf = mDataBaseAdapter.getBookInfobyBookId(mBookId);
				// A fully downloaded full book can be opened directly
				if(bf != null && (bf.getBookPart() == 100 || bf.getBookPart() == 0) && bf.getDownloadState() == 2){
		    		// The AlertDialog is shown first and then given the custom layout, so that
		    		// findViewById can reach the layout's buttons.
		    		final Dialog dlg = new AlertDialog.Builder(BookInfoActivity.this).create();
		    		dlg.show();
		    		dlg.setContentView(R.layout.alert_dcheck);
		    		TextView textView = (TextView)dlg.findViewById(R.id.check_alert_tilte);
		    		textView.setText("图书已存在于书库中，是否直接打开？");
		    		
		    		Button okButton = (Button) dlg.findViewById(R.id.btn_check_Ok);
		    		okButton.setOnClickListener(new OnClickListener() {			
		    			@Override
		    			public void onClick(View v) {
		    				// The stored file path is made absolute and passed to ReaderActivity
		    				// inside a bundle under the "open" extra, keyed "path".
		    				String file =new File(bf.getFilePath()).getAbsolutePath();
		        			Intent it = new Intent(BookInfoActivity.this, ReaderActivity.class);
		        			Bundle data = new Bundle();
		        			data.putString("path", file);
		        			it.putExtra("open", data);
		        			dlg.dismiss();
		        			try{
		        				startActivity(it);
		        			}catch(Exception ex){
		        				ex.printStackTrace();
		        			}
		    				
		    			}		
		    		});
		    		final Button cancleButton = (Button) dlg.findViewById(R.id.btn_check_cancel);
		    		cancleButton.setOnClickListener(new OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				dlg.dismiss();
		    			}
		    		});	
				}else{
					// With no user, the user is sent to LoginActivity with one toast. With a user
					// but no session id, they are sent there with another toast.
					if(mApplication.getUserInfo()!=null){
						if(mApplication.getUserInfo().getSessionId()!=null){
							DownloadParam downloadParam = new DownloadParam();
							downloadParam.setRequestMethod("GET");
							// A click before the book details have loaded does nothing: no request
							// and no progress dialog.
							if (mBookInfo == null) return;
							// Free books go through the download check, paid books need an order
							if (mBookInfo.getPrice() < 0.01){
								downloadParam.setXmlType(XmlType.downloadCheck);
								// The request URL takes the book id, two zero arguments and the
								// session id.
								downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.downloadCheck, mBookId, 0, 0, mApplication.getUserInfo().getSessionId()));							
								mBookInfo.setBookPart(0);
							}else{				
								// For example, a price of 0.005 takes the branch above, with book
								// part 0. A price of 9.9 sets book part 100 and requests an order,
								// whose response opens OrderInfoActivity.
								mBookInfo.setBookPart(100);
								downloadParam.setXmlType(XmlType.makeOrder);
								downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.makeOrder, mBookId, 0, 0, mApplication.getUserInfo().getSessionId()));
							}
							startXmlDownload(downloadParam);								
						}else{
							Toast.makeText(BookInfoActivity.this,"登录超时，需要重新登录",Toast.LENGTH_SHORT).show();
							startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));							
						}
					}else{
						Toast.makeText(BookInfoActivity.this,"只有注册用户才能进行此操作",Toast.LENGTH_SHORT).show();
						startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));
					}
				}
			}
		});
		pBuyButton = (Button) findViewById(R.id.btn_pre);
		pBuyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BookInfo bf = mDataBaseAdapter.getBookInfobyBookId(mBookId);
				// Unlike the buy button, this check ignores the book part, so any stored record
				// with download state 2 offers to open the local file.
				if(bf != null && bf.getDownloadState() == 2){
		    		final Dialog dlg = new AlertDialog.Builder(BookInfoActivity.this).create();
		    		dlg.show();
		    		dlg.setContentView(R.layout.alert_dcheck);
		    		TextView textView = (TextView)dlg.findViewById(R.id.check_alert_tilte);
		    		textView.setText("图书已存在于书库中，是否直接打开？");
		    		
		    		Button okButton = (Button) dlg.findViewById(R.id.btn_check_Ok);
		    		okButton.setOnClickListener(new OnClickListener() {			
		    			@Override
		    			public void onClick(View v) {
		    				String file =new File(bf.getFilePath()).getAbsolutePath();
		        			Intent it = new Intent(BookInfoActivity.this, ReaderActivity.class);
		        			Bundle data = new Bundle();
		        			data.putString("path", file);
		        			it.putExtra("open", data);
		        			try{
		        				startActivity(it);
		        			}catch(Exception ex){
		        				ex.printStackTrace();
		        			}
		    				dlg.dismiss();
		    			}		
		    		});
		    		final Button cancleButton = (Button) dlg.findViewById(R.id.btn_check_cancel);
		    		cancleButton.setOnClickListener(new OnClickListener() {
		    			@Override
		    			public void onClick(View v) {
		    				dlg.dismiss();
		    			}
		    		});	
				}else{
					if(mApplication.getUserInfo()!=null){
						if(mApplication.getUserInfo().getSessionId()!=null){
							DownloadParam downloadParam = new DownloadParam();
							downloadParam.setXmlType(XmlType.download);
							// The request is typed as download, so its response goes straight to
							// the queuing branch of xmlHandler and skips the check and order
							// steps.
							downloadParam.setDownloadUrl(Utils.getPreDownload(mApplication.getUserInfo().getSessionId(), mBookId));
							downloadParam.setRequestMethod("GET");
							if (mBookInfo == null) return;
							if (mBookInfo.getPrice() < 0.01) {
								mBookInfo.setBookPart(0);
							} else {
								// The book part becomes 0 when the price is below 0.01 and 15
								// otherwise. The value travels with mBookInfo into the download
								// queue.
								mBookInfo.setBookPart(15);
							}
							startXmlDownload(downloadParam);
						}else{
							Toast.makeText(BookInfoActivity.this,"登录超时，需要重新登录",Toast.LENGTH_SHORT).show();
							startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));
						}
					}else{
						Toast.makeText(BookInfoActivity.this,"只有注册用户才能进行此操作",Toast.LENGTH_SHORT).show();
						startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));
					}
				}
			}
		});
		Button backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {	finish(); }
		});
		Button accountButton = (Button) findViewById(R.id.btn_account);
		accountButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {	startActivity(new  Intent(BookInfoActivity.this,AccountActivity.class));	}
		});
		Button libraryButton = (Button) findViewById(R.id.btn_return_lib);
		libraryButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { startActivity(new  Intent(BookInfoActivity.this, LibraryActivity.class)); }
		});
	}
	/**
	 * Extras are read again and the details fetched again on every resume. Coming back from the
	 * order page therefore refreshes the page, including whether the buy button is hidden.
	 */
	@Override protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The activity must be started with extras; getExtras returns null otherwise. A missing
		// "bookid" reads as 0.
		mBookId = bundle.getInt("bookid");
		mId = bundle.getInt("id");
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(XmlType.viewBookInfo);
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.viewBookInfo, mBookId, 0, 0, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam);
	}

	/**
	 * Each call starts a new thread. DownloadListener posts the result to xmlHandler on the main
	 * thread, where the progress dialog shown here is hidden.
	 */
	private void startXmlDownload(DownloadParam downloadParam){
		XmlDownloadThread thread = new XmlDownloadThread();
		thread.setDownloadListener(new DownloadListener(xmlHandler));
		thread.setDownloadParam(downloadParam);
		thread.start();
		showProgressDialog();
	}
	/**
	 * The order fields are copied one by one into extras for OrderInfoActivity, with the current
	 * book id added under "bookId".
	 */
	private void viewOrderInfo(OrderInfo orderInfo){
		Intent intent = new Intent(this,OrderInfoActivity.class);
		Bundle b = new Bundle();
		b.putLong("id", orderInfo.getId());
		b.putString("sn", orderInfo.getSn());
		b.putString("sign", orderInfo.getSign());
		b.putString("info", orderInfo.getInfo());		
		b.putString("name", orderInfo.getName());
		b.putString("balance", orderInfo.getBalance());
		b.putString("price", orderInfo.getPrice());
		b.putInt("state", orderInfo.getState());
		b.putInt("bookId",mBookId);
		intent.putExtras(b);
		startActivity(intent);
	}
	@SuppressWarnings("unchecked")
	private Handler xmlHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DownloadListener.DOWNLOAD_COMPLETE) {
				hideProgreeDialog();
				// arg1 carries the ordinal of the request's XmlType, so the enum order must match
				// the order the sender used.
				XmlType xmlType = XmlType.values()[msg.arg1];
				SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
				SaxHandler handler = factory.newDefaultHandler(xmlType);
				// A result object that is not an InputStream is ignored; the progress dialog has
				// already been hidden.
				if (msg.obj instanceof InputStream) {
					handler.parseXml((InputStream) msg.obj);
					// On a negative return code, getInfos holds the message text to show. For
					// example, -100 shows the message and then opens LoginActivity, while -1 only
					// shows it.
					if(handler.getReturnCode()<0){
						Toast.makeText(BookInfoActivity.this, (String)handler.getInfos(), Toast.LENGTH_SHORT).show();
						if(handler.getReturnCode() == -100)
							startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));
					}else{
						switch (xmlType) {
						case viewBookInfo:
							mBookInfo = (BookInfo) handler.getInfos();
							showBookInfoContent();
							break;
						case makeOrder:
								orderInfo = (OrderInfo)handler.getInfos();
								viewOrderInfo(orderInfo);
							break;
						case downloadCheck:
							// The server's message is shown for confirmation. OK checks the login
							// again and then requests the actual download; Cancel just closes the
							// dialog.
							final Dialog dlg = new AlertDialog.Builder(BookInfoActivity.this).create();
							dlg.show();
							dlg.setContentView(R.layout.alert_dcheck);
							TextView textView = (TextView)dlg.findViewById(R.id.check_alert_tilte);
							textView.setText((String)handler.getInfos());
							
							Button okButton = (Button) dlg.findViewById(R.id.btn_check_Ok);
							okButton.setOnClickListener(new OnClickListener() {
									
								@Override
								public void onClick(View v) {
									if(mApplication.getUserInfo()!=null){
										if(mApplication.getUserInfo().getSessionId()!=null){
											dlg.dismiss();
											DownloadParam downloadParam = new DownloadParam();
											downloadParam.setXmlType(XmlType.download);
											downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.download, mBookId, 0, 0, mApplication.getUserInfo().getSessionId()));
											downloadParam.setRequestMethod("GET");
											startXmlDownload(downloadParam);
										}else{
											Toast.makeText(BookInfoActivity.this,"登录超时，需要重新登录",Toast.LENGTH_SHORT).show();
											startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));		
										}
									}else{
										Toast.makeText(BookInfoActivity.this,"只有注册用户才能进行此操作",Toast.LENGTH_SHORT).show();
										startActivity(new Intent(BookInfoActivity.this,LoginActivity.class));		
									}
								}			
							});
							final Button cancleButton = (Button) dlg.findViewById(R.id.btn_check_cancel);
							cancleButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});					
							
							break;
						case download:							
							// Here getInfos is the download path. It is stored on mBookInfo, which
							// still carries the book part set by the button, and the whole record
							// goes to the service. The toast appears even when binder is null.
							mBookInfo.setDownloadPath((String)handler.getInfos());
							if(binder!=null)
								binder.addDownload(mBookInfo);
							Toast.makeText(BookInfoActivity.this, "图书已添加到下载列表中", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				}
			}
		}
	};
	/**
	 * Fills the detail views from mBookInfo and rebuilds the related-books gallery. Nothing
	 * happens while mBookInfo is null.
	 */
	private void showBookInfoContent() {
		if (mBookInfo != null) {
			TextView bookNameTextView = (TextView) findViewById(R.id.text_bookname);
			String bookName = mBookInfo.getBookName();
			// Names longer than 15 characters are cut, so a 20-character name shows only its first
			// 15 characters.
			if(bookName!=null && bookName.length()>15){
				bookName = bookName.substring(0, 15);
			}
			bookNameTextView.setText(bookName);
			
			TextView bookAuthorTextView = (TextView) findViewById(R.id.text_bookauthor);
			bookAuthorTextView.setText(mBookInfo.getAuthorName());
			
			final ImageView imageView = (ImageView) findViewById(R.id.image_bookcover);
			// The placeholder stays if the loader returns a null bitmap.
			imageView.setImageResource(R.drawable.unknown_book_cover);
			mImageLoader.loadDrawable(mBookInfo.getSmallLogo(), mBookInfo.getBookId(),0, 90,32768, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap bm) {
					if (bm != null) {
						imageView.setImageBitmap(bm);
					}
				}
			});

			RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingbar_book);
			if (mBookInfo.getMark() != null) {
				// The mark string is parsed as an integer and sets the number of stars. The bar is
				// made visible only when a mark is present.
				ratingBar.setNumStars(Integer.valueOf(mBookInfo.getMark()));
				ratingBar.setVisibility(View.VISIBLE);
			}

			TextView publisherTextView = (TextView) findViewById(R.id.text_book_publisher);
			publisherTextView.setText(mBookInfo.getPublisher());

			TextView uploadTextView = (TextView) findViewById(R.id.text_book_uploaddate);
			uploadTextView.setText(mBookInfo.getUpdateDate());

			TextView pricepaperTextView = (TextView) findViewById(R.id.text_book_pricepaper);
			pricepaperTextView.setText(String.valueOf(mBookInfo.getPricePaper()));
			
			TextView priceTextView = (TextView) findViewById(R.id.text_book_storeprice);
			priceTextView.setText(String.valueOf(mBookInfo.getPrice()));
			
			// Only the exact string "1" hides the buy button. Null or any other value shows it
			// again, which matters when the page is reused for another book.
			if(mBookInfo.getAlreadyBuy()!=null && mBookInfo.getAlreadyBuy().equals("1")){
				mBuyButton.setVisibility(View.GONE);
			}else{
				mBuyButton.setVisibility(View.VISIBLE);
			}
			
			
			TextView recommendTextView = (TextView) findViewById(R.id.text_book_recommend);
			recommendTextView.setText(mBookInfo.getRecommend());
			
			myGallery = (Gallery) findViewById(R.id.gallery);
			// A new adapter is built on every load, so the gallery always shows the related books
			// of the current record.
			mImageAdapter = new ImageAdapter(this,mBookInfo.getBookInfoBrothers());
			myGallery.setAdapter(mImageAdapter);
			myGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v,int position, long id) {
					// The clicked related book becomes the current one and its details are
					// requested. The response rebuilds this whole page, gallery included.
					mBookId = ((BookInfo) mBookInfo.getBookInfoBrothers().get(position)).getBookId();
					DownloadParam downloadParam = new DownloadParam();
					downloadParam.setXmlType(XmlType.viewBookInfo);
					downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.viewBookInfo, mBookId, 0, 0, null));
					downloadParam.setRequestMethod("GET");
					startXmlDownload(downloadParam);
				}
			});
			
			// Starts the gallery in the middle: 7 related books select index 3, and an empty list
			// selects 0.
			myGallery.setSelection(mBookInfo.getBookInfoBrothers().size()/2);
        }
    }
	private class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		private List<BookInfo> mList;

		public ImageAdapter(Context context, List<BookInfo> list) {
			mContext = context;
			// The first attribute of the Gallery1 styleable gives the item background, or 0 when
			// it is not set. The TypedArray is recycled once the id has been read.
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = typedArray.getResourceId(0, 0);
			typedArray.recycle();
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		/**
		 * Returns the position rather than the BookInfo. The click listener looks the book up in
		 * getBookInfoBrothers by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookInfo bookInfo = mList.get(position);
			ViewHoder viewHoder;
            // Recycled views keep their ImageView in a ViewHoder tag, so the lookup runs only when
            // a view is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.gallery_item, null);
                viewHoder = new ViewHoder();
                viewHoder.imageView = (ImageView) convertView.findViewById(R.id.image_book1);
                convertView.setTag(viewHoder);
            } else {
            	viewHoder = (ViewHoder) convertView.getTag();
            }
            final ImageView bookImage = viewHoder.imageView;
            final int bookId = bookInfo.getBookId();
            // The image view is tagged with the book id it is now showing, so that a late load for
            // an earlier book can be detected.
            bookImage.setTag(Integer.valueOf(bookId));
            mImageLoader.loadDrawable(bookInfo.getSmallLogo(), bookInfo.getBookId(),0, 90,32768, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap bm) {
					// If the view was recycled for another book before this bitmap arrived, its
					// tag no longer matches and the stale bitmap is dropped. For example, a view
					// showing book 7 that is reused for book 12 ignores book 7's callback.
					if (!Integer.valueOf(bookId).equals(bookImage.getTag())) return;
					bookImage.setLayoutParams(new FrameLayout.LayoutParams(
													item.getLayoutParams().width,
													item.getLayoutParams().height));
					bookImage.setAdjustViewBounds(true);
					bookImage.setScaleType(ImageView.ScaleType.FIT_XY);
					bookImage.setImageBitmap(bm);
				}
			});
            // The background comes from the styled attribute read in the constructor, which is 0
            // when the theme does not set it.
            convertView.setBackgroundResource(mGalleryItemBackground);
			return convertView;
		}

        /**
         * Caches the gallery item's ImageView in the view's tag.
         */
        class ViewHoder {
            public ImageView imageView;
        }
	}
}
