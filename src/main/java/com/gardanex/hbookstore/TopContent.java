/*
 * Fills a ranking panel of up to ten book-cover slots, each paired with a rank badge, from a
 * downloaded XML book list. openContent requests the list for the selected ranking type, and the
 * handler parses the reply and passes it to showTopContent, which fills the slots and loads covers
 * asynchronously. The three type buttons change mType and request again, and clicking a filled
 * cover opens the book stored in its tag.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.List;

public class TopContent extends TabContent {
	/**
	 * Slot i holds the views whose ids end in i+1; a slot stays null when its id field is not
	 * found.
	 */
	private ImageView[] mImageViews = new ImageView[10];
	private ImageView[] mRankImageViews = new ImageView[10];
	private int mType = 1; //下载榜
	private AsyncImageLoader mImageLoader = AsyncImageLoader.getInstance();
	
	private Handler xmlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only replies tagged with this content's XML type ordinal are handled; any other
			// message returns untouched.
			if(!(msg.arg1 == getXmlType().ordinal()))
				return;

			switch (msg.what) {
			case DownloadListener.DOWNLOAD_COMPLETE:
				hideProgreeDialog();
				SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
				SaxHandler handler = factory.newDefaultHandler(getXmlType());
				if (msg.obj instanceof InputStream) {
					handler.parseXml((InputStream) msg.obj);
					// A nonzero return code or a null list leaves the slots showing the previous
					// ranking.
					if (handler.getReturnCode() == 0) {
						@SuppressWarnings("unchecked")
						List<BookInfo> topBooks = (List<BookInfo>) handler.getInfos();
						if(topBooks != null){
							showTopContent(topBooks);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public TopContent(Context context, ViewGroup parentViewGroup) {
		super(context, parentViewGroup);
		// look up the numbered image ids by name
		Class<?> myClass = R.id.class;
		for (int i = 0; i < mImageViews.length; i++) {
			try {
				// Both lookups share one try, so if the book id field is missing, the rank view
				// for that index is not looked up either and both stay null; the exception is
				// printed and the loop goes on.
				mImageViews[i] = (ImageView)parentViewGroup.findViewById(myClass.getField("image_book"+(i+1)).getInt(myClass));
				mRankImageViews[i] = (ImageView)parentViewGroup.findViewById(myClass.getField("image_rank"+(i+1)).getInt(myClass));
				if(mImageViews[i]!=null){
					mImageViews[i].setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The tag is null until showTopContent assigns a book and is cleared
							// again for slots beyond the list, so empty covers ignore clicks.
							if(v.getTag() != null){
								BookInfo bookInfo = (BookInfo) v.getTag();
								viewBookInfo(bookInfo);
							}
						}
					});
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		Button downloadButton = (Button)parentViewGroup.findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pressing the button of the type already shown does nothing; otherwise the new
				// type is stored before openContent puts it into the request.
				if(mType != 1){
					mType = 1;
					openContent();
				}
			}
		});
		Button popularButton = (Button)parentViewGroup.findViewById(R.id.btn_popular);
		popularButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mType != 2){
					mType = 2;
					openContent();
				}
			}
		});
		Button saleButton = (Button)parentViewGroup.findViewById(R.id.btn_sales);
		saleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mType != 3){
					mType = 3;
					openContent();
				}
			}
		});
	}

	@Override
	public XmlType initXmlType() {
		return XmlType.listTopBook;
	}

	@Override
	public void openContent() {
		DownloadParam downloadParam = new DownloadParam();
		downloadParam.setXmlType(getXmlType());
		downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(
				getXmlType(), mType, mPageNo, PAGE_SIZE * 3, null));
		downloadParam.setRequestMethod("GET");
		startXmlDownload(downloadParam, xmlHandler);
	}
	
	private void showTopContent(List<BookInfo> bookInfos) {
		// For example, a list of 7 books clears slots 7 to 9 here, and the loop below fills slots
		// 0 to 6.
		for (int j = bookInfos.size(); j < mImageViews.length; j++) {
			// Slots past the end of this list are emptied so no earlier ranking stays behind.
			if(mImageViews[j] != null){
				mImageViews[j].setTag(null);
				mImageViews[j].setImageDrawable(null);
			}
			if(mRankImageViews[j] != null){
				mRankImageViews[j].setVisibility(View.INVISIBLE);
			}
		}
		int i = 0;
		for (final BookInfo bookInfo:bookInfos) {
			// Books past the tenth are skipped, though i still counts them.
			if(i < mImageViews.length){
				final ImageView imageView = mImageViews[i];
				if(imageView != null ){
					imageView.setTag(bookInfo);
					// The placeholder shows until the cover arrives; the callback sets the bitmap
					// only if the slot's tag is still this book, so a late cover from an earlier
					// list cannot overwrite a newer one.
					imageView.setImageResource(R.drawable.unknown_book_cover);
					mImageLoader.loadDrawable(bookInfo.getSmallLogo(), bookInfo.getBookId(), 0,90,
						32768, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bm) {
								if (bm != null && imageView.getTag() == bookInfo) {
									imageView.setImageBitmap(bm);
								}
							}
						});
				}
				if(mRankImageViews[i] != null){
					mRankImageViews[i].setVisibility(View.VISIBLE);
				}
			}
			i++;
		}
	}
}
