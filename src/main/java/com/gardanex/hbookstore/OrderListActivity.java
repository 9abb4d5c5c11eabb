/*
 * Lists the signed-in user's orders, filtered by the paid or unpaid tab, and links to the account
 * and library screens. onResume and the two tab buttons call order(). order() marks the selected
 * tab, checks the user and session in the application, and starts a listOrder download. The
 * download reports to xmlHandler, which parses the reply into a list and puts a new
 * OrderInfoListViewAdapter on the ListView. The state field is shared by the tab handlers, order()
 * and the URL, so it has to be set before order() runs.
 */
package com.gardanex.hbookstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BookBaseActivity {
    
    private ListView mListView;

    private OrderInfoListViewAdapter mListViewAdapter;
    
    /**
     * The tab filter sent to the server: 2 for the paid tab and 0 for the unpaid tab. It starts on
     * paid.
     */
    private int state = 2;
    
    /**
     * Replaced with the parsed list on each successful reply.
     */
    List<OrderInfo> orderInfos =  new ArrayList<OrderInfo>();
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderlist);

        mListView = (ListView) findViewById(R.id.list_order);
        // The field is declared in BookBaseActivity; the refresh handler below reads its download
        // count.
        mDataBaseAdapter = new DataBaseAdapter(this);
        
        Button storeButton = (Button) findViewById(R.id.btn_account_order);
        storeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderListActivity.this.startActivity(new Intent(OrderListActivity.this, TitleBarActivity.class));
            }
        });
        
        Button libraryButton = (Button) findViewById(R.id.btn_return_lib_order);
        libraryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderListActivity.this.startActivity(new Intent(OrderListActivity.this, LibraryActivity.class));
            }
        });
        
        Button backButton = (Button) findViewById(R.id.btn_back_order);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        Button paidButton = (Button) findViewById(R.id.paid_order_list);
        paidButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                state = 2;
                order();
            }
        });
        
        Button unpaidButton = (Button) findViewById(R.id.unpaid_order_list);
        unpaidButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                state = 0;
                order();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again every time the activity comes to the front, not only the first
        // time.
        order();
    }

    /**
     * Lets the refresh handler call notifyDataSetChanged once more after the downloading count
     * drops to zero, then stop until downloads start again.
     */
    private boolean isLast = false;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mDataBaseAdapter.getDownloadingCount() > 0) {
                isLast = false;
                mListViewAdapter.notifyDataSetChanged();
            } else {
                if (isLast == false) {
                    isLast = true;
                    mListViewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * The thread sends its result as a message to the given handler through a DownloadListener.
     */
    public void startXmlDownload(DownloadParam downloadParam,Handler xmlHandler) {
        XmlDownloadThread thread = new XmlDownloadThread();
        thread.setDownloadListener(new DownloadListener(xmlHandler));
        thread.setDownloadParam(downloadParam);
        thread.start();
    }
    
    private void order() {
        // The tab backgrounds update before the login checks, so the chosen tab shows even when
        // the request is abandoned.
        changeState(state);
        DownloadParam downloadParam = new DownloadParam();
        downloadParam.setXmlType(XmlType.listOrder);
        // No user info means a guest, so a message says only registered users may do this; a user
        // with no session id gets a login-timeout message. Both open LoginActivity and send no
        // request.
        if(mApplication.getUserInfo()!=null){
            if(mApplication.getUserInfo().getSessionId()!=null){
                downloadParam.setDownloadUrl(Utils.getListOrder(mApplication.getUserInfo().getSessionId(),state));
            }else{
                Toast.makeText(OrderListActivity.this, "登录超时，需要重新登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(OrderListActivity.this,LoginActivity.class));
                return;
            }
        }else{
            Toast.makeText(OrderListActivity.this, "只有注册用户才能进行此操作", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(OrderListActivity.this,LoginActivity.class));
            return;
        }
        downloadParam.setRequestMethod("GET");
        startXmlDownload(downloadParam,xmlHandler);
    }
    
    /**
     * The parameter hides the field; 2 highlights the paid tab and any other value highlights the
     * unpaid tab.
     */
    private void changeState(int state) {
        if (state == 2){
            findViewById(R.id.paid_order_list).setBackgroundResource(R.drawable.order_finish12);
            findViewById(R.id.unpaid_order_list).setBackgroundResource(R.drawable.order_finish21);
        }else{
            findViewById(R.id.paid_order_list).setBackgroundResource(R.drawable.order_finish11);
            findViewById(R.id.unpaid_order_list).setBackgroundResource(R.drawable.order_finish22);
        }
    }
    
    private Handler xmlHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg) {

            // Messages for any other XmlType are ignored.
            if (msg.arg1 == XmlType.listOrder.ordinal()) {
                switch (msg.what) {
                    case DownloadListener.DOWNLOAD_COMPLETE:
                        SaxHandlerFactory factory = SaxHandlerFactory.getInstance();
                        SaxHandler handler = factory.newDefaultHandler(XmlType.listOrder);
                        if (msg.obj instanceof InputStream) {
                            handler.parseXml((InputStream) msg.obj);
                            // Code 0 replaces the list and builds a new adapter; -100 shows the
                            // timeout text (the handler's infos are a list) and opens login; other codes change nothing.
                            if (handler.getReturnCode() == 0) {
                                // An unchecked cast that relies on the listOrder handler returning
                                // a List of OrderInfo.
                                orderInfos = (List<OrderInfo>) handler.getInfos();
                                if (orderInfos != null) {
                                    // A new adapter is built on each success, using the current
                                    // session id for its detail requests.
                                    mListViewAdapter = new OrderInfoListViewAdapter(OrderListActivity.this, orderInfos,mApplication.getUserInfo().getSessionId());
                                    mListView.setAdapter(mListViewAdapter);
                                }
                            }else if(handler.getReturnCode() == -100){
                                Toast.makeText(OrderListActivity.this, "登录超时，需要重新登录",
                                        Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(OrderListActivity.this,LoginActivity.class));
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
