/*
 * Shows each BookInfo in the list as one row and offers a per-row download. For every row it reads
 * the book's stored record from the local database and uses its download state to choose which of
 * the button, progress bar and status text are visible. A tap on the button sends a download
 * request on a background XmlDownloadThread, together with the session passed to the constructor.
 * A Handler then parses the reply; on success it fills in the book's download path and hands the
 * book to the download service binder.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.List;

public class BookInfoListViewAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private List<BookInfo> mBookInfoList;
    private Context mContext;
    /**
     * Created once per adapter and queried again on every getView call, so row state always
     * reflects the database at bind time.
     */
    private DataBaseAdapter mDataBaseAdapter ;
    private String mSession;
    /**
     * May be null; a successful reply is then still parsed and the toast still shown, but nothing
     * is queued for download.
     */
    private DownloadService.DownloadBinder mBinder;
    public BookInfoListViewAdapter(Context context, List<BookInfo> bookInfoList,String session,DownloadService.DownloadBinder binder){
        this.mContext = context;
        this.mBookInfoList = bookInfoList;
        this.mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataBaseAdapter = new DataBaseAdapter(context);
        this.mSession =session;
        this.mBinder =binder;
    }
   
    @Override
    public int getCount() {
        return mBookInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBookInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row gets its child views looked up once and stored in a ViewHolder tag; recycled
        // rows reuse the tag and skip findViewById.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.sync_item, null);
            ViewHolder holder = new ViewHolder();
            holder.bookInfoName = (TextView)convertView.findViewById(R.id.text_bookname);
            holder.download = (Button)convertView.findViewById(R.id.btn_download);
            holder.downloadprecent = (ProgressBar)convertView.findViewById(R.id.progress_download);
            holder.downloaded =(TextView)convertView.findViewById(R.id.text_downloaded);           
            convertView.setTag(holder);
            
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        final BookInfo bookInfo = mBookInfoList.get(position);
        holder.bookInfoName.setText(bookInfo.getBookName());
        // The listener is replaced on every bind, so a recycled row's button acts on the book now
        // at this position rather than the one it showed before.
        holder.download.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DownloadParam downloadParam = new DownloadParam();
		        downloadParam.setXmlType(XmlType.download);          
		        downloadParam.setDownloadUrl(Utils.getRequestInfoByXmlType(XmlType.download, 
		        		bookInfo.getBookId(), 0, 0, mSession));
		        Log.d("bookapp","====100==="+bookInfo.getBookId());
		        downloadParam.setRequestMethod(Constants.REQUEST_GET);
		        // A fresh Handler is made per tap inside onClick, so it is tied to the UI thread's
		        // looper and can safely show a toast.
		        startXmlDownload(downloadParam, new Handler(){

		            @Override
		            public void handleMessage(Message msg) {
		               // arg1 carries the ordinal of the request's XmlType; replies for any other
		               // type, and any message other than DOWNLOAD_COMPLETE, are ignored.
		               if(msg.arg1 == XmlType.download.ordinal()){
		                   switch (msg.what){
		                       // XML download finished
		                       case DownloadListener.DOWNLOAD_COMPLETE :
		                           SaxHandlerFactory sfactory = SaxHandlerFactory.getInstance();
		                           SaxHandler handler = sfactory.newDefaultHandler(XmlType.download);
		                           if (msg.obj instanceof InputStream) {
		                               handler.parseXml((InputStream)msg.obj);
		                               // Only a return code of 0 counts as success; the path is
		                               // set, the book is queued and the toast shown only then, so
		                               // other codes fail silently.
		                               if (handler.getReturnCode() == 0) {
		                                   bookInfo.setDownloadPath((String) handler.getInfos());
		                                   bookInfo.setBookPart(100);
		                                   if(mBinder!=null){
		                                	   mBinder.addDownload(bookInfo);
		                                   }
		                               Toast.makeText(mContext, "图书已添加到下载列表中", 0).show(); 
		                               }
		                           }
		                           break;
		                   }
		               }
		            }
		           
		        });
			}
        	
        });
        // A null result means the book has no local record yet, and the row is drawn the same way
        // as state 0.
        BookInfo bookInfos =mDataBaseAdapter.getBookInfobyBookId(bookInfo.getBookId());
        if(bookInfos==null){
        	holder.download.setVisibility(View.VISIBLE);
            holder.downloadprecent.setVisibility(View.GONE);
            holder.downloaded.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.bg_list_download_want);
        }else{
        	// States 0 to 5 each fix all three views and the background; any other value sets
        	// nothing, so a recycled row keeps whatever the previous binding left.
        	switch (bookInfos.getDownloadState()){
	            // not downloaded yet
	            case 0:
	            	holder.download.setVisibility(View.VISIBLE);
	                holder.downloadprecent.setVisibility(View.GONE);
	                holder.downloaded.setVisibility(View.GONE);
	                convertView.setBackgroundResource(R.drawable.bg_list_download_want);
	                break;
	            // downloading
	            case 1:
	            	holder.download.setVisibility(View.GONE);
	                holder.downloadprecent.setVisibility(View.VISIBLE);
	                holder.downloaded.setVisibility(View.GONE);
	                convertView.setBackgroundResource(R.drawable.bg_list_download_now);
	                // Uses sizes from the list item, not from the database record, and the check
	                // avoids division by zero; for example 250 of 1000 bytes gives 250*100/1000 =
	                // 25 percent.
	                if(bookInfo.getFileSize() > 0){
	                   holder.downloadprecent.setProgress((int)(
	                		   bookInfo.getDownloadSize() * 100 / bookInfo.getFileSize()));
	                }
	                break;
	            // downloaded
	            case 2:
	            	holder.download.setVisibility(View.GONE);
	                holder.downloadprecent.setVisibility(View.GONE);
	                holder.downloaded.setVisibility(View.VISIBLE);
	                holder.downloaded.setText("已下载");
	                convertView.setBackgroundResource(R.drawable.bg_list_download_now);
	                break;
	            // download failed
	            case 3:
	            	holder.download.setVisibility(View.VISIBLE);
	                holder.downloadprecent.setVisibility(View.GONE);
	                holder.downloaded.setVisibility(View.GONE);
	                holder.downloaded.setText("下载失败");
	                convertView.setBackgroundResource(R.drawable.bg_list_download_now);
	                break;
	            // download paused
	            case 4:
	            	holder.download.setVisibility(View.VISIBLE);
	                holder.downloadprecent.setVisibility(View.GONE);
	                holder.downloaded.setVisibility(View.GONE);
	                holder.downloaded.setText("下载暂停");                
	                convertView.setBackgroundResource(R.drawable.bg_list_download_now);
	                break;
	            // waiting for download
	            case 5 :
	            	holder.download.setVisibility(View.VISIBLE);
	                holder.downloadprecent.setVisibility(View.GONE);
	                holder.downloaded.setVisibility(View.GONE);
	                holder.downloaded.setText("等待下载");
	                convertView.setBackgroundResource(R.drawable.bg_list_download_now);
	                break;
        	}
        }
        
        return convertView;
    }
    
	/**
	 * start XmlDownloadThread
	 * 
	 * @param downloadParam
	 * @param hander
	 */
	private void startXmlDownload(DownloadParam downloadParam, Handler hander) {
		// The thread is started and the method returns at once; results arrive later on the given
		// handler through the DownloadListener.
		XmlDownloadThread xmlDownloadThread = new XmlDownloadThread();
		xmlDownloadThread.setDownloadListener(new DownloadListener(hander));
		xmlDownloadThread.setDownloadParam(downloadParam);
		xmlDownloadThread.start();
		    
	}
    
    
    /**
     * Holds the four row views cached by getView so rebinding needs no findViewById calls.
     */
    public class ViewHolder{
        
        public TextView bookInfoName;
        public ProgressBar downloadprecent;
        public TextView downloaded;
        public Button download;
 
    }
 
}
