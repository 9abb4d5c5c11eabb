/*
 * Shows one row per order with its number and a button, and opens an order's detail screen when
 * that button is pressed. Pressing the button builds a viewOrder download request from the session
 * and the order number and runs it on an XmlDownloadThread. The result comes back as a message to
 * xmlHandler. xmlHandler parses the stream with the handler the factory gives for the type, then
 * either reports an error or starts OrderInfoActivity with the parsed fields. The orderInfo field
 * holds the last parsed detail between the parse and that launch.
 */
package com.gardanex.hbookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.List;

public class OrderInfoListViewAdapter extends BaseAdapter {
    
    /**
     * The caller's list is kept by reference, so its size and order decide the rows.
     */
    private List<OrderInfo> orderInfoList;

    private Context mContext;

    private LayoutInflater mLayoutInflater;
	
    private String mSession;
    
    /**
     * Set by xmlHandler from the parse result; getView uses its own local variable of the same
     * name, not this field.
     */
    private OrderInfo orderInfo;
    
    public OrderInfoListViewAdapter(Context c, List<OrderInfo> bookInfoList, String session){
        this.mContext = c;
        this.orderInfoList = bookInfoList;
        this.mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSession = session;
    }

    public int getCount() {
        return orderInfoList.size();
    }

    public Object getItem(int position) {
        return orderInfoList.get(position);
    }

    public long getItemId(int position) {
        // The row id is just the position, so ids shift if the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A null convertView means no recycled row exists, so the layout is inflated and its child
        // views are looked up once and cached in the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.order_item, null);

            holder = new ViewHolder();
            holder.orderSn = (TextView) convertView.findViewById(R.id.text_order);
            holder.download = (Button) convertView.findViewById(R.id.btn_download_order);
            // The background is set only on a newly inflated row; recycled rows keep the one they
            // already have.
            convertView.setBackgroundResource(R.drawable.bg_list_download_want)     ;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final OrderInfo orderInfo = orderInfoList.get(position);
        holder.orderSn.setText(orderInfo.getSn());
        
        // The listener is set again on every bind because a recycled row may now show a different
        // order; it captures this position's order as a final local.
        holder.download.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                DownloadParam downloadParam = new DownloadParam();
                downloadParam.setXmlType(XmlType.viewOrder);
                downloadParam.setDownloadUrl(Utils.getViewOrderInfo(mSession, orderInfo.getSn()));
                downloadParam.setRequestMethod("GET");
                startXmlDownload(downloadParam);
            }
        });
        
        return convertView;
    }

    public class ViewHolder {
        public TextView orderSn;
        public Button download;
    }
    
    /**
     * Each call starts a new thread, so repeated taps run parallel downloads that each report to
     * xmlHandler.
     */
    private void startXmlDownload(DownloadParam downloadParam) {
        XmlDownloadThread thread = new XmlDownloadThread();
        thread.setDownloadListener(new DownloadListener(xmlHandler));
        thread.setDownloadParam(downloadParam);
        thread.start();
    }

    
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * adapter, so handleMessage runs there and may touch the UI.
     */
    private Handler xmlHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloadListener.DOWNLOAD_COMPLETE:
                    // 根据不同的XmlType解析数据
                    XmlType xmlType = XmlType.values()[msg.arg1];

                    SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
                    SaxHandler handler = factory.newDefaultHandler(xmlType);

                    if (msg.obj instanceof InputStream) {
                        handler.parseXml((InputStream) msg.obj);

                        // A negative return code shows the handler's infos as a text message; -100
                        // also opens the login screen.
                        if (handler.getReturnCode() < 0) {
                            Toast.makeText(mContext, (String) handler.getInfos(),
                                    Toast.LENGTH_SHORT).show();
                            if (handler.getReturnCode() == -100) {
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            }
                        } else {
                            switch (xmlType) {
                            case viewOrder:
                                orderInfo = (OrderInfo) handler.getInfos();
                                viewOrderInfo(orderInfo);
                            break;
                            default:
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Copies each order field into the extras under a fixed key; OrderInfoActivity has to read the
     * same key names.
     */
    private void viewOrderInfo(OrderInfo orderInfo){
        Intent intent = new Intent(mContext, OrderInfoActivity.class);
        Bundle b = new Bundle();
        b.putLong("id", orderInfo.getId());
        b.putString("sn", orderInfo.getSn());
        b.putString("sign", orderInfo.getSign());
        b.putString("info", orderInfo.getInfo());
        b.putString("name", orderInfo.getName());
        b.putString("balance", orderInfo.getBalance());
        b.putString("price", orderInfo.getPrice());
        b.putInt("state", orderInfo.getState());
        b.putInt("bookId", orderInfo.getBookId());
        intent.putExtras(b);
        mContext.startActivity(intent);
    }
}
